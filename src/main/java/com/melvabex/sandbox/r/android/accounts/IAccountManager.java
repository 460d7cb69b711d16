package com.melvabex.sandbox.r.android.accounts;

import com.melvabex.sandbox.r.MirrorClass;

/**
 * Mirror of the hidden interface {@code android.accounts.IAccountManager}: {@code Class} is the
 * interface a service proxy implements, null where the interface is absent.
 */
public final class IAccountManager {
    public static Class<?> Class = MirrorClass.load(IAccountManager.class, "android.accounts.IAccountManager");
}
