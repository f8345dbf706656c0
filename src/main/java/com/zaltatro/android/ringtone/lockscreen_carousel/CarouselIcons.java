package com.zaltatro.android.ringtone.lockscreen_carousel;

import com.zaltatro.android.ringtone.R;

public class CarouselIcons {

    /**
     * The weekday names of the lock view's date line (read with getString), Sunday first; the
     * array order is the order callers index into.
     */
    public static final int[]  iconResIds = {
            R.mipmap.ic_cracker_call,
            R.mipmap.ic_cracker_camra,
            R.mipmap.ic_cracker_flashlight,
            R.mipmap.ic_cracker_torch,
            R.mipmap.ic_cracker_call_alarm,
            R.mipmap.ic_cracker_blue_light,
            R.mipmap.ic_cracker_bluetooth
    };
}
