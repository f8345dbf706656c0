package com.zaltatro.monitorupload;

/**
 * Receives the APM monitor's records. By default a record is kept in the MonitorManager's list.
 */
public interface Uploader {
    default void record(boolean uploaded, String text) {
        MonitorManager.getInstance().add((uploaded ? "[upload] " : "[local] ") + text);
    }
}
