package com.melvabex.sandbox.service;

import android.app.PendingIntent;

/**
 * What the host application may supply to the sandbox server: the text shown when a shortcut's
 * app is gone, whether to run in low-memory mode, and PendingIntents made for sandboxed apps.
 */
public interface AltHostCallbacks {
    /**
     * The string resource shown when a shortcut's app is not installed in the sandbox.
     */
    int getUid();

    boolean isRunning();

    PendingIntent createPendingIntent(int userId, String packageName, int requestCode, String action, PendingIntent intent);
}
