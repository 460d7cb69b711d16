package com.melvabex.sandbox.core;

import android.os.IBinder;

/**
 * Holds the host's content service binder in a stub process once the process is initialised; the
 * service declares no calls of its own.
 */
public class ContentServiceHolder {
    private static IBinder contentService;

    public static void setContentService(IBinder service) {
        contentService = service;
    }
}
