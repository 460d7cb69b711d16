/*
 * Reads the package cache file that PackageCacheManager writes, but only when the stored ROM key
 * and file version show it was written for the current system build. When they do not match, or
 * the file is missing or truncated, the maps stay empty; a read error partway through leaves them
 * partly filled. The Snapshot class holds the outer, inner and merged maps that both classes
 * share.
 */
package com.melvabex.sandbox.cache.parser;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixtatec.assistant.ConfigPreferences;
import com.melvabex.sandbox.core.PackageManagerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PackageCacheStore {

    protected static PackageCacheStore.Snapshot loadSnapshot() {
        PackageCacheStore.Snapshot snapshot = new PackageCacheStore.Snapshot();

        boolean romChanged = true;
        String romInfo = ConfigPreferences.getInstance().readString("romInfo");
        // Both the ROM key and a file version of 5 must match. After a system update, or after a
        // failed write, the file is ignored and every package is parsed again.
        if (TextUtils.equals(getRomVersionKey(), romInfo) && ConfigPreferences.getInstance().readInt("pkgCacheFileVer") == 5) {
            romChanged = false;
        }
        if (!romChanged) {
            File cache = PackageManagerProxy.getSandboxFile("packages_cache.ini");
            if (cache.exists()) {
                Parcel parcel = Parcel.obtain();
                try {
                    FileInputStream fis = new FileInputStream(cache);
                    // The whole file is read with one read call; if it returns fewer bytes than
                    // the file length, the empty snapshot is returned rather than parsing a
                    // truncated parcel.
                    byte[] cacheBytes = new byte[(int) cache.length()];
                    int sz = fis.read(cacheBytes);
                    fis.close();
                    if (sz != cacheBytes.length) {
                        return snapshot;
                    }
                    parcel.unmarshall(cacheBytes, 0, cacheBytes.length);
                    parcel.setDataPosition(0);

                    int len = parcel.readInt();
                    for (int i = 0; i < len; i++) {
                        int idx = parcel.readInt();
                        // Only a flag of 1 is followed by entry data; each entry is keyed by its
                        // stored package name.
                        if (idx == 1) {
                            AltPackageParserCache altPackageParserCache = AltPackageParserCache.CREATOR.createFromParcel(parcel);
                            snapshot.primary.put(altPackageParserCache.packageName, altPackageParserCache);
                        }
                    }
                    len = parcel.readInt();
                    for (int i = 0; i < len; i++) {
                        int idx = parcel.readInt();
                        if (idx == 1) {
                            AltPackageParserCache altPackageParserCache = AltPackageParserCache.CREATOR.createFromParcel(parcel);
                            snapshot.secondary.put(altPackageParserCache.packageName, altPackageParserCache);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    parcel.recycle();
                }
            }
        }
        return snapshot;
    }

    /**
     * Joins the release string and the SDK level; for example, release 9 with SDK 28 gives 9_28.
     */
    static String getRomVersionKey() {
        return new StringBuffer().append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT).toString();
    }


    /**
     * Holds the outer map (primary), the inner map (secondary), and combined, which loadSnapshot
     * leaves empty and PackageCacheManager builds from the other two, putting inner entries last.
     */
    public static final class Snapshot {

        HashMap<String, AltPackageParserCache> primary = new HashMap<>();
        HashMap<String, AltPackageParserCache> secondary = new HashMap<>();
        HashMap<String, AltPackageParserCache> combined = new HashMap<>();

    }
}
