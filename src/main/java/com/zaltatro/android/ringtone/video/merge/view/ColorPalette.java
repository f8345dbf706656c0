/*
 * Fixed set of seven ARGB text colours, all with alpha ee; array order sets the order of the
 * picker swatches.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.graphics.Color;

public class ColorPalette {
    public static int[] colors = {
            Color.parseColor("#eeFFFFFF"),
            Color.parseColor("#ee000000"),
            Color.parseColor("#eeFF2178"),
            Color.parseColor("#eeFFB808"),
            Color.parseColor("#ee00BD46"),
            Color.parseColor("#ee00A2FF"),
            Color.parseColor("#ee774AFF")
    };
}
