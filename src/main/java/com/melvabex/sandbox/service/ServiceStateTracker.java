package com.melvabex.sandbox.service;

import java.util.HashMap;
import java.util.Map;

/**
 * The last state flags each sandboxed service reported, by user and component.
 */
public class ServiceStateTracker {
    private final Map<String, Integer> states = new HashMap<>();

    public ServiceStateTracker(VirtualActivityManager vam) {
    }

    public synchronized void update(int userId, String packageName, String className, int flags) {
        states.put(userId + ":" + packageName + "/" + className, flags);
    }
}
