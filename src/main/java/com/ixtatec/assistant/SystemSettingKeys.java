/*
 * Tells whether a string equals the value of any public static final String field of
 * Settings.System. The set of values is built once by reflection and cached behind a
 * SoftReference, so it is rebuilt if the reference is cleared.
 */
package com.ixtatec.assistant;

import android.provider.Settings;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class SystemSettingKeys {
    private static SoftReference<Set<String>> cachedKeys;

    private static void collectSystemSettingKeys(Set<String> set) {
        try {
            Field[] declaredFields = Settings.System.class.getDeclaredFields();
            if (declaredFields != null) {
                for (Field field : declaredFields) {
                    // The masks 16, 8 and 1 are Modifier.FINAL, STATIC and PUBLIC.
                    if ((field.getModifiers() & 16) != 0 && (field.getModifiers() & 8) != 0 && (field.getModifiers() & 1) != 0 && field.getType() == String.class) {
                        set.add((String) field.get(null));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSystemSettingKey(String str) {
        Set<String> set = null;
        if (cachedKeys != null) {
            set = cachedKeys.get();
        }
        // Checked again under the class lock, so only one thread builds the set when the cache is
        // empty or cleared.
        if (set == null) {
            synchronized (SystemSettingKeys.class) {
                if (cachedKeys != null) {
                    set = cachedKeys.get();
                }
                if (set == null) {
                    set = new HashSet<String>();
                    collectSystemSettingKeys(set);
                    cachedKeys = new SoftReference<Set<String>>(set);
                }
            }
        }
        return set.contains(str);
    }
}
