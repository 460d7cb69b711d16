package com.getkeepsafe.relinker;

import com.melvabex.sandbox.server.acc.AltAccountManager;

/**
 * Holds the host's account service in a stub process once the process is initialised (the
 * package name is the project's own; this is not the ReLinker library).
 */
public class a {
    private static AltAccountManager accountManager;

    public static void a(AltAccountManager manager) {
        accountManager = manager;
    }

    public static AltAccountManager get() {
        return accountManager;
    }
}
