/*
 * Serializable bean describing one audio file, with private fields behind getters and setters and
 * one public selection flag.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

/**
 * An audio file of the device.
 */
public class Audio implements Serializable {

    private long id;
    private String name;
    private String path;
    private String title;
    private int duration;
    /**
     * Public and not transient, so the selection is serialized along with the other fields; it
     * starts false.
     */
    public boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
