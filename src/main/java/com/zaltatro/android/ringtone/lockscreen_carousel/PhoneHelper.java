package com.zaltatro.android.ringtone.lockscreen_carousel;

public class PhoneHelper {

    /**
     * Device brand markers.
     */
    public enum PhoneBrands {
        UnKnow,
        // 三星
        SanXing,
        // nubia
        Nubia,
        // 中兴
        ZhongXing,
        // 魅族
        Meizu,
        // 中兴
        ZTE,
        // vivo
        VIVO,
        // 酷派
        Coolpad,
        // 索尼
        SonyEricsson,
        //华为
        EmotionUI,
        //小米
        MIUI,
        // 联想
        LENOVO,
        // OPPO
        ColorOS,
    }

}
