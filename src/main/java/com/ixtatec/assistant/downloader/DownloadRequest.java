package com.ixtatec.assistant.downloader;

import android.os.Bundle;

import java.io.File;
import java.io.Serializable;

/**
 * What to fetch and where: the URL, the destination folder and file name, the caller's extra and
 * bundle, and whether the task may show a notification. Built with {@link Builder}.
 */
public class DownloadRequest {

    private String uri;
    private File folder;
    private CharSequence fileName;
    private Serializable extra;
    private Bundle extras = new Bundle();
    private boolean showNotification;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public File getDestinationDir() {
        return folder;
    }

    public CharSequence getFileName() {
        return fileName;
    }

    public Serializable getExtra() {
        return extra;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    /**
     * Collects the request's fields; build() hands out the request.
     */
    public static class Builder {

        private final DownloadRequest request = new DownloadRequest();

        public Builder setFileName(CharSequence fileName) {
            request.fileName = fileName;
            return this;
        }

        public Builder setUri(String uri) {
            request.uri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            request.folder = folder;
            return this;
        }

        public Builder setExtra(Serializable extra) {
            request.extra = extra;
            return this;
        }

        public Builder setBundle(Bundle bundle) {
            if (bundle != null) {
                request.extras = bundle;
            }
            return this;
        }

        public Builder setCanNotification(boolean canNotification) {
            request.showNotification = canNotification;
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
