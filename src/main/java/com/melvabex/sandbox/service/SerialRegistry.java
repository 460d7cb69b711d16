package com.melvabex.sandbox.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The sandbox's service manager: named binders the host publishes for its stub processes. The
 * host holds the one Registry; a stub process holds a proxy of it.
 */
public interface SerialRegistry extends IInterface {

    void addService(String name, IBinder service) throws RemoteException;

    IBinder getService(String name) throws RemoteException;

    static Registry getInstance() {
        return Registry.INSTANCE;
    }

    /**
     * The host's registry.
     */
    final class Registry extends AltBinder implements SerialRegistry {
        private static final Registry INSTANCE = new Registry();
        private final Map<String, IBinder> services = new HashMap<>();

        private Registry() {
            super(SerialRegistry.class);
        }

        @Override
        public synchronized void addService(String name, IBinder service) {
            services.put(name, service);
        }

        @Override
        public synchronized IBinder getService(String name) {
            return services.get(name);
        }
    }
}
