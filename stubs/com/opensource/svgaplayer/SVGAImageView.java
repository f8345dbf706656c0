/*
 * Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served by Maven Central): the view that
 * plays an SVGA vector animation. It has no SVGA engine; startAnimation() plays a plain pop (scale
 * up, fade out) the set number of times, with the members the app calls.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops = 1;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getLoops() {
        return loops;
    }

    /**
     * Starts the animation.
     */
    public void startAnimation() {
        playLoop(Math.max(loops, 1));
    }

    private void playLoop(final int remaining) {
        setAlpha(1f);
        setScaleX(0.5f);
        setScaleY(0.5f);
        animate().scaleX(1.2f).scaleY(1.2f).alpha(0f).setDuration(600).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (remaining > 1) {
                    playLoop(remaining - 1);
                }
            }
        }).start();
    }
}
