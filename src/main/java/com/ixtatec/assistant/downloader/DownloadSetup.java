package com.ixtatec.assistant.downloader;

/**
 * Options of DownloadManager: whether it opens the system installer for a finished ".apk" and
 * whether it hands the request's own extra back in every callback bundle. Both are on until
 * disabled.
 */
public class DownloadSetup {

    boolean installHandling = true;
    boolean extraHandling = true;

    public void disableInstallHandling() {
        installHandling = false;
    }

    public void disableExtraHandling() {
        extraHandling = false;
    }
}
