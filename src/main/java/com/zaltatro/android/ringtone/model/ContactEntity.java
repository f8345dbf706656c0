/*
 * Holds one phone contact together with the ringtone and call video set for it, as plain fields
 * with accessors and no logic. It implements Serializable, so a whole entry can be written out and
 * read back with Java serialization.
 */
package com.zaltatro.android.ringtone.model;

import android.net.Uri;
import java.io.Serializable;

/**
 * A phone contact with its own ringtone / call video.
 */
public class ContactEntity implements Serializable {

    private int contactID;
    private String contactName;
    private String contactPhoneNumber;
    private String contactTitle;
    private String ringName;
    private String ringPath;
    private String ringUri;
    /**
     * Only stored and returned here; nothing in this class chooses between ringPath and ringUri by
     * it.
     */
    private boolean ringIsPath;
    private String videoID;
    private String videoName;
    private String videoPath;
    private String videoAuthor;
    /**
     * This field and the two below are public and have no accessors, so callers read and write
     * them directly.
     */
    public String video_author_id;
    public String video_author_kugou_id;
    public String video_cover;

    public int getContactID() {
        return contactID;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getContactTitle() {
        return contactTitle;
    }

    public void setContactTitle(String contactTitle) {
        this.contactTitle = contactTitle;
    }
    /**
     * android.net.Uri does not implement Serializable, so marking this field transient keeps
     * serialization of the whole object from failing. After deserialization it is null and has to
     * be set again.
     */
    private transient Uri contactUri;
    
    public Uri getContactUri() {
        return contactUri;
    }
    
    public void setContactUri(Uri contactUri) {
        this.contactUri = contactUri;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRingPath() {
        return ringPath;
    }

    public void setRingPath(String ringPath) {
        this.ringPath = ringPath;
    }

    public String getRingUri() {
        return ringUri;
    }

    public void setRingUri(String ringUri) {
        this.ringUri = ringUri;
    }

    public boolean isRingIsPath() {
        return ringIsPath;
    }

    public void setRingIsPath(boolean ringIsPath) {
        this.ringIsPath = ringIsPath;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
    }
}
