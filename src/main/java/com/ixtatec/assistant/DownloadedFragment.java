package com.ixtatec.assistant;

import android.net.Uri;

import com.ixtatec.assistant.downloader.DownloaderProvider;

/**
 * The download manager's "downloaded" tab: finished game files, then finished resource and app
 * downloads.
 */
public class DownloadedFragment extends DownloadingFragment {

    @Override
    protected Uri gameTaskUri() {
        return DownloaderProvider.DOWNLOAD_FINISHED_URI;
    }

    @Override
    protected boolean showsStatus(int status) {
        return status == 5;
    }
}
