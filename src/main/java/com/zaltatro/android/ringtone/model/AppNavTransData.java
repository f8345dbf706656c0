package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

/**
 * A page another app asks this app to open. Field names keep the casing of their source keys.
 */
public class AppNavTransData implements Serializable {

    public String Nav_page_to;
    public String SongUrl;
    public String LocalFilePath;
    public String Extension;
    public String SongName;
    public String Singer;
    public String source_type;
}
