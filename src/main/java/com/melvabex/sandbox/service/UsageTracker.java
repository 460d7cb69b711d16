package com.melvabex.sandbox.service;

import java.util.HashMap;
import java.util.Map;

/**
 * When each sandboxed package was last used by a process, per user.
 */
public class UsageTracker {
    private final Map<String, Long> lastUsed = new HashMap<>();

    public synchronized void record(int userId, int pid, String packageName) {
        lastUsed.put(userId + ":" + packageName, System.currentTimeMillis());
    }
}
