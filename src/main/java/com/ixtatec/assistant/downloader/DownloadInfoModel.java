/*
 * Mutable, serializable record of one download task: display name, source URI, target directory,
 * total length and finished byte count, a progress value, whether the server accepts ranges, a
 * status code, an extra Bundle, a game id, a download id and a plugin flag. The class only stores
 * values. It checks nothing and keeps no link between progress, finished and length, so whoever
 * updates one must update the others.
 */
package com.ixtatec.assistant.downloader;

import android.os.Bundle;

import java.io.File;
import java.io.Serializable;

public class DownloadInfoModel implements Serializable{

    private String name;
    private String uri;
    private File dir;
    private int progress;
    private long length;
    private long finished;
    private boolean acceptRanges;
    private int status;
    private Bundle extra;
    private String gameId;
    private long downloadId;
    private int isplugin;

    /**
     * Every field stays at its Java default: null for references, 0 for numbers and false for
     * acceptRanges. downloadId is therefore 0, not Observer.defualtDownloadId (-1).
     */
    public DownloadInfoModel() {
    }

    /**
     * Sets only the task's identity; counters, status and ids start at their defaults.
     */
    public DownloadInfoModel(String name, String uri, File dir) {
        this.name = name;
        this.uri = uri;
        this.dir = dir;
    }

    public File getDir() {
        return dir;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public Bundle getExtra() {
        return extra;
    }

    public long getFinished() {
        return finished;
    }

    public String getGameId() {
        return gameId;
    }

    public int getIsplugin() {
        return isplugin;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public String getUri() {
        return uri;
    }

    public boolean isAcceptRanges() {
        return acceptRanges;
    }

    public void setAcceptRanges(boolean acceptRanges) {
        this.acceptRanges = acceptRanges;
    }

    public void setDir(File dir) {
        this.dir = dir;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setExtra(Bundle extra) {
        this.extra = extra;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setIsplugin(int isplugin) {
        this.isplugin = isplugin;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Prints name through status, with extra shown through the Bundle's own toString; gameId,
     * downloadId and isplugin are left out.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "name='" + name + '\'' +
                ", uri='" + uri + '\'' +
                ", dir=" + dir +
                ", progress=" + progress +
                ", length=" + length +
                ", finished=" + finished +
                ", acceptRanges=" + acceptRanges +
                ", extra=" + extra +
                ", status=" + status +
                '}';
    }
}
