/*
 * Serializable so it can travel to the update dialog as an intent extra. Its fields are public and
 * are set directly.
 */
package com.studio.autoupdate;

import java.io.Serializable;

/**
 * 版本检查返回的更新信息
 */
public class UpdateInfo implements Serializable {
    public int code;
    public String name;
    public String versionName;
    public String versionCode;
    public int forceUpdate;
    public String desc;
    public String url;

    @Override
    public String toString() {
        // desc is left out of the text.
        return "UpdateInfo[code=" + code + ", name=" + name + ", versionName=" + versionName
                + ", versionCode=" + versionCode + ", forceUpdate=" + forceUpdate + ", url=" + url + "]";
    }
}
