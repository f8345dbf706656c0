/*
 * Holds one download's record: where the file goes, its size and type, its state code and the
 * bytes written so far. DownloadManager fills it while it downloads and stores it through
 * FileStorage, and getDownloadState wraps the size in a DownloadState.
 */
package com.zaltatro.android.ringtone.down;

/**
 * One download record: a row of the app downloads table, keyed by its url.
 */
public class DownloadInfo {

    private long id;
    private String key;
    private String filePath;
    private String fileName;
    /**
     * Set from the response's Content-Length, which is -1 when the server sends none;
     * DownloadManager then replaces it with the byte count once the file is written.
     */
    private long fileSize;
    private String mimeType;
    private long haveRead;
    /**
     * Holds a DownloadManager state code, such as 3 while bytes arrive or 5 once the record is
     * stored.
     */
    private int state;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;

    /** Bytes written so far. */
    public long downloaded;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public long getHaveRead() { return haveRead; }
    public void setHaveRead(long haveRead) { this.haveRead = haveRead; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getExt1() { return ext1; }
    public void setExt1(String ext1) { this.ext1 = ext1; }
    public String getExt2() { return ext2; }
    public void setExt2(String ext2) { this.ext2 = ext2; }
    public String getExt3() { return ext3; }
    public void setExt3(String ext3) { this.ext3 = ext3; }
    public String getExt4() { return ext4; }
    public void setExt4(String ext4) { this.ext4 = ext4; }
    public String getExt5() { return ext5; }
    public void setExt5(String ext5) { this.ext5 = ext5; }

    public void setDownloaded(long downloaded) { this.downloaded = downloaded; }

    public long getDownloadedLength() { return downloaded; }

    public long getTotalLength() { return fileSize; }

    /**
     * A single instance per record, so every caller of getDownloadState gets the same object.
     */
    private final DownloadState downloadState = new DownloadState();

    /** Progress of this download against its file size. */
    public DownloadState getDownloadState() {
        // Only the total is refreshed on each call; progress keeps whatever was last set on the
        // returned object.
        downloadState.setTotal(fileSize);
        return downloadState;
    }

    public String getLogTag() { return key; }

    @Override
    public String toString() {
        // Shows progress as downloaded/fileSize, for example 1024/4096 after the first kilobyte of
        // a 4 KB file.
        return "DownloadInfo{key=" + key + ", filePath=" + filePath + ", state=" + state
                + ", " + downloaded + "/" + fileSize + "}";
    }
}
