package com.melvabex.sandbox.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages that have run in each sandbox user, kept in preferences across starts.
 */
public class LaunchedPackageStore {
    private static LaunchedPackageStore sInstance;
    private final SharedPreferences prefs;

    private LaunchedPackageStore(Context context) {
        prefs = context.getSharedPreferences("sandbox_launched", Context.MODE_PRIVATE);
    }

    public static synchronized LaunchedPackageStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LaunchedPackageStore(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized boolean contains(int userId, String packageName) {
        return prefs.getStringSet(String.valueOf(userId), new HashSet<String>()).contains(packageName);
    }

    public synchronized void add(int userId, String packageName) {
        Set<String> set = new HashSet<>(prefs.getStringSet(String.valueOf(userId), new HashSet<String>()));
        set.add(packageName);
        prefs.edit().putStringSet(String.valueOf(userId), set).apply();
    }
}
