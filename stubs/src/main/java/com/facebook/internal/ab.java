/*
 * Stand-in for the Facebook SDK's argument checks, under its shipped obfuscated name `ab` (not
 * rebuilt: Facebook share is an outside service). Only the members the app calls.
 */
package com.facebook.internal;

import android.content.Context;

import com.facebook.FacebookException;

/**
 * Checks that throw when an argument or the SDK setup is missing.
 */
public final class ab {

    private ab() {
    }

    /** Throws NullPointerException naming the argument when it is null. */
    public static void a(Object argument, String name) {
        if (argument == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    /** Throws when the SDK has no context, i.e. was never initialised. */
    public static void a(Context context) {
        b(context);
    }

    /** Throws when the SDK has no context, i.e. was never initialised. */
    public static void b(Context context) {
        if (context == null) {
            throw new FacebookException("The Facebook SDK has not been initialized");
        }
    }
}
