package com.melvabex.sandbox.server.acc;

import android.content.Context;
import android.os.Binder;

import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.SerialRegistry;
import com.melvabex.sandbox.service.VirtualActivityManager;


/**
 * The sandbox's own content service on the host. It is published in the sandbox's service manager
 * and handed to every stub process in its config.
 */
public class AltContentService extends Binder {
    private final Context context;
    private final VirtualActivityManager vam;
    private final PackageService packageService;


    public AltContentService(Context context, VirtualActivityManager vam, PackageService packageService) {
        this.context = context;
        this.vam = vam;
        this.packageService = packageService;
    }

    /**
     * Publishes the service under "content".
     */
    public void init() {
        SerialRegistry.getInstance().addService("content", this);
    }
}
