/*
 * Holds one package's context and, per theme id, a map from attribute arrays to cached
 * TypedArrayHolder objects. ResourcesManager fills both. The no-argument constructor leaves the
 * map null.
 */
package com.melvabex.sandbox.service;

import android.content.Context;
import android.util.SparseArray;

import com.ixtatec.assistant.TypedArrayHolder;

import java.util.HashMap;

public final class PackageResourceCache {
    public Context context;
    SparseArray<HashMap<int[], TypedArrayHolder>> stylesByTheme;

    public PackageResourceCache() {
    }

    public PackageResourceCache(Context context) {
        stylesByTheme = new SparseArray<>();
        this.context = context;
    }

}
