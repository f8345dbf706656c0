/*
 * A serializable holder for one upload session string, read and written through its accessors.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class UploadDIYSession implements Serializable {
    private String uploadSession;

    public String getUploadSession() {
        return uploadSession;
    }

    public void setUploadSession(String uploadSession) {
        this.uploadSession = uploadSession;
    }


}
