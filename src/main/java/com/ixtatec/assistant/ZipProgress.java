package com.ixtatec.assistant;

/**
 * Progress reports of a zip extraction.
 */
public final class ZipProgress {

    private ZipProgress() {
    }

    /**
     * Hears how the extraction of one archive goes.
     */
    public interface Listener {
        /**
         * An entry has been extracted: progress of max bytes, percent done.
         */
        void onProgress(String entry, long max, long progress, int percent);

        /**
         * The extraction stopped on an error.
         */
        void onError();
    }
}
