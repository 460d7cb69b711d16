package com.melvabex.sandbox.core;

import android.os.IBinder;
import android.os.RemoteException;

import com.melvabex.sandbox.service.SerialRegistry;

/**
 * Looks up the host's named sandbox services from a stub process, through the service manager the
 * host handed over at init.
 */
public class IntentRouter {
    private static final IntentRouter sInstance = new IntentRouter();
    private SerialRegistry serviceManager;

    public static IntentRouter getInstance() {
        return sInstance;
    }

    public void setServiceManager(SerialRegistry registry) {
        serviceManager = registry;
    }

    /**
     * The named service; null before init or when the host has none by that name.
     */
    public IBinder getService(String name) throws RemoteException {
        return serviceManager != null ? serviceManager.getService(name) : null;
    }
}
