package com.ixtatec.assistant;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A zip archive on disk whose entries are listed as {@link ZipEntry2} and read one by one.
 */
public class ZipFile2 extends ZipArchive {

    public ZipFile2(String path) throws ZipException {
        super(path);
    }

    /**
     * The archive's entries in archive order; throws when the file is no zip archive.
     */
    public List<ZipEntry2> getEntries() throws ZipException {
        List<ZipEntry2> entries = new ArrayList<ZipEntry2>();
        for (Object header : getFileHeaders()) {
            entries.add(new ZipEntry2((FileHeader) header));
        }
        return entries;
    }

    /**
     * The uncompressed bytes of one entry; the caller closes the stream.
     */
    public InputStream getInputStream(ZipEntry2 entry) throws ZipException {
        return getInputStream(entry.header);
    }
}
