/*
 * Gson model for switch configuration: a list of SwitchCfgBean entries, each naming one switch and
 * carrying its int state plus descriptive text and target data. APP_RECOMMEND is a known
 * switchName value that callers can match against.
 */
package com.zaltatro.android.ringtone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SwitchInfo{
    private List<SwitchCfgBean> switch_cfg;

    public List<SwitchCfgBean> getSwitch_cfg() {
        return switch_cfg;
    }

    public void setSwitch_cfg(List<SwitchCfgBean> switch_cfg) {
        this.switch_cfg = switch_cfg;
    }

    public static class SwitchCfgBean{
        /**
         * switchName : app_recommend
         * switch : 1
         * intro : 音乐
         */

        private String switchName;
        /**
         * switch is a Java keyword, so Gson's SerializedName maps the JSON key "switch" onto
         * switchX.
         */
        @SerializedName("switch")
        private int switchX;
        private String intro;
        private String gotourl;
        private String packageName;
        /**
         * imgUrl is public with no accessor and holds the dynamic and static image urls.
         */
        public Urls imgUrl;

        public String getGotourl() {
            return gotourl;
        }

        public void setGotourl(String gotourl) {
            this.gotourl = gotourl;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public int getSwitchX() {
            return switchX;
        }

        public void setSwitchX(int switchX) {
            this.switchX = switchX;
        }

        public String getSwitchName() {
            return switchName;
        }

        public void setSwitchName(String switchName) {
            this.switchName = switchName;
        }
    }

    public static final String APP_RECOMMEND = "app_recommend";

    /**
     * Urls is Serializable, while SwitchInfo and SwitchCfgBean are not.
     */
    public static class Urls implements Serializable{
        public String dynamic_img;
        public String static_img;
    }
}
