/*
 * Process-wide singleton that resolves styled attributes against another package's theme and
 * caches the results. getInstance returns null until initialize has run, and later initialize
 * calls keep the first context. obtainAttributes creates a package context on first use and stores
 * it in a PackageResourceCache, in a weak map keyed by package name. It then caches each
 * TypedArrayHolder by theme id and attribute array.
 */
package com.melvabex.sandbox.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.ixtatec.assistant.TypedArrayHolder;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class ResourcesManager {

    private static ResourcesManager instance = null;
    private final Configuration configuration = new Configuration();
    /**
     * Keys are held weakly, so an entry can vanish once its package-name string is no longer
     * strongly referenced elsewhere; it is simply rebuilt on the next lookup.
     */
    private final WeakHashMap<String, PackageResourceCache> contextCache = new WeakHashMap<String, PackageResourceCache>();
    private final Context appContext;

    private ResourcesManager(Context context) {
        appContext = context;
    }

    public static ResourcesManager getInstance() {
        return instance;
    }

    public static void initialize(Context context) {
        if (instance == null)
            instance = new ResourcesManager(context);
    }

    public final TypedArrayHolder obtainAttributes(String packageName, int themeId, int[] attrs) {
        synchronized (this) {

            PackageResourceCache persist = contextCache.get(packageName);

            HashMap<int[], TypedArrayHolder> themeCache = null;

            if (persist != null) {
                themeCache = persist.stylesByTheme.get(themeId);
                if (themeCache != null) {
                    // int[] keys hash and compare by identity, so only the same array instance
                    // hits. A new array with equal contents adds another entry.
                    TypedArrayHolder holder = themeCache.get(attrs);
                    if (holder != null) {
                        return holder;
                    }
                }
            } else {
                Context ctx;
                try {
                    ctx = appContext.createPackageContext(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package returns null and caches nothing, so the next call tries
                    // again.
                    return null;
                }

                if (ctx == null) {
                    return null;
                }

                persist = new PackageResourceCache(ctx);
                contextCache.put(packageName, persist);
            }

            // Reached both for a newly created package cache and for a known package that has not
            // yet seen this theme id.
            if (themeCache == null) {
                themeCache = new HashMap<int[], TypedArrayHolder>();
                persist.stylesByTheme.put(themeId, themeCache);
            }

            TypedArray target;

            try {
                target = persist.context.obtainStyledAttributes(themeId, attrs);
                TypedArrayHolder holder = new TypedArrayHolder(target);
                themeCache.put(attrs, holder);
                return holder;
            } catch (Resources.NotFoundException e) {
                return null;
            }

        }
    }
}
