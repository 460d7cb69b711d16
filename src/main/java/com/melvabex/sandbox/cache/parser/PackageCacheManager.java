/*
 * Keeps an in-memory snapshot of package summaries for packages installed outside the sandbox
 * (primary) and inside it (secondary), plus a merged map, and answers permission and
 * shared-user-id queries from it. The first getPackageCaches call loads the earlier snapshot from
 * disk through PackageCacheStore. It re-parses only packages that are new or whose APK timestamp
 * differs, and writes the result back on a background thread when anything changed. refreshPackage
 * and refreshOuterPackage update one entry, rebuild the merged map and drop the shared-user
 * permission cache. They use the snapshot field directly, so getPackageCaches must have run first.
 * The monitor on this instance guards the snapshot, and sharedUserPermCache has its own lock.
 */
package com.melvabex.sandbox.cache.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.ConfigPreferences;
import com.ixtatec.assistant.PackageQuery;
import com.ixtatec.assistant.SandboxRules;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.hook.ParsedPackage;
import com.melvabex.sandbox.hook.SandboxPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackageCacheManager {

    private PackageQuery packageQuery;

    /**
     * Seeded in the constructor from SandboxRules.packageEventIntents and returned as the same set
     * object, so callers see and share any changes to it.
     */
    private Set<String> ignoredPackages;

    /**
     * Null until the first getPackageCaches call, which assigns it once; after that the refresh
     * methods change its maps in place.
     */
    private PackageCacheStore.Snapshot snapshot;

    /**
     * For each user id, maps a shared user id to a weakly held set of every permission requested
     * by packages sharing it. Sets can be garbage collected, and hasPermission then rebuilds them.
     * Every refresh clears the whole cache.
     */
    private SparseArray<ArrayMap<String, WeakReference<Set<String>>>> sharedUserPermCache;

    private Context context;
    private SandboxPackageManager packageSource;

    public PackageCacheManager(PackageQuery query, Context context, SandboxPackageManager packageSource) {
        packageQuery = query;
        ignoredPackages = new HashSet<>();
        sharedUserPermCache = new SparseArray<>();
        this.context = context;
        this.packageSource = packageSource;
        ignoredPackages.addAll(SandboxRules.packageEventIntents);
    }

    /**
     * Prefers the package the sandbox has already parsed and stamps the entry with its file's
     * lastModified time. Otherwise it looks up the ApplicationInfo when none is given and parses
     * the APK at publicSourceDir if that path exists and is not a directory. Returns null when the
     * package is unknown, the path is empty or missing, or createCache rejects the parse.
     */
    private AltPackageParserCache parsePackage(String pkg, ApplicationInfo appinfo, ParsedPackage parsedPackage) {
        AltPackageParserCache opkg = null;
        if (parsedPackage != null) {
            opkg = AltPackageParserCache.createCache(parsedPackage, pkg, parsedPackage.getFile().lastModified());
        } else {
            if (appinfo == null) {
                try {
                    appinfo = packageQuery.getApplicationInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return opkg;
                }
            }

            if (!TextUtils.isEmpty(appinfo.publicSourceDir)) {
                File apk = new File(appinfo.publicSourceDir);
                if (!apk.isDirectory() && apk.exists()) {
                    opkg = AltPackageParserCache.createCache(ParsedPackage.parse(this.context, appinfo.publicSourceDir, 0), pkg, apk.lastModified());
                }
            }
        }
        return opkg;
    }

    /**
     * Parses the APK afresh on each call. Returns a PackageInfo when option is 1 and an
     * ApplicationInfo when option is 2. Returns null for any other option, an unknown package, or
     * an APK path that is empty, missing or a directory. The parser gets a null context here.
     */
    public static Object loadPackageCache(PackageManager packageManager, String packageName, ApplicationInfo info, int flags,
                                          int option /*1:packageinfo 2:applicationinfo*/) {
        if (info == null) {
            try {
                info = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        if (!TextUtils.isEmpty(info.publicSourceDir)) {
            File apk = new File(info.publicSourceDir);
            if (!apk.isDirectory() && apk.exists()) {
                ParsedPackage parsedPackage = ParsedPackage.parse(null, info.publicSourceDir, 0);
                if (option == 1) {
                    return AltPackageParserCache.createPackageInfo(parsedPackage, flags);
                } else if (option == 2) {
                    return AltPackageParserCache.createApplicationInfo(info, parsedPackage, flags);
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds newcache from pkgs, reusing the old entry when the APK's lastModified equals its
     * stored installTime and re-parsing otherwise. Packages with no APK path, a missing file or a
     * failed parse are left out. Returns true when any entry was re-parsed or removed, or when the
     * two maps differ in size. Example: old holds A and B, and pkgs lists only an unchanged A;
     * nothing is re-parsed, but newcache has 1 entry against 2, so the result is true.
     */
    private boolean refreshCaches(List<ApplicationInfo> pkgs, HashMap<String, AltPackageParserCache> oldcache, HashMap<String, AltPackageParserCache> newcache,
                                  Set<String> changeSet, Map<String, ApplicationInfo> appinfoMap) {
        boolean changed = false;
        for (ApplicationInfo info : pkgs) {
            if (TextUtils.isEmpty(info.publicSourceDir)) {
                if (oldcache.remove(info.packageName) != null) {
                    changed = true;
                }
                continue;
            }
            File apk = new File(info.publicSourceDir);
            if (!apk.isDirectory() && apk.exists()) {
                boolean refresh = false;
                AltPackageParserCache altPackageParserCache = oldcache.get(info.packageName);
                // A timestamp mismatch in either direction triggers a re-parse, because the stored
                // value is just the file time captured when the package was parsed.
                if (altPackageParserCache == null || apk.lastModified() != altPackageParserCache.installTime) {
                    refresh = true;
                }
                if (refresh) {
                    ParsedPackage parsedPackage = packageSource.getPackageHolder(info.packageName);
                    altPackageParserCache = parsePackage(info.packageName, info, parsedPackage);
                    if (altPackageParserCache != null) {
                        changed = true;
                        if (changeSet != null) {
                            changeSet.add(info.packageName);
                        }
                    } else {
                        // A failed parse drops the package from newcache even when an older entry
                        // existed, without setting changed at this point.
                        continue;
                    }
                }
                if (appinfoMap != null) {
                    appinfoMap.put(info.packageName, info);
                }
                newcache.put(info.packageName, altPackageParserCache);
            } else {
                if (oldcache.remove(info.packageName) != null) {
                    changed = true;
                }
            }
        }
        if (newcache.size() != oldcache.size()) {
            changed = true;
        }
        return changed;
    }


    /**
     * scope 2 selects the outer map, 3 the inner map, and any other value the merged map. The
     * result is always a new HashMap, though the cache objects inside it are shared. appinfoMap,
     * updateSet and candidateSet are filled only during the first call, when the snapshot is
     * built.
     */
    public Map<String, AltPackageParserCache> getPackageCaches(int scope,
                                                               Map<String, ApplicationInfo> appinfoMap,
                                                               Set<String> updateSet,
                                                               Set<String> candidateSet) {
        synchronized (this) {
            List<ApplicationInfo> allPkgs;
            if (snapshot == null) {
                // loadSnapshot returns empty maps when the stored ROM key or file version does not
                // match, so every package with a valid APK is parsed again.
                PackageCacheStore.Snapshot loadSnapshot = PackageCacheStore.loadSnapshot();

                allPkgs = packageQuery.getInstalledApplications();
                // Inner packages are listed for the user id returned by SandboxClient.getVuid.
                List<ApplicationInfo> innerPkgs = packageQuery.getInstalledApplications(SandboxClient.getVuid(), 0);

                final HashMap<String, AltPackageParserCache> outerNew = new HashMap<>();
                final HashMap<String, AltPackageParserCache> innerNew = new HashMap<>();
                boolean outerChanged = refreshCaches(allPkgs, loadSnapshot.primary, outerNew, updateSet, appinfoMap);
                boolean innerChanged = refreshCaches(innerPkgs, loadSnapshot.secondary, innerNew, candidateSet, appinfoMap);

                // Build a new snapshot; if anything changed, persist it in the background.
                PackageCacheStore.Snapshot newSnapshot = new PackageCacheStore.Snapshot();
                newSnapshot.primary = outerNew;
                newSnapshot.secondary = innerNew;
                // Inner entries are put last, so when a package name appears in both maps the
                // merged map holds the inner entry.
                newSnapshot.combined.putAll(outerNew);
                newSnapshot.combined.putAll(innerNew);

                if (outerChanged || innerChanged) {
                    // The writer thread gets its own copies of the two maps, so later refresh
                    // calls on the live snapshot do not change the set of entries being written.
                    final PackageCacheStore.Snapshot fresh = new PackageCacheStore.Snapshot();
                    fresh.primary = new HashMap<>(outerNew);
                    fresh.secondary = new HashMap<>(innerNew);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            File cacheFile = PackageManagerProxy.getSandboxFile("packages_cache.ini");
                            boolean failed = false;
                            byte[] bytes = null;
                            Parcel parcel = Parcel.obtain();
                            try {
                                Collection<AltPackageParserCache> values = fresh.primary.values();
                                // File layout: a count, then for each entry a 0 or 1 presence flag
                                // followed by the entry's fields; the outer map comes first, then
                                // the inner map. PackageCacheStore.loadSnapshot reads it back in
                                // the same order.
                                parcel.writeInt(values.size());

                                for (AltPackageParserCache parserCache : values) {
                                    if (parserCache == null) {
                                        parcel.writeInt(0);
                                    } else {
                                        parcel.writeInt(1);
                                        parserCache.writeToParcel(parcel, 0);
                                    }
                                }

                                values = fresh.secondary.values();
                                parcel.writeInt(values.size());

                                for (AltPackageParserCache parserCache : values) {
                                    if (parserCache == null) {
                                        parcel.writeInt(0);
                                    } else {
                                        parcel.writeInt(1);
                                        parserCache.writeToParcel(parcel, 0);
                                    }
                                }

                                parcel.setDataPosition(0);
                                // On OutOfMemoryError, marshalling is retried once after a GC
                                // request and a short pause. If the retry also fails, bytes stays
                                // null and the file write is skipped.
                                try {
                                    bytes = parcel.marshall();
                                } catch (OutOfMemoryError e) {
                                    failed = true;
                                    System.gc();
                                    Thread.sleep(2);
                                    try {
                                        bytes = parcel.marshall();
                                        failed = false;
                                    } catch (OutOfMemoryError e2) {
                                        // second attempt failed too; bytes stays null
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                failed = true;
                            } finally {
                                parcel.recycle();
                            }

                            if (bytes != null) {
                                try {
                                    FileOutputStream fos = new FileOutputStream(cacheFile);
                                    try {
                                        fos.write(bytes);
                                    } finally {
                                        fos.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    failed = true;
                                }
                            } else {
                                failed = true;
                            }

                            // Version 5 together with the current ROM key marks the file as valid
                            // for loadSnapshot; on any failure, version 0 makes the next load
                            // ignore the file.
                            if (!failed) {
                                ConfigPreferences.getInstance().saveInt("pkgCacheFileVer", 5);
                                ConfigPreferences.getInstance().saveString("romInfo", PackageCacheStore.getRomVersionKey());
                            } else {
                                ConfigPreferences.getInstance().saveInt("pkgCacheFileVer", 0);
                                ConfigPreferences.getInstance().saveString("romInfo", "");
                            }
                        }
                    }.start();
                }
                // Assigned after the writer thread starts; that thread touches only its own copies
                // of the maps.
                snapshot = newSnapshot;
            }
            Map<String, AltPackageParserCache> copyCache = null;
            if (scope == 2) {
                copyCache = snapshot.primary;
            } else if (scope == 3) {
                copyCache = snapshot.secondary;
            } else {
                copyCache = snapshot.combined;
            }

            return new HashMap<>(copyCache);
        }
    }

    public Set<String> getIgnoredPackages() {
        return ignoredPackages;
    }

    /**
     * Re-parses a package known to the sandbox and updates the inner cache.
     */
    public void refreshPackage(String pkg) {
        // Parsing happens outside the lock; only the map update and the cache clearing hold it. A
        // package the sandbox no longer holds, or one that fails to parse, is removed from the
        // inner map.
        ParsedPackage parsedPackage = packageSource.getPackageHolder(pkg);
        AltPackageParserCache altPackageParserCache = null;
        if (parsedPackage != null) {
            altPackageParserCache = parsePackage(pkg, null, parsedPackage);
        }
        synchronized (this) {
            if (altPackageParserCache != null) {
                snapshot.secondary.put(pkg, altPackageParserCache);
            } else {
                snapshot.secondary.remove(pkg);
            }
            synchronized (sharedUserPermCache) {
                // Shared-user permission sets may now be stale, so the entries for all users are
                // dropped.
                sharedUserPermCache.clear();
            }
            // The merged map is rebuilt outer first, then inner, so inner entries still win when
            // names clash.
            snapshot.combined.clear();
            snapshot.combined.putAll(snapshot.primary);
            snapshot.combined.putAll(snapshot.secondary);
        }
    }

    /**
     * Looks the package up in the merged map. Returns true when the package requested the
     * permission itself, or when it has a non-empty shared user id and some cached package with
     * the same id requested it. Unknown packages get false. userId only selects a per-user slot in
     * the cache; the union itself is built from the same merged map for every user. The call to
     * getPackageCaches takes this object's lock again, which Java monitors allow.
     */
    public boolean hasPermission(int userId, String permName, String pkgName) {
        synchronized (this) {
            Map<String, AltPackageParserCache> packageCaches = getPackageCaches(1, null, null, null);
            AltPackageParserCache packageCache = packageCaches.get(pkgName);
            if (packageCache != null) {
                boolean allow = packageCache.requestedPermissions.contains(permName);
                if (!allow && !TextUtils.isEmpty(packageCache.shareUserId)) {
                    ArrayMap<String, WeakReference<Set<String>>> sharedUserId2Perm = null;

                    synchronized (sharedUserPermCache) {
                        sharedUserId2Perm = sharedUserPermCache.get(userId);
                        if (sharedUserId2Perm == null) {
                            sharedUserId2Perm = new ArrayMap<>();
                            sharedUserPermCache.put(userId, sharedUserId2Perm);
                        }
                    }
                    WeakReference<Set<String>> ref = sharedUserId2Perm.get(packageCache.shareUserId);
                    Set<String> permSet = null;
                    if (ref != null) {
                        permSet = ref.get();
                    }
                    // The set is rebuilt when it is absent or has been collected; the rebuild
                    // scans every cached package once.
                    if (permSet == null) {
                        permSet = new HashSet<>();
                        // collect the permissions of every package sharing this user id
                        for (AltPackageParserCache pkg : packageCaches.values()) {
                            if (TextUtils.equals(pkg.shareUserId, packageCache.shareUserId)) {
                                permSet.addAll(pkg.requestedPermissions);
                            }
                        }
                        // Held weakly, so the set stays cached only while something else refers to
                        // it strongly.
                        sharedUserId2Perm.put(packageCache.shareUserId, new WeakReference<>(permSet));
                    }
                    if (permSet.contains(permName)) {
                        return true;
                    }
                }
                return allow;
            }
        }
        return false;
    }

    /**
     * Re-parses a package installed outside the sandbox and updates the outer cache.
     */
    public void refreshOuterPackage(String pkg) {
        AltPackageParserCache altPackageParserCache = null;
        ApplicationInfo info = null;
        // Any exception from the lookup, not just NameNotFoundException, leaves info null, and the
        // package is then removed from the outer map.
        try {
            info = this.context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (Exception e) {
            // not installed; the entry is removed below
        }
        if (info != null) {
            // Passing null for the parsed package makes parsePackage read the APK at
            // publicSourceDir.
            altPackageParserCache = parsePackage(pkg, info, null);
        }
        synchronized (this) {
            if (altPackageParserCache != null) {
                snapshot.primary.put(pkg, altPackageParserCache);
            } else {
                snapshot.primary.remove(pkg);
            }
            synchronized (sharedUserPermCache) {
                sharedUserPermCache.clear();
            }
            snapshot.combined.clear();
            snapshot.combined.putAll(snapshot.primary);
            snapshot.combined.putAll(snapshot.secondary);
        }
    }

    /**
     * Returns null both for unknown packages and for packages without a shared user id; it
     * triggers the first snapshot build if there is no snapshot yet.
     */
    public String getSharedUserId(String pkg) {
        AltPackageParserCache packageCache = getPackageCaches(1, null, null, null).get(pkg);
        return packageCache == null ? null : packageCache.shareUserId;
    }
}
