package com.ixtatec.assistant.sdk;

import android.app.Application;
import android.content.Context;

import com.ixtatec.assistant.sdk.sandbox.PluginManager2;

/**
 * Base of the app's Application: holds the running instance for code that has no Context at hand.
 */
public class BoxApplication extends Application {
    private static BoxApplication instance;
    private final PluginManager2 pluginManager = new PluginManager2();

    /**
     * The running application, set as soon as its base context is attached; null before.
     */
    public static BoxApplication getInstance() {
        return instance;
    }

    /**
     * The sandbox user the game runs under; the app's own Application gives the one it set up.
     */
    public int getSandboxUserId() {
        return 0;
    }

    /**
     * Same as getSandboxUserId, under the name the backup and ad code use.
     */
    public int getSandboxUid() {
        return getSandboxUserId();
    }

    /**
     * The app's handle on the sandbox its plugins run in.
     */
    public PluginManager2 getPluginManager() {
        return pluginManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }
}
