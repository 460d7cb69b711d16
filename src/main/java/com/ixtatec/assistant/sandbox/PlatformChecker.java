/*
 * Defines the per-platform tests DependenceManager runs: each checker has candidate package names,
 * a query type, and a matches test saying whether another package's query result shows a tie to
 * this platform. Type 1 checkers look for a named activity in a PackageInfo, type 2 for a metadata
 * key in an ApplicationInfo. Subclasses set their packages and type in constructors; the public
 * mutable fields hold resolution state that DependenceManager fills and later sets to null.
 */
package com.ixtatec.assistant.sandbox;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.SandboxRules;
import com.melvabex.sandbox.cache.parser.PackageCacheManager;

import java.util.HashMap;
import java.util.HashSet;

public abstract  class PlatformChecker {

    //查询类型：1 为 PackageInfo，2 为 ApplicationInfo
    public int type = 1;

    /**
     * Candidate packages; DependenceManager removes those it finds missing and keeps the rest.
     */
    public HashSet<String> packageNames = new HashSet<>();
    /**
     * Packages of every checker this one depends on, minus its own, filled after the graph is
     * closed.
     */
    public HashSet<String> inheritedPackages = new HashSet<>();
    /**
     * Checkers whose markers appear in this checker's packages; null once resolution finishes.
     */
    public HashSet<PlatformChecker> dependents = new HashSet<>();

    /**
     * Query results per package, keyed by query type, so one package can hold both a PackageInfo
     * and an ApplicationInfo.
     */
    public HashMap<String , SparseArray<Object>> resolvedCache = new HashMap<>();

    public PlatformChecker() {
    }

    public PlatformChecker(String name) {
        packageNames.add(name);
    }

    /**
     * The flags matter: GET_ACTIVITIES fills PackageInfo.activities and GET_META_DATA fills
     * ApplicationInfo.metaData, which are what the matches tests read; any other type returns null
     * without querying.
     */
    public static Object queryPackage(PackageManager pm , String pkgName , int type)
            throws PackageManager.NameNotFoundException{
        Object value = null;
        if (1 == type) {
            value = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } else if (2 == type) {
            value = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        }
        return value;
    }

    /**
     * Same lookup through PackageCacheManager with the matching flags and type; a RuntimeException
     * or an unknown type gives null.
     */
    public static Object queryPackageSafe(PackageManager pm , String pkgName , int type) {
        Object value = null;
        try {
            if (1 == type) {
                value = PackageCacheManager.loadPackageCache(pm, pkgName, null, PackageManager.GET_ACTIVITIES, 1);
            } else if (2 == type) {
                value = PackageCacheManager.loadPackageCache(pm, pkgName, null, PackageManager.GET_META_DATA, 2);
            }
        } catch (RuntimeException ignored){
        }

        return value;
    }

    /**
     * Receives a query result of this checker's type for some other package, possibly null; true
     * means that package is tied to this platform.
     */
    public abstract boolean matches(Object cas);
    /**
     * Tells DependenceManager how to treat a missing package: true, the default, removes the whole
     * checker; false drops only that package.
     */
    public boolean acceptsPackage(String name) {return true;}

    //facebook平台，对应的package还是有两个的
    public static class FacebookChecker extends PlatformChecker {

        /**
         * Two candidate packages; katana is required, while orca may be missing on its own and is
         * then dropped.
         */
        public FacebookChecker() {
            packageNames.add("com.facebook.katana");
            packageNames.add("com.facebook.orca");
        }

        @Override
        public boolean matches(Object cas) {
            final boolean r;
            if(cas instanceof  PackageInfo) {
                PackageInfo pkgInfo = (PackageInfo) cas;
                if(pkgInfo.activities != null)  {
                    ActivityInfo[] activities = pkgInfo.activities;
                    boolean temp = false;
                    for (ActivityInfo aInfo : activities) {
                        // Exact class-name match; null activities or a non-PackageInfo argument
                        // give false.
                        if (TextUtils.equals(aInfo.name, "com.facebook.FacebookActivity")) {
                            temp = true;
                            break;
                        }
                    }
                    r = temp;
                } else {
                    r = false;
                }
            } else {
                r = false;
            }
            return r;
        }

        @Override
        public boolean acceptsPackage(String name) {
            return !TextUtils.equals(name, "com.facebook.orca");
        }
    }

    public static class TwitterChecker extends PlatformChecker {

        public TwitterChecker() {
            super("com.twitter.android");
        }

        @Override
        public boolean matches(Object cas) {
            final boolean r;

            if(cas instanceof  PackageInfo) {
                PackageInfo pkgInfo = (PackageInfo) cas;
                if(pkgInfo.activities != null) {
                    ActivityInfo[] activities = pkgInfo.activities;
                    boolean temp = false;
                    for (ActivityInfo aInfo : activities) {
                        if (TextUtils.equals(aInfo.name, "com.twitter.sdk.android.core.identity.OAuthActivity")) {
                            temp = true;
                            break;
                        }
                    }
                    r = temp;
                } else {
                    r = false;
                }
            } else {
                r = false;
            }
            return r;
        }

    }

    public static class EvernoteChecker  extends PlatformChecker {

        public EvernoteChecker() {
            super("com.evernote");
        }

        @Override
        public boolean matches(Object cas) {
            final boolean r;

            if(cas instanceof  PackageInfo) {
                PackageInfo pkgInfo = (PackageInfo) cas;
                if(pkgInfo.activities != null) {
                    ActivityInfo[] activities = pkgInfo.activities;
                    boolean temp = false;
                    for (ActivityInfo aInfo : activities) {
                        if (TextUtils.equals(aInfo.name, "com.evernote.client.android.login.EvernoteLoginActivity")) {
                            temp = true;
                            break;
                        }
                    }
                    r = temp;
                } else {
                    r = false;
                }
            } else {
                r = false;
            }
            return r;
        }

    }

    public static class WeChatChecker extends PlatformChecker {

        public WeChatChecker() {
            super("com.tencent.mm");
        }

        @Override
        public boolean matches(Object cas) {
            final boolean r;
            if(cas instanceof  PackageInfo) {
                PackageInfo pkgInfo = (PackageInfo) cas;
                if(pkgInfo.activities != null) {
                    ActivityInfo[] activities = pkgInfo.activities;
                    boolean temp = false;
                    for (ActivityInfo aInfo : activities) {
                        // Suffix match, so any activity whose name ends in WXEntryActivity counts,
                        // whatever package declares it, e.g. a.b.wxapi.WXEntryActivity.
                        if (aInfo.name.endsWith("WXEntryActivity")) {
                            temp = true;
                            break;
                        }
                    }
                    r = temp;
                }else {
                    r = false;
                }
            } else {
                r = false;
            }
            return r;
        }
    }

    public static class GoogleChecker extends PlatformChecker {

        public GoogleChecker() {
            // Type 2, so packages are queried with GET_META_DATA for this checker and its match
            // reads metaData.
            type = 2;
            packageNames.addAll(SandboxRules.playStorePackages);
        }

        @Override
        public boolean matches(Object cas) {
            final boolean r;
            if(cas instanceof  ApplicationInfo) {
                ApplicationInfo applicationInfo = (ApplicationInfo) cas;
                // True only when the application metadata has the com.google.android.gms.version
                // key; its value is not checked.
                r = applicationInfo.metaData != null && applicationInfo.metaData.containsKey("com.google.android.gms.version");
            } else {
                r = false;
            }
            return r;
        }

        @Override
        public boolean acceptsPackage(String name) {
            // False for every name, so missing store packages are dropped one by one and the
            // checker goes only when none remain.
            return false;
        }
    }
}
