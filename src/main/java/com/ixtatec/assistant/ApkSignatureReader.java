/*
 * Reads the signing files from the META-INF directory of the archive at the given path and returns
 * their encoded contents under three fixed keys. readSignatures walks the archive entries, matches
 * each by file suffix and reads it fully through readAndClose. readAndClose hands the stream to
 * readBytes, which copies it into memory in 1024-byte chunks, and then closes the stream.
 */
package com.ixtatec.assistant;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签名读取
 * 
 */
public class ApkSignatureReader {

    public static Map<String, String> readSignatures(String path) throws Exception {
        Map<String, String> result = new HashMap<String, String>();

        // All three keys are preset to empty strings so callers always get every key, even when
        // the archive has no matching entry.
        result.put("CERT_SF", "");
        result.put("CERT_RSA", "");
        result.put("MANIFEST_MF", "");

        ZipFile2 zFile = new ZipFile2(path);
        List<ZipEntry2> entries = zFile.getEntries();
        for (ZipEntry2 entry : entries) {
            String name = entry.getName();
            if (!name.startsWith("META-INF"))
                continue;
            // The suffix checks are case-sensitive, and a later .SF or .MF entry overwrites an
            // earlier one because nothing checks for an existing value.
            if (name.endsWith(".SF")) {
                // CERT_SF
                result.put("CERT_SF", ByteEncoder.encode(readAndClose(zFile.getInputStream(entry))));
            }
            if (name.endsWith(".MF")) {
                // MANIFEST_MF
                result.put("MANIFEST_MF", ByteEncoder.encode(readAndClose(zFile.getInputStream(entry))));
            }
            if (name.endsWith(".RSA")) {
                // CERT_RSA
                String certRsa = ByteEncoder.encode(readAndClose(zFile.getInputStream(entry)));
                // .RSA and .DSA entries share the CERT_RSA key, and an empty encoding never
                // replaces a value that is already stored.
                if (!TextUtils.isEmpty(certRsa))
                    result.put("CERT_RSA", certRsa);
            }
            if (name.endsWith(".DSA")) {
                // CERT_RSA
                String certDsa = ByteEncoder.encode(readAndClose(zFile.getInputStream(entry)));
                if (!TextUtils.isEmpty(certDsa))
                    result.put("CERT_RSA", certDsa);
            }
            // 这三个参数全部读取完毕后就不用再读后面的文件了
            if (!TextUtils.isEmpty(result.get("CERT_RSA")) && !TextUtils.isEmpty(result.get("CERT_SF")) && !TextUtils.isEmpty(result.get("MANIFEST_MF")))
                break;
        }

        return result;
    }

    /**
     * The finally block closes the stream whether or not reading succeeds; readBytes catches its
     * own read errors, so an IOException here can only come from close.
     */
    private static byte[] readAndClose(InputStream ins) throws IOException {
        try {
            return readBytes(ins);
        } finally {
            ins.close();
        }
    }

    /**
     * Returns null instead of partial data when a read fails, and leaves closing the stream to the
     * caller.
     */
    public static byte[] readBytes(InputStream ins) {
        int len = 0;
        byte[] bNews = null;
        byte[] buffers = new byte[1024];
        // 使字节数组输出为可变数组
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while ((len = ins.read(buffers, 0, buffers.length)) != -1) {
                // 将读取输入流数据输入到可变字节数组中
                mByteArrayOutputStream.write(buffers, 0, len);
            }
            bNews = mByteArrayOutputStream.toByteArray();
            mByteArrayOutputStream.close();
        } catch (IOException e) {
            bNews = null;
            e.printStackTrace();
        }
        return bNews;
    }
}
