/*
 * Saves one Serializable object to a named file in the app's private files directory and reads it
 * back, with ObjectSerializer converting between the object and bytes. Both methods catch every
 * exception and print it. A failed read returns null, and a failed write leaves no result the
 * caller can see.
 */
package com.ixtatec.assistant.sdk.biz.account.manager;

import com.ixtatec.assistant.ObjectSerializer;
import com.ixtatec.assistant.sdk.BoxApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;

/**
 * 序列化对象文件存储
 */
public class SerializableFileStore {

    public static <T extends Serializable> T readSerializable(String name,
            Class<T> cls) {
        byte[] byteArray = null;
        T t = null;
        try {
            File file = new File(BoxApplication.getInstance()
                    .getFilesDir(), name);
            if (!file.exists()) {
                // A missing file is created empty, so the read that follows gets zero bytes
                // instead of failing to open.
                file.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole file is copied into memory in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
                baos.flush();
            }
            byteArray = baos.toByteArray();
            baos.close();
            fis.close();
            t = ObjectSerializer.deserialize(cls, byteArray);
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
    }

    public static void writeSerializable(String name, Serializable serializable) {
        try {
            File file = new File(BoxApplication.getInstance()
                    .getFilesDir(), name);
            byte[] bytes = ObjectSerializer.serialize(serializable);
            // When serialization gives null, the existing file is not touched.
            if (bytes != null) {
                // Opening the file without append truncates it, so each write replaces the whole
                // previous content.
                FileOutputStream nFileOutputStream = new FileOutputStream(file);
                try {
                    nFileOutputStream.write(bytes);
                    nFileOutputStream.flush();
                } finally {
                    // Closed in finally, so the stream is released even when the write throws.
                    nFileOutputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
