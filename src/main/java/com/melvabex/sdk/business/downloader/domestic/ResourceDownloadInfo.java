package com.melvabex.sdk.business.downloader.domestic;

import java.io.Serializable;

/**
 * What a resource download is for, kept as JSON in a download task's extra: the resource's name,
 * type, source, logo or icon id, the folder and file name it is copied to when applied, and where
 * the download landed.
 */
public class ResourceDownloadInfo implements Serializable {

    private String name;
    private int resourceType;
    private String networkPath;
    private String downloadId;
    private String resourceDestFolder;
    private String fileName;
    private int state;
    private String downloadPath;
    private String resourceLogo;
    private String resourceId;

    public ResourceDownloadInfo() {
    }

    public ResourceDownloadInfo(String name, int resourceType, String networkPath, String downloadId,
                                String resourceDestFolder, String fileName, int state) {
        this.name = name;
        this.resourceType = resourceType;
        this.networkPath = networkPath;
        this.downloadId = downloadId;
        this.resourceDestFolder = resourceDestFolder;
        this.fileName = fileName;
        this.state = state;
    }

    public String getResourceDestFolder() {
        return resourceDestFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getResourceLogo() {
        return resourceLogo;
    }

    public void setResourceLogo(String resourceLogo) {
        this.resourceLogo = resourceLogo;
    }

    /**
     * A drawable id in text form, the icon shown when there is no logo URL.
     */
    public String getResourceId() {
        return resourceId;
    }
}
