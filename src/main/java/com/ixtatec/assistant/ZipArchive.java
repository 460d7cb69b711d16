package com.ixtatec.assistant;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * A zip4j archive that reports each entry it extracts to a progress listener.
 */
public class ZipArchive extends ZipFile {
    private ZipProgress.Listener progressListener;

    public ZipArchive(String zipFile) throws ZipException {
        super(zipFile);
    }

    /**
     * Sets the listener that hears of each extracted entry; null stops the reports.
     */
    public void setProgressListener(ZipProgress.Listener listener) {
        this.progressListener = listener;
    }

    /**
     * Extracts one entry under destPath, then reports the entry with all of its bytes done.
     */
    @Override
    public void extractFile(FileHeader header, String destPath) throws ZipException {
        super.extractFile(header, destPath);
        if (progressListener != null) {
            long size = header.getUncompressedSize();
            progressListener.onProgress(header.getFileName(), size, size, 100);
        }
    }
}
