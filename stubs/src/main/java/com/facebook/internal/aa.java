/*
 * Stand-in for the Facebook SDK's utility class, under its shipped obfuscated name `aa` (not
 * rebuilt: Facebook share is an outside service). Only the members the app calls.
 */
package com.facebook.internal;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Collection;

/**
 * Bundle and URI helpers.
 */
public final class aa {

    private aa() {
    }

    /** Puts the value under the key unless it is null or empty. */
    public static void a(Bundle bundle, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
    }

    /** Puts the URI's text under the key unless the URI is null. */
    public static void a(Bundle bundle, String key, Uri value) {
        if (value != null) {
            bundle.putString(key, value.toString());
        }
    }

    /** True when the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Builds an https URI from an authority, a path and query parameters. */
    public static Uri a(String authority, String path, Bundle parameters) {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority(authority).path(path);
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                if (value != null) {
                    builder.appendQueryParameter(key, value.toString());
                }
            }
        }
        return builder.build();
    }
}
