package com.zaltatro.monitorupload;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the latest APM monitor records in memory.
 */
public class MonitorManager {
    private static final int MAX_RECORDS = 200;
    private static final MonitorManager INSTANCE = new MonitorManager();
    private final TextList records = new TextList();
    private final Uploader reporter = new MonitorUploader();

    private MonitorManager() {
        records.owner = this;
    }

    public static MonitorManager getInstance() {
        return INSTANCE;
    }

    public Uploader getReporter() {
        return reporter;
    }

    synchronized void add(String text) {
        if (records.size() >= MAX_RECORDS) {
            records.remove(0);
        }
        records.add(text);
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<String>(records);
    }
}
