package com.ixtatec.assistant.sdk.download;

import com.ixtatec.assistant.sdk.BoxApplication;

import java.io.File;

/**
 * Where the box keeps the files it downloads for itself.
 */
public class DownloadPaths {
    /**
     * The app's own download folder, in its private files; the built-in plugins live under it.
     */
    public static final File rootDir = new File(BoxApplication.getInstance().getFilesDir(), "download");
}
