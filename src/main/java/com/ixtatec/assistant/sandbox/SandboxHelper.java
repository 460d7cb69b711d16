package com.ixtatec.assistant.sandbox;

import android.content.Context;

import com.melvabex.sandbox.service.VirtualActivityManager;

/**
 * Host-side sandbox setup run once the host knows its sandbox user.
 */
public class SandboxHelper {

    /**
     * Makes sure the sandbox server is up, so stub processes find it when they start.
     */
    public static void init(Context context) {
        VirtualActivityManager.getInstance(context);
    }
}
