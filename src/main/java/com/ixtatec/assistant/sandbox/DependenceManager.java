/*
 * Finds, for each installed platform package, the other platform packages it depends on, and
 * caches that in SharedPreferences. The singleton's constructor runs resolveDependencies once: it
 * queries each PlatformChecker's packages, drops absent ones, and compares the installed set with
 * the stored PLATFORM_PKS list. If unchanged, it loads the stored per-package sets; otherwise it
 * cross-checks every pair of checkers, closes the graph in propagateDependencies, flattens it into
 * packageDependencies and saves it off the main thread.
 */
package com.ixtatec.assistant.sandbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixtatec.assistant.PackageQuery;
import com.ixtatec.assistant.SandboxLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 三方平台的关联性检查
 * 支持从sharedpreferences中获取包间关联性
 */

public class DependenceManager {

    //各三方平台对应的检查器
    private static List<PlatformChecker> checkers = new ArrayList<>();
    private static Set<String> matchedPackages =  new HashSet<>();
    private static Set<String> unusedPackages =  new HashSet<>();
    private static DependenceManager instance;

    static {
        checkers.add(new PlatformChecker.FacebookChecker());
        checkers.add(new PlatformChecker.TwitterChecker());
        checkers.add(new PlatformChecker.EvernoteChecker());
        checkers.add(new PlatformChecker.WeChatChecker());
        checkers.add(new PlatformChecker.GoogleChecker());
    }

    private Context context;

    private volatile boolean initialized = false;

    /**
     * Installed platform package mapped to the package names it depends on.
     */
    private ArrayMap<String ,HashSet<String>> packageDependencies;

    private SharedPreferences prefs;

    private PackageQuery packageHelper;

    private Handler handler;

    public static synchronized DependenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DependenceManager(context);
        }
        return instance;
    }

    private DependenceManager(Context context) {
        this.context = context;
        packageDependencies = new ArrayMap<>();
        prefs = context.getSharedPreferences("dependence_app", Context.MODE_PRIVATE);
        handler = new Handler(context.getMainLooper());
        packageHelper = new PackageQuery(context);
        packageHelper.getInstalledPackages(0);
        // Resolution failures are logged instead of thrown, leaving initialized false and
        // packageDependencies empty.
        try {
            resolveDependencies();
        } catch (PackageManagerDied died) {
            SandboxLog.logError("packagemanger died",died);
        }

    }

    /**
     * Drops other pending posts of itself, then writes the whole map on a new thread; the lock on
     * DependenceManager.class keeps two saves from interleaving their edits.
     */
    private Runnable savePrefsTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (DependenceManager.class) {
                        SharedPreferences.Editor edit = prefs.edit();
                        for (Map.Entry<String, HashSet<String>> entry : packageDependencies.entrySet()) {
                            edit.putStringSet(entry.getKey(), entry.getValue());
                        }
                        edit.commit();
                    }
                }
            }).start();
        }
    };

    private synchronized void resolveDependencies() throws PackageManagerDied {
        if (initialized) return;
        List<PlatformChecker> removed = new ArrayList<>();
        Set<String> installedPackages = new HashSet<>();
        //第一次resolve，较为特殊，需要完全为所有的checker，建立可行的缓存，如果需要对每一个package进行操作
        for (PlatformChecker checker : checkers) {
            Set<String> notFoundPkgs = new HashSet<>();
            for (String packageName : checker.packageNames) {
                String installedPackage = packageName;
                Object obj = null;
                try {
                    obj = PlatformChecker.queryPackage(packageHelper, packageName,
                            checker.type);
                    installedPackages.add(installedPackage);
                }catch (PackageManager.NameNotFoundException e) {
                    // acceptsPackage decides what a missing package means: false drops only that
                    // package, true drops the whole checker and skips its remaining packages; a
                    // missing com.facebook.orca goes alone, a missing com.facebook.katana removes
                    // FacebookChecker.
                    if (!checker.acceptsPackage(installedPackage)) {
                        notFoundPkgs.add(packageName);
                    } else {
                        removed.add(checker);
                        break;
                    }
                }catch (RuntimeException ignored) {
                    installedPackages.add(installedPackage);
                    obj = PlatformChecker.queryPackageSafe(packageHelper, packageName,
                            checker.type);
                    if(obj == null) {
                        throw new PackageManagerDied("packageManagerdie  type=" + checker.type + "  " + packageName, ignored);
                    }
                }
                // Caches by package, then by query type, so the cross-check can reuse the result
                // for checkers of the same type.
                if (obj != null) {
                    SparseArray<Object> cacheMap = new SparseArray<>();
                    cacheMap.put(checker.type, obj);
                    checker.resolvedCache.put(packageName, cacheMap);
                }
            }

            // A checker left with no packages is removed too, as GoogleChecker is when none of its
            // store packages is installed.
            if (!removed.contains(checker) && notFoundPkgs.size() > 0) {
                checker.packageNames.removeAll(notFoundPkgs);
                if (checker.packageNames.size() == 0) {
                    removed.add(checker);
                }
            }
        }
        checkers.removeAll(removed);
        matchedPackages.addAll(installedPackages);
        final Set<String> old_platforms = new HashSet<>();
        // The stored list is names each followed by a semicolon, e.g. "a;b;"; empty pieces from
        // splitting are skipped.
        String oldPlatforms = prefs.getString("PLATFORM_PKS", "");
        if(!TextUtils.isEmpty(oldPlatforms)) {
            for (String p : oldPlatforms.split(";")) {
                if(!TextUtils.isEmpty(p)) old_platforms.add(p);
            }
        }
        // Rebuild when the sizes differ or any installed package is absent from the stored list.
        // Example: stored "a;b;" with {a,b,c} installed gives 3 != 2.
        boolean deleted = installedPackages.size() != old_platforms.size();
        if(!deleted) {
            for (String pkg : installedPackages) {
                if(!old_platforms.contains(pkg)) {
                    deleted = true;
                    break;
                }
            }
        }
        // An unchanged list still forces a rebuild when any installed package has no stored set.
        boolean isNeedReset = deleted;
        //如果有differents或者不等相等，则需要重新读取
        if(!deleted) {
            for(String pkg : installedPackages) {
                HashSet<String> dependentPackages = new HashSet<>();
                if(prefs.contains(pkg)) {
                    // Copied because the set SharedPreferences returns must not be modified.
                    Set<String> stringSet = prefs.getStringSet(pkg, new HashSet<String>());
                    dependentPackages.addAll(stringSet);
                    packageDependencies.put(pkg, dependentPackages);
                } else {
                    isNeedReset = true;
                    break;
                }
            }
        }

        // The stored sets are already in packageDependencies, so the cross-check caches are
        // released and resolution ends here.
        if (!isNeedReset) {
            //需要的车把信息，在当前的这些包中都没有变化，直接处理退出即可
            //可以释放掉checker这些对象了
            for (PlatformChecker checker : checkers) {
                checker.dependents = null;
                checker.resolvedCache = null;
            }
            initialized = true;
            return;
        }
        // Clears every stored key, including sets for packages no longer installed, before the new
        // list is written.
        prefs.edit().clear().commit();
        StringBuilder installedPkgs = new StringBuilder();
        for(String pkg : installedPackages) {
            installedPkgs.append(pkg).append(";");
        }
        packageDependencies.clear();
        prefs.edit().putString("PLATFORM_PKS", installedPkgs.toString()).commit();
        //如果不处于之前没有被缓存到的状态，则需要将引用方向等内容重新处理
        for (PlatformChecker checker : checkers) {
            for (PlatformChecker other : checkers) {
                if (checker == other) {
                    continue;
                }

                Set<String> keySet = checker.resolvedCache.keySet();
                for (String src : keySet) {
                    final SparseArray<Object> objSparseArray = checker.resolvedCache.get(src);
                    if(objSparseArray == null) continue;

                    Object obj = null;
                    // A missing package caches null, so it is not queried again and matches
                    // receives null, which every checker shown rejects.
                    if(objSparseArray.indexOfKey(other.type) >= 0) {
                        obj = objSparseArray.get(other.type);
                    } else {
                        try {
                            obj = PlatformChecker.queryPackage(packageHelper, src, other.type);
                        }catch (PackageManager.NameNotFoundException e) {
                        } catch (RuntimeException ignored) {
                            obj = PlatformChecker.queryPackageSafe(packageHelper, src, other.type);
                            if(obj == null) {
                                throw new PackageManagerDied("packageManagerdie  type=" + checker.type + "  " + src, ignored);
                            }
                        }
                        objSparseArray.put(other.type, obj);
                    }
                    // One matching package suffices, so the scan over checker's packages stops
                    // here.
                    boolean matched = other.matches(obj);
                    if (matched) {
                        checker.dependents.add(other);
                        break;
                    }
                }
            }
        }
        for (PlatformChecker checker : checkers) {
            if(checker.dependents.size() != 0) {
                propagateDependencies(checker, checker.dependents);
            }
        }
        // Flattens the graph: each checker inherits every package of its dependents, minus its own
        // names, then drops its resolution state.
        for (PlatformChecker c : checkers) {
            for (PlatformChecker dep : c.dependents) {
                c.inheritedPackages.addAll(dep.packageNames);
            }
            c.inheritedPackages.removeAll(c.packageNames);
            c.dependents = null;
            //可以废除掉这些辅助的缓存字段了
            c.resolvedCache = null;
            for (String pkg : c.packageNames) {
                HashSet<String> dependentPkg;
                // With several own packages each gets its siblings plus the inherited ones, e.g.
                // katana and orca with a WeChat dependent map katana to {orca, com.tencent.mm}.
                if (c.packageNames.size() > 1) {
                    dependentPkg = new HashSet<>();
                    for (String p : c.packageNames) {
                        if (!TextUtils.equals(pkg, p)) {
                            dependentPkg.add(p);
                        }
                    }
                    dependentPkg.addAll(c.inheritedPackages);
                    packageDependencies.put(pkg, dependentPkg);
                } else {
                    // A single package shares the checker's inheritedPackages set rather than a
                    // copy.
                    packageDependencies.put(pkg, c.inheritedPackages);
                }
            }
        }
        handler.post(savePrefsTask);
        initialized = true;
    }

    /**
     * Adds to c.dependents every checker some member of dependents depends on, then recurses on
     * just the newly added ones; rest excludes c and those already found, so recursion ends once a
     * step adds nothing. If A depends on B and B on C, the call for A with {B} adds C, then
     * recurses with {C}.
     */
    private void propagateDependencies(PlatformChecker c, Set<PlatformChecker> dependents) {
        List<PlatformChecker> rest = new LinkedList<>(checkers);
        rest.removeAll(c.dependents);
        rest.remove(c);
        Set<PlatformChecker> set = new HashSet<>();
        for (PlatformChecker r : rest) {
            for (PlatformChecker dep : dependents) {
                if (dep.dependents.contains(r)) {
                    set.add(r);
                    c.dependents.add(r);
                    break;
                }
            }
        }
        if (set.size() > 0) {
            propagateDependencies(c, set);
        }
    }
}
