package com.melvabex.sandbox.server.acc;

import android.content.Context;
import android.os.Binder;

import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.SerialRegistry;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The sandbox's own account service on the host. It is published in the sandbox's service manager
 * and handed to every stub process in its config.
 */
public class AltAccountManager extends Binder {
    private final Context context;
    private final VirtualActivityManager vam;
    private final PackageService packageService;
    private final Set<Integer> bootedUsers = new HashSet<>();

    public AltAccountManager(Context context, VirtualActivityManager vam, PackageService packageService) {
        this.context = context;
        this.vam = vam;
        this.packageService = packageService;
    }

    /**
     * Publishes the service under "account".
     */
    public void init() {
        SerialRegistry.getInstance().addService("account", this);
    }

    /**
     * Marks the user as booted.
     */
    public synchronized void onBootCompleted(int userId) {
        bootedUsers.add(userId);
    }
}
