package com.ixtatec.assistant;

import android.os.Environment;

/**
 * Names of the folders that downloads land in.
 */
public class DownloadDirs {

    /**
     * The system downloads folder's name under a storage root ("Download").
     */
    public static final String DIR_NAME = Environment.DIRECTORY_DOWNLOADS;
}
