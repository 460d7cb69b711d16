package com.melvabex.sandbox.r.android.accounts;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.accounts.AccountManager}. */
public final class AccountManager {
    public static Class<?> Class = MirrorClass.load(AccountManager.class, "android.accounts.AccountManager");
    public static MirrorField<IInterface> mService;
}
