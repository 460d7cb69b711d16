/*
 * Stand-in for the Facebook SDK's protocol with the Facebook app, under its shipped obfuscated
 * name `v` (not rebuilt: Facebook share is an outside service). No Facebook app is installed
 * here, so no protocol version is ever available.
 */
package com.facebook.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * Builds the intents and bundles of calls to the Facebook app.
 */
public final class v {

    /** The one protocol version this stand-in speaks. */
    private static final int VERSION = 1;

    private v() {
    }

    /**
     * The protocol version available for an action; -1 when none is.
     */
    public static class e {
        private final int version;

        e(int version) {
            this.version = version;
        }

        public int b() {
            return version;
        }
    }

    /** The latest protocol version. */
    public static int a() {
        return VERSION;
    }

    /** True when the version takes its parameters in a bundle of their own. */
    public static boolean a(int version) {
        return version >= VERSION;
    }

    /** Puts a call's id, action, version and parameters into an intent. */
    public static void a(Intent intent, String callId, String action, int version,
            Bundle params) {
        intent.putExtra("protocol_version", version);
        intent.putExtra("action", action);
        intent.putExtra("call_id", callId);
        intent.putExtra("params", params);
    }

    /** A bundle describing an error, for a result intent. */
    public static Bundle a(FacebookException error) {
        Bundle bundle = new Bundle();
        if (error != null) {
            bundle.putString("error", error.getMessage());
        }
        return bundle;
    }

    /**
     * The intent that starts the Facebook app for a call; null, as no Facebook app is installed.
     */
    public static Intent a(Context context, String callId, String action, e versionResult,
            Bundle params) {
        return null;
    }

    /**
     * The newest protocol version that both sides support for an action; -1, as no Facebook app
     * is installed.
     */
    public static e a(String action, int[] versionSpec) {
        return new e(-1);
    }
}
