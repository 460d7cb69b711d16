package com.ixtatec.assistant.sdk.sandprovider;

import android.os.ConditionVariable;

/**
 * The lock a mod's pay or earn request waits on while the shop or task screen it opened is up.
 */
public class PluginProvider {
    private static final ConditionVariable payLock = new ConditionVariable(true);

    /**
     * Lets the waiting request go on: the screen has closed.
     */
    public static void releasePayLock() {
        payLock.open();
    }
}
