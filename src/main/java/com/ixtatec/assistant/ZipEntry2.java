package com.ixtatec.assistant;

import net.lingala.zip4j.model.FileHeader;

/**
 * One entry of a {@link ZipFile2}: the archive's own header for it, under its name in the archive.
 */
public class ZipEntry2 {
    final FileHeader header;

    ZipEntry2(FileHeader header) {
        this.header = header;
    }

    /**
     * The entry's path inside the archive, e.g. "META-INF/CERT.RSA".
     */
    public String getName() {
        return header.getFileName();
    }
}
