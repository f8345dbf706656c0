/*
 * Holds the APM measurement points, one per measured flow of the app. Each constant wraps the
 * numeric type id that is reported for it. The ids run consecutively from 100001 to 100021.
 * ApmReporter takes these constants to start and end a measurement.
 */
package com.zaltatro.android.ringtone.apm;

import com.zaltatro.apmlib.apm.ApmDataEnum;

/**
 * APM 统计点，值为上报的类型id
 */
public class ApmEvent {
    /**
     * Each id is the reported type, so a new point needs a number not used here; the sequence
     * currently ends at 100021.
     */
    public static final ApmDataEnum appStart = new ApmDataEnum(100001);
    public static final ApmDataEnum firstHome = new ApmDataEnum(100002);
    public static final ApmDataEnum login = new ApmDataEnum(100003);
    public static final ApmDataEnum searchResult = new ApmDataEnum(100004);
    public static final ApmDataEnum ringPlay = new ApmDataEnum(100005);
    public static final ApmDataEnum ringDownload = new ApmDataEnum(100006);
    public static final ApmDataEnum settingRing = new ApmDataEnum(100007);
    public static final ApmDataEnum ringCut = new ApmDataEnum(100008);
    public static final ApmDataEnum ringCross = new ApmDataEnum(100009);
    public static final ApmDataEnum ringUpload = new ApmDataEnum(100010);
    public static final ApmDataEnum crbtRingList = new ApmDataEnum(100011);
    public static final ApmDataEnum crbtRingManager = new ApmDataEnum(100012);
    public static final ApmDataEnum colorRingSetting = new ApmDataEnum(100013);
    public static final ApmDataEnum uncColorOpen = new ApmDataEnum(100014);
    public static final ApmDataEnum uncColorOrder = new ApmDataEnum(100015);
    public static final ApmDataEnum ctmColorOpen = new ApmDataEnum(100016);
    public static final ApmDataEnum ctmColorOrder = new ApmDataEnum(100017);
    public static final ApmDataEnum ctmColorMonth = new ApmDataEnum(100018);
    public static final ApmDataEnum videoListHot = new ApmDataEnum(100019);
    public static final ApmDataEnum videoRingPlay = new ApmDataEnum(100020);
    public static final ApmDataEnum videoPermissionOpen = new ApmDataEnum(100021);
}
