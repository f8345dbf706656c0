/*
 * Defines two collection switches, BUSINESS and STATISTICS, that carry the same id 46001 and a
 * pick-up flag fixed at construction by a static method that returns true.
 */
package com.zaltatro.apmlib.apm.netquality;

public enum NetQualityEnum {

    BUSINESS(46001, isBusinessPickUp()),

    STATISTICS(46001, isStatisticsPickUp());

    private int type;
    private boolean isPickUp; //采集开关

    // 枚举构造器变体——必须是private的访问权限
    NetQualityEnum(int type, boolean isPickUp) {
        this.type = type;
        this.isPickUp = isPickUp;
    }

    public boolean isPickUp() {
        return isPickUp;
    }

    public int getId() {
        return this.type;
    }

    public static boolean isBusinessPickUp(){
        return true;
    }

    public static boolean isStatisticsPickUp(){
        return true;
    }
}
