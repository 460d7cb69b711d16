package com.ixtatec.assistant;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils2 {

    /**
     * Deletes the file, or the folder with everything in it; a missing file is left alone.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
