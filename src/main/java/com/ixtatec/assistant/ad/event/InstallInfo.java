package com.ixtatec.assistant.ad.event;

import java.io.Serializable;

/**
 * An ad's APK being downloaded and installed: its package and the ad identifiers its download and
 * install events are reported with.
 */
public class InstallInfo implements Serializable {

    private final String packageName;
    private final String bid;
    private final String pid;
    private final String adPid;
    private final String adSource;
    private final String adDetail;

    public InstallInfo(String packageName, String bid, String pid, String adPid, String adSource, String adDetail) {
        this.packageName = packageName;
        this.bid = bid;
        this.pid = pid;
        this.adPid = adPid;
        this.adSource = adSource;
        this.adDetail = adDetail;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBid() {
        return bid;
    }

    public String getPid() {
        return pid;
    }

    public String getAdPid() {
        return adPid;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getAdDetail() {
        return adDetail;
    }
}
