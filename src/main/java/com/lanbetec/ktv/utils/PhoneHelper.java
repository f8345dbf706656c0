/*
 * Holds only an enum of device brand and system labels, with UnKnow as the first constant.
 */
package com.lanbetec.ktv.utils;

public class PhoneHelper {

    public enum PhoneBrands {
        UnKnow,
        SanXing,
        Nubia,
        ZhongXing,
        Meizu,
        ZTE,
        VIVO,
        Coolpad,
        SonyEricsson,
        EmotionUI,
        MIUI,
        LENOVO,
        ColorOS
    }
}
