package com.melvabex.sandbox.r.android.app.servertransaction;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

import java.util.List;

/** Mirror of the hidden members of {@code android.app.servertransaction.ClientTransaction} (API 28 on). */
public final class ClientTransaction {
    public static Class<?> Class = MirrorClass.load(ClientTransaction.class, "android.app.servertransaction.ClientTransaction");
    public static MirrorField<List<?>> mActivityCallbacks;
}
