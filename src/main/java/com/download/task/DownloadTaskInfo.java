package com.download.task;

import java.io.Serializable;

/**
 * One row of download.db: a resource, plugin or app download with its string id, type (1 mod,
 * 2 app, 101 plugin, 103 archive, 104 applied resource), URL, target file, sizes, JSON extra and
 * status (1 waiting, 2 starting, 3 downloading, 4 paused, 5 finished, 6 cancelled, 7 failed).
 */
public class DownloadTaskInfo implements Serializable {

    private int id;
    private String downloadId;
    private String title;
    private String url;
    private int type;
    private long size;
    private long downloadSize;
    private String filePath;
    private String extra;
    private int status;
    private boolean notifition = true;

    public void setId(int id) {
        this.id = id;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Whether the download shows a progress notification; on unless turned off.
     */
    public boolean isNotifition() {
        return notifition;
    }

    public void setNotifition(boolean notifition) {
        this.notifition = notifition;
    }
}
