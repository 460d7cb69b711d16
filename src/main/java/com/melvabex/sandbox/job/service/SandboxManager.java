package com.melvabex.sandbox.job.service;

import android.app.Application;
import android.content.Context;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.service.AltHostCallbacks;
import com.melvabex.sandbox.service.PackageStateListener;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host application's way into the sandbox server: it starts the server and reports the
 * sandbox's users, and tells the registered listeners when a sandboxed package starts.
 */
public class SandboxManager {
    private static SandboxManager sInstance;
    private static final List<SandboxListener> listeners = new CopyOnWriteArrayList<>();
    private final VirtualActivityManager vam;

    private SandboxManager(Context context) {
        vam = VirtualActivityManager.getInstance(context);
        vam.addPackageListener(new PackageStateListener() {
            @Override
            public void onPackageStarted(int userId, String packageName) {
                for (SandboxListener listener : listeners) {
                    listener.onInit(packageName);
                }
            }

            @Override
            public void onPackageStopped(int userId, String packageName) {
            }
        });
    }

    /**
     * The manager, starting the sandbox server on first use.
     */
    public static synchronized SandboxManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SandboxManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void register(SandboxListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The host application when it takes the server's host callbacks; null otherwise.
     */
    public static Application getApplication() {
        Application app = BoxApplication.getInstance();
        return app instanceof AltHostCallbacks ? app : null;
    }

    public SandboxInfo getSandboxInfo() {
        return new SandboxInfo(vam.getPackageService().getUserIds());
    }
}
