package com.melvabex.sandbox.r.android.app.backup;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.app.backup.IBackupManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IBackupManager {
    public static Class<?> Class = MirrorClass.load(IBackupManager.class, "android.app.backup.IBackupManager");
}
