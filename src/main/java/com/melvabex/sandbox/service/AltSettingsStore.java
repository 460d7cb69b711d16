package com.melvabex.sandbox.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-process values a stub process stores on the host, by user, slot and package.
 */
public class AltSettingsStore {
    private final Map<String, String> values = new HashMap<>();

    public AltSettingsStore(VirtualActivityManager vam) {
    }

    public synchronized String get(int userId, int vpid, String packageName) {
        return values.get(userId + ":" + vpid + ":" + packageName);
    }

    public synchronized void put(int userId, int vpid, String packageName, String value) {
        values.put(userId + ":" + vpid + ":" + packageName, value);
    }
}
