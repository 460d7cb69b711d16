package com.melvabex.sandbox.p;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies for plugins and downloads.
 */
public class FileUtils {

    /**
     * Writes the stream to the file, making its dir, and closes the stream.
     */
    public static void copyToFile(InputStream in, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Copies source to target; false when it could not be read or written.
     */
    public static boolean copyFile(File source, File target) {
        try {
            copyToFile(new FileInputStream(source), target);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
