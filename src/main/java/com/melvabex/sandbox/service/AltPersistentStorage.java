package com.melvabex.sandbox.service;

import android.os.Binder;
import android.os.RemoteException;

/**
 * The persistent-data-block service of the sandbox: published under "persistent_data_block" in
 * the sandbox's service manager, holding what sandboxed apps write to it in memory.
 */
public class AltPersistentStorage extends Binder {
    private byte[] data = new byte[0];

    public AltPersistentStorage(SerialRegistry registry) {
        try {
            registry.addService("persistent_data_block", this);
        } catch (RemoteException ignored) {
        }
    }

    public synchronized byte[] read() {
        return data;
    }

    public synchronized void write(byte[] block) {
        data = block != null ? block : new byte[0];
    }
}
