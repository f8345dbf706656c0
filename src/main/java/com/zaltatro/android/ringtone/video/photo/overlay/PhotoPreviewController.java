/*
 * Cross-fades between a content view and an overlay view, and once the overlay is fully opaque,
 * loops an animator inflated from resources on a phone view. Each toggle flips visible and runs a
 * 500ms animator: showing takes content alpha from 1 to 0 and overlay alpha from 0 to 1, while
 * hiding does the reverse and sets the overlay GONE at the end. Clicking the overlay toggles it,
 * and release cancels and drops all three animators.
 */
package com.zaltatro.android.ringtone.video.photo.overlay;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.view.View;

import com.zaltatro.android.ringtone.R;
import com.zaltatro.android.ringtone.app.KGRingApplication;

public class PhotoPreviewController {

    private View contentView;
    private View overlayView;
    private View phoneView;

    private boolean visible;

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private Animator phoneAnimator;

    private boolean playPhonePending;

    public PhotoPreviewController(View contentView, View overlayView, View phoneView) {
        this.contentView = contentView;
        this.overlayView = overlayView;
        this.phoneView = phoneView;

        // Starts transparent and GONE, matching visible being false.
        this.overlayView.setAlpha(0.0f);
        this.overlayView.setVisibility(View.GONE);
        this.overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks while the previous fade is still running
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    toggle();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Time of the last accepted overlay click, 0 until the first.
     */
    private long lastClickTime;
    public void toggle() {
        View contentView = this.contentView;
        View overlayView = this.overlayView;

        if (!visible) {
            if (showAnimator == null) {
                // The animated value is the content alpha; the overlay alpha is its complement.
                showAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
                showAnimator.setDuration(500);
            }

            showAnimator.start();
            // Made visible as the fade starts so its rising alpha can be seen.
            overlayView.setVisibility(View.VISIBLE);

            // Update listeners fire every frame, so this flag starts the phone animation once, on
            // the frame overlay alpha reaches 1.0, the end value; hiding clears it so a show cut
            // short does not start it.
            playPhonePending = true;
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float overlayAlpha = (Float) showAnimator.getAnimatedValue();
                    float contentViewAlpha = 1 - overlayAlpha;

                    contentView.setAlpha(overlayAlpha);
                    overlayView.setAlpha(contentViewAlpha);
                    if (contentViewAlpha == 1.0F && playPhonePending) {
                        playPhoneAnimation();
                        playPhonePending = false;
                    }
                }
            });
        } else {
            if (hideAnimator == null) {
                hideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                hideAnimator.setDuration(500);
            }

            hideAnimator.start();
            playPhonePending = false;
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) hideAnimator.getAnimatedValue();
                    float overlayAlpha = 1 - f;
                    contentView.setAlpha(f);
                    overlayView.setAlpha(overlayAlpha);
                    if (overlayAlpha == 0.0F) {
                        overlayView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // visible flips after the animator starts, so the update listeners and playPhoneAnimation
        // see the new state.
        visible = !visible;
    }

    private void playPhoneAnimation() {
        // Skipped if the overlay was hidden again by then or there is no phone view.
        if (!visible || phoneView == null) {
            return;
        }

        try {
            if (phoneAnimator == null) {
                phoneAnimator = AnimatorInflater.loadAnimator(KGRingApplication.getMyApplication().getApplication(), R.animator.video_phone_anim);
            }
            // The old listener is removed before cancel so its onAnimationEnd cannot restart the
            // animator.
            phoneAnimator.removeAllListeners();
            phoneAnimator.cancel();
            phoneAnimator.setTarget(phoneView);
            phoneAnimator.start();
            phoneAnimator.addListener(new Animator.AnimatorListener() {

                public void onAnimationStart(Animator animation) {
                }

                // Restarting on end loops the animation for as long as the overlay is shown.
                public void onAnimationEnd(Animator animation) {
                    if (phoneAnimator != null && visible) {
                        animation.start();
                    }
                }

                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels whichever animators exist and nulls them, so a later toggle creates fresh ones.
     */
    public void release() {
        if (showAnimator != null) {
            showAnimator.cancel();
            showAnimator = null;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
            hideAnimator = null;
        }
        if (phoneAnimator != null) {
            phoneAnimator.cancel();
            phoneAnimator = null;
        }
    }
}
