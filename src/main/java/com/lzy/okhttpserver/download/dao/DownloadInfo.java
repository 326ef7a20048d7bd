/*
 * Maps one row of the DownloadInfo table through ORMLite annotations, with foreign links to book
 * and section rows that load along with it. The manager and the task thread both write its
 * progress, length, speed and state, and the DAO saves the whole row. The listener and
 * transfer-object fields carry no annotation, so they live only in memory.
 */
package com.lzy.okhttpserver.download.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.lzy.okhttpserver.download.entity.DownloadBookTo;
import com.lzy.okhttpserver.listener.DownloadListener;

/**
 * One download task. url is the task key (the section URL encrypted with DESUtils); state is one
 * of the DownloadManager constants.
 */
@DatabaseTable(tableName = "DownloadInfo")
public class DownloadInfo {
    /**
     * Generated by the database on create. DAO update and delete identify the row by this id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(columnName = "targetFolder")
    private String targetFolder;
    /**
     * The plain file while downloading, and the encrypted copy in the audios folder after
     * finishing.
     */
    @DatabaseField(columnName = "targetPath")
    private String targetPath;
    @DatabaseField(columnName = "fileName")
    private String fileName;
    /**
     * downloadLength divided by totalLength: 512 of 2048 bytes gives 0.25. It stays unchanged
     * while the total is unknown.
     */
    @DatabaseField(columnName = "progress")
    private float progress;                     //0..1
    /**
     * 0 when the server sends no length. Otherwise it is the resume offset plus the body length:
     * resuming at 1000 with 3000 bytes left gives 4000.
     */
    @DatabaseField(columnName = "totalLength")
    private long totalLength;
    @DatabaseField(columnName = "downloadLength")
    private long downloadLength;
    /**
     * Reset to 0 on each state change and at every start.
     */
    @DatabaseField(columnName = "networkSpeed")
    private long networkSpeed;                  //bytes per second
    /**
     * The DAO's finished query matches the value 4, which is FINISH.
     */
    @DatabaseField(columnName = "state")
    private int state;
    /**
     * Nullable foreign key stored as the book id. foreignAutoRefresh loads the book row together
     * with the info.
     */
    @DatabaseField(columnName = "bookId", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private DownloadBook downloadBook;
    @DatabaseField(columnName = "sectionId", foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private DownloadSection downloadSection;
    /**
     * Only "book" tasks are paused, started or removed in bulk.
     */
    @DatabaseField(columnName = "download_type")
    private String download_type;

    /**
     * Not stored in the table, so it is null after a reload until a caller sets it. post skips
     * callbacks while it is null.
     */
    private DownloadListener listener;
    private DownloadBookTo downloadBookTo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public DownloadBook getDownloadBook() {
        return downloadBook;
    }

    public void setDownloadBook(DownloadBook downloadBook) {
        this.downloadBook = downloadBook;
    }

    public DownloadSection getDownloadSection() {
        return downloadSection;
    }

    public void setDownloadSection(DownloadSection downloadSection) {
        this.downloadSection = downloadSection;
    }

    public String getDownload_type() {
        return download_type;
    }

    public void setDownload_type(String download_type) {
        this.download_type = download_type;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadBookTo getDownloadBookTo() {
        return downloadBookTo;
    }

    public void setDownloadBookTo(DownloadBookTo downloadBookTo) {
        this.downloadBookTo = downloadBookTo;
    }
}
