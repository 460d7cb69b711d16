package com.melvabex.sandbox.service;

import android.os.Binder;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The sandbox's service manager: named binders the host publishes for its stub processes.
 */
public class SerialRegistry extends Binder {
    private static SerialRegistry sInstance;
    private final Map<String, IBinder> services = new HashMap<>();

    public static synchronized SerialRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new SerialRegistry();
        }
        return sInstance;
    }

    public synchronized void addService(String name, IBinder service) {
        services.put(name, service);
    }

    public synchronized IBinder getService(String name) {
        return services.get(name);
    }
}
