package com.ixtatec.assistant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * File copies.
 */
public class FileUtils {

    /**
     * Copies src to dst, replacing dst and making its folder if needed.
     */
    public static void copyFile(File src, File dst) throws IOException {
        com.melvabex.sandbox.p.FileUtils.copyToFile(new FileInputStream(src), dst);
    }
}
