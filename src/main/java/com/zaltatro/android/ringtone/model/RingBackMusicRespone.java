/*
 * Generic envelope around one server reply: status code and message, a payload of type T, paging
 * hints and a few extra strings. The getters return the fields as stored, except that getMessage
 * falls back to resMsg.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

/**
 * The app server's response envelope: resCode "000000" means success, response holds the data.
 */
public class RingBackMusicRespone<T> implements Serializable {

    private String resCode;
    private String resMsg;
    private String message;
    private int state;
    /**
     * Java serialization of this object needs T to be Serializable too, or it fails with
     * NotSerializableException.
     */
    private T response;
    private String nextPage;
    /**
     * A public int beside the nextPage string; both carry paging state, and nothing here keeps
     * them in step.
     */
    public int has_next_page;
    private String defaultPicUrl;
    private String tk;
    private String oldCode;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    /**
     * Returns message when it is non-null and resMsg otherwise, so either field can carry the
     * text; both null gives null.
     */
    public String getMessage() {
        return message != null ? message : resMsg;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }

    public String getDefaultPicUrl() {
        return defaultPicUrl;
    }

    public void setDefaultPicUrl(String defaultPicUrl) {
        this.defaultPicUrl = defaultPicUrl;
    }

    public String getTk() {
        return tk;
    }

    public String getOldCode() {
        return oldCode;
    }

    public void setOldCode(String oldCode) {
        this.oldCode = oldCode;
    }
}
