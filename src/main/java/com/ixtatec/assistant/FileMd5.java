/*
 * Computes a file's MD5 digest as a lowercase hex string, reading the file in 1024-byte chunks.
 */
package com.ixtatec.assistant;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件 MD5 
 * 
 */
public class FileMd5 {
    public static String compute(File file) {
        // 如果不是文件,则直接返回NULL
        if (!file.isFile()) {
            // Directories and missing paths give null, and any read or digest error below also
            // gives null.
            return null;
        }

        MessageDigest digest;
        int len;
        byte[] buffer = new byte[1024];
        try {
            digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Signum 1 keeps the number non-negative, and %032x pads with leading zeros, so a digest
        // starting with byte 0x0a prints as "0a…", not "a…".
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

}
