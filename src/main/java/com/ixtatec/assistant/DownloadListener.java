package com.ixtatec.assistant;

/**
 * Result of a plain file download.
 */
public interface DownloadListener {
    void onSuccess();

    void onFailed();
}
