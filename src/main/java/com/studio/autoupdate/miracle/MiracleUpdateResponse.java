/*
 * A serializable version record parsed by toMiracleUpdateResponse from the update service's JSON
 * data object. code and msg are not read from that object and are set only through their setters.
 * The update dialog reads versionName, content and isforce from it.
 */
package com.studio.autoupdate.miracle;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 更新服务返回的版本信息 (data 部分)
 */
public class MiracleUpdateResponse implements Serializable {
    public static final int SUCCESS = 1;

    private int code;
    private String msg;
    private int version;
    private String versionName;
    private String title;
    private String content;
    private String url;
    private String hash;
    private int isforce;
    private int isgray;

    public static MiracleUpdateResponse toMiracleUpdateResponse(JSONObject data) {
        MiracleUpdateResponse response = new MiracleUpdateResponse();
        // The opt getters never throw on a missing key: an absent number reads as 0 and an absent
        // string as an empty string, so an empty object yields a record with isforce 0.
        response.version = data.optInt("version");
        response.versionName = data.optString("version_name");
        response.title = data.optString("title");
        response.content = data.optString("content");
        response.url = data.optString("url");
        response.hash = data.optString("hash");
        response.isforce = data.optInt("isforce");
        response.isgray = data.optInt("isgray");
        return response;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public int getIsforce() {
        return isforce;
    }

    public int getIsgray() {
        return isgray;
    }

    @Override
    public String toString() {
        // hash, versionName, content and isgray are left out.
        return "MiracleUpdateResponse[code=" + code + ", msg=" + msg + ", version=" + version
                + ", title=" + title + ", url=" + url + ", isforce=" + isforce + "]";
    }
}
