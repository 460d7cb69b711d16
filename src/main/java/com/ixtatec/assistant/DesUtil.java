package com.ixtatec.assistant;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of stored setting values, keyed by the app's package name, so values stored by
 * one app can't be read back by another. Cipher text is kept as Base64.
 */
public class DesUtil {
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * Returns the Base64 cipher text of value. Null and "" are returned as they are.
     */
    public static String encrypt(Context context, String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            byte[] data = cipher(context, Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("DES unavailable", e);
        }
    }

    /**
     * Returns the plain text of a value made by encrypt. Null and "" are returned as they are;
     * text that encrypt did not make with this key gives null.
     */
    public static String decrypt(Context context, String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            byte[] data = cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A DES cipher whose key is the first 8 bytes of the MD5 of the package name.
     */
    private static Cipher cipher(Context context, int mode) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(context.getPackageName().getBytes("UTF-8"));
        DESKeySpec keySpec = new DESKeySpec(digest);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }
}
