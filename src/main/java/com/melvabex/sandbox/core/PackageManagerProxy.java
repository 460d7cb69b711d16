/*
 * Client-side proxy for a sandboxed package manager. It forwards package, component, permission
 * and install queries to a remote AltPackageManager service, tagging most calls with the current
 * virtual user id. It then rewrites the returned ApplicationInfo, PackageInfo, ComponentInfo and
 * ResolveInfo objects so that uids, data dirs, source and library paths and enabled flags point
 * into the sandbox. A local map of AltPackage records decides which results get rewritten and
 * which single-item lookups reach the service at all; a version number tells whether that map must
 * be refreshed. Static helpers build the on-disk paths under the host's data directory, choosing
 * locale-formatted or English digits per user. init must run before getInstance returns anything
 * but null.
 */
package com.melvabex.sandbox.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.r.android.content.pm.ApplicationInfoL;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;
import com.melvabex.sandbox.service.AltDexOverride;
import com.melvabex.sandbox.service.AltPackage;
import com.melvabex.sandbox.service.AltPackageManager;
import com.melvabex.sandbox.service.AltParceledListSlice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PackageManagerProxy {
    /**
     * Set once by init and null until then.
     */
    private static PackageManagerProxy instance;
    private AltPackageManager service;
    /**
     * Cache of sandboxed packages keyed by package name. It is only read or replaced while holding
     * this object's lock, and only refreshPackageCache repopulates it.
     */
    private Map<String, AltPackage> packages;
    /**
     * Version of the package list last pulled from the service. It starts at 0 and is sent back on
     * each sync so the service can tell whether this cache is stale.
     */
    private int cacheVersion;
    /**
     * Process-wide policy consulted by the static fix methods; setCapabilities replaces it for
     * every later call.
     */
    private static AltCapabilities capabilities = AltCapabilities.DEFAULT;

    private PackageManagerProxy(AltPackageManager service) {
        this.service = service;
        packages = new HashMap<>();
    }

    /**
     * Returns null until init has run.
     */
    public static PackageManagerProxy getInstance() {
        return instance;
    }

    public static String getPackageDataPath(int vuid, String packageName) {
        return getPackageDataPathForMode(vuid, packageName, true);
    }

    /**
     * Builds the per-user package data path /data/data/<host>/<data dir>/<vuid>/<package>, ending
     * in a slash when makeFile is true. The vuid digits use the default locale only if
     * isUserDataDirReady finds that directory already present; otherwise English digits are used,
     * so vuid 3 becomes "3".
     */
    public static String getPackageDataPathForMode(int vuid, String packageName, boolean makeFile) {
        return makeFile ?
                isUserDataDirReady(vuid) ? String.format("/data/data/%s/%s/%d/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName) :
                        String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName) :
                isUserDataDirReady(vuid) ? String.format("/data/data/%s/%s/%d/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName) :
                        String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName);
    }

    /**
     * With makeFile true the result is <user dir>/<fileName>/<packageName>. With false,
     * packageName is ignored and the path ends at fileName.
     */
    public static String getSandboxFilePath(String fileName, int vuid, boolean makeFile, String packageName) {
        return makeFile ? String.format("/data/data/%s/%s/%d/%s/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, fileName, packageName) :
                String.format("/data/data/%s/%s/%d/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, fileName);
    }

    /**
     * Native library dir rooted under the core package rather than the host:
     * /data/data/<core>/<data dir>/lib-<package>/<libDirName>.
     */
    public static String getLibraryPath(String libDirName, String packageName, boolean makeFile) {
        return makeFile ? String.format("/data/data/%s/%s/lib-%s/%s/", SandboxClient.getCorePackage(), SandboxConfig.DATA_DIR_NAME, packageName, libDirName) :
                String.format("/data/data/%s/%s/lib-%s/%s", SandboxClient.getCorePackage(), SandboxConfig.DATA_DIR_NAME, packageName, libDirName);
    }

    /**
     * For example, package com.x gives /data/data/<core>/<data dir>/lib/com.x, plus a trailing
     * slash when makeFile is true. fixApplicationInfo uses the slashed form for packages with
     * customLibraries.
     */
    public static String getLibDirPath(String packageName, boolean makeFile) {
        return makeFile ? String.format("/data/data/%s/%s/%s/%s/", SandboxClient.getCorePackage(), SandboxConfig.DATA_DIR_NAME, "lib", packageName) :
                String.format("/data/data/%s/%s/%s/%s", SandboxClient.getCorePackage(), SandboxConfig.DATA_DIR_NAME, "lib", packageName);
    }

    /**
     * With makeFile true, file is appended after the package dir; with false, file is ignored.
     */
    public static String getAppDirPath(String packageName, boolean makeFile, String file) {
        return makeFile ? String.format("/data/data/%s/%s/%s/%s/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "app", packageName, file) :
                String.format("/data/data/%s/%s/%s/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "app", packageName);
    }

    /**
     * isTemp chooses the install staging root. For com.x, isTemp true yields
     * /data/data/<host>/<data dir>/app/.installtmp/com.x and false yields .../app/com.x; makeFile
     * only adds a trailing slash.
     */
    public static String getPackageDirPath(String packageName, boolean makeFile, boolean isTemp) {
        return makeFile ? String.format("%s/%s/", getAppRootPath(false, isTemp), packageName) :
                String.format("%s/%s", getAppRootPath(false, isTemp), packageName);
    }

    public static String getRootDataPath(boolean makeFile) {
        return getAppRootPath(makeFile, false);
    }

    /**
     * Per-user dir inside the session directory; for example, userId 2 gives .../.session_dir/2.
     */
    public static String getUserDirPath(boolean makeFile, int userId) {
        return makeFile ? String.format("%s/%d/", getSessionDirPath(false), userId) :
                String.format("%s/%d", getSessionDirPath(false), userId);
    }

    /**
     * The second flag appends "/.installtmp" to the app root; the first flag only adds a trailing
     * slash.
     */
    public static String getAppRootPath(boolean makeFile, boolean isEmpty) {
        return makeFile ? String.format("/data/data/%s/%s/%s%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "app", isEmpty ? "/.installtmp" : "") :
                String.format("/data/data/%s/%s/%s%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "app", isEmpty ? "/.installtmp" : "");
    }

    /**
     * Rewrites info in place. uid becomes the host process uid when capabilities allow it for this
     * package, and 99999 otherwise, and the app is forced enabled. Unless capabilities keep the
     * original dir, dataDir moves to the unslashed per-user sandbox path. For a plugin,
     * fixApplicationPaths runs after the customLibraries step, so its lib path is the
     * nativeLibraryDir that remains.
     */
    public static void fixApplicationInfo(int vuid, ApplicationInfo info, AltPackage pkg) {
        if (getCapabilities().useHostUid(info.packageName)) {
            info.uid = android.os.Process.myUid();
        } else {
            info.uid = 99999;
        }
        info.enabled = true;
        if (!getCapabilities().keepOriginalDataDir()) {
            info.dataDir = getPackageDataPathForMode(vuid, info.packageName, false);
        }
        if (pkg != null) {
            if (pkg.customLibraries) {
                info.nativeLibraryDir = getLibDirPath(info.packageName, true);
            }
            if (pkg.isPlugin) {
                fixApplicationPaths(info);
            }
        }
    }

    /**
     * Applies the same uid, enabled and dataDir rewrite to info.applicationInfo, which must be
     * non-null. Plugin packages then also get the path rewrite through fixApplicationInfo. Each
     * non-null component array is fixed afterwards; with a null pkg that step changes nothing.
     */
    public static void fixPackageInfo(int vuid, PackageInfo info, AltPackage pkg) {
        if (getCapabilities().useHostUid(info.packageName)) {
            info.applicationInfo.uid = android.os.Process.myUid();
        } else {
            info.applicationInfo.uid = 99999;
        }
        info.applicationInfo.enabled = true;
        if (!getCapabilities().keepOriginalDataDir()) {
            info.applicationInfo.dataDir = getPackageDataPathForMode(vuid, info.packageName, false);
        }
        if (pkg != null && pkg.isPlugin) {
            fixApplicationInfo(vuid, info.applicationInfo, pkg);
        }
        // Instrumentation entries are dropped from every package passed through here.
        info.instrumentation = null;
        if (info.activities != null) {
            fixComponentInfos(vuid, pkg, info.activities);
        }
        if (info.receivers != null) {
            fixComponentInfos(vuid, pkg, info.receivers);
        }
        if (info.services != null) {
            fixComponentInfos(vuid, pkg, info.services);
        }
        if (info.providers != null) {
            fixComponentInfos(vuid, pkg, info.providers);
        }
    }

    /**
     * With a null pkg the component is left untouched. Otherwise enabled follows componentStatus
     * when it has an entry for the class name, else it is true unless the name is in
     * disableStaticComponents. For example, no status entry plus a static-disabled listing gives
     * false. The component's own applicationInfo is rewritten too.
     */
    public static void fixComponentInfo(int vuid, AltPackage pkg, ComponentInfo info) {
        if (pkg != null) {
            // An explicit component state wins over the statically disabled list
            Boolean enabled = pkg.componentStatus.get(info.name);
            info.enabled = enabled != null ? enabled : !pkg.disableStaticComponents.contains(info.name);
            fixApplicationInfo(vuid, info.applicationInfo, pkg);
        }
    }

    /**
     * infos must be non-null; fixPackageInfo checks each array before calling.
     */
    public static void fixComponentInfos(int vuid, AltPackage pkg, ComponentInfo... infos) {
        for (ComponentInfo info : infos) {
            fixComponentInfo(vuid, pkg, info);
        }
    }

    /**
     * For an activity alias (targetActivity set), swaps in the target activity's info from the
     * given context's PackageManager. Only if the intent was explicit is its component pointed at
     * the target. If the target is not found, the trace is printed and both info and intent keep
     * their earlier values.
     */
    public static void resolveTargetActivity(Context context, Intent intent, ResolveInfo info) {
        if (info.activityInfo.targetActivity != null) {
            ComponentName component;
            try {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.targetActivity);
                info.activityInfo = context.getPackageManager().getActivityInfo(component, 0);
                if (intent.getComponent() != null) {
                    intent.setComponent(component);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points the source and split paths at the sandbox copy /data/data/<host>/<data
     * dir>/app/<package>/base-1.apk. It also sets nativeLibraryDir to .../app/<package>/lib/ with
     * a trailing slash.
     */
    public static void fixApplicationPaths(ApplicationInfo info) {
        if (NativeUtils.isHooked() && TextUtils.equals(info.packageName, SandboxClient.getInitPackage()) && !"com.mock".equals(info.packageName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                info.publicSourceDir = String.format("/data/app/%s-1/base.apk", info.packageName);
            } else {
                info.publicSourceDir = String.format("/data/app/%s-1.apk", info.packageName);
            }
        } else {
            info.publicSourceDir = getPackageApkPath(info.packageName);
        }
        // publicSourceDir and then sourceDir end up as the base-1.apk path from getSourceDir.
        info.publicSourceDir = getSourceDir(info.packageName);
        info.sourceDir = info.publicSourceDir;
        // On Lollipop and later, the scan and split path fields are set through the
        // ApplicationInfoL field accessors so they agree with sourceDir; each split array holds
        // only the base apk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ApplicationInfoL.scanSourceDir.set(info, info.sourceDir);
            ApplicationInfoL.scanPublicSourceDir.set(info, info.sourceDir);
            ApplicationInfoL.splitPublicSourceDirs.set(info, new String[]{info.sourceDir});
            ApplicationInfoL.splitSourceDirs.set(info, new String[]{info.sourceDir});
            // An empty or null processName falls back to the package name, and only on Lollipop
            // and later.
            if (TextUtils.isEmpty(info.processName)) {
                info.processName = info.packageName;
            }
        }
        info.nativeLibraryDir = getLibPath(info.packageName, true);
    }

    public static void setCapabilities(AltCapabilities altCapabilities) {
        capabilities = altCapabilities;
    }

    /**
     * Only the first call creates the instance; later calls, even with a different service, are
     * ignored.
     */
    public static void init(AltPackageManager service) {
        if (instance == null) {
            instance = new PackageManagerProxy(service);
        }
    }

    public static AltCapabilities getCapabilities() {
        return capabilities;
    }

    /**
     * External-storage package dir ending in a slash, built on getExternalUserDir.
     */
    public static String getExternalPackageDir(int vuid, String packageName) {
        return String.format("%s%s/", getExternalUserDir(vuid), packageName);
    }

    /**
     * Same layout and digit rule as getPackageDataPathForMode, but rooted at /data/user_de/0, the
     * device-protected storage of user 0.
     */
    public static String getDeviceProtectedPackageDataPath(int vuid, String packageName, boolean makeFile) {
        return makeFile ? isUserDataDirReady(vuid) ? String.format("/data/user_de/0/%s/%s/%d/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName) :
                String.format(Locale.ENGLISH, "/data/user_de/0/%s/%s/%d/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName) :
                isUserDataDirReady(vuid) ? String.format("/data/user_de/0/%s/%s/%d/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName) :
                        String.format(Locale.ENGLISH, "/data/user_de/0/%s/%s/%d/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, packageName);
    }

    public static String getPackageBasePath(String packageName, boolean isEmpty) {
        return getPackageDirPath(packageName, isEmpty, false);
    }

    /**
     * Returns <app root>/<package>/.signatrue, placed under .installtmp when installTmp is true;
     * makeFile adds a trailing slash.
     */
    public static String getSignaturePath(String packageName, boolean makeFile, boolean installTmp) {
        return makeFile ?
                String.format("%s/%s/", getPackageDirPath(packageName, false, installTmp), ".signatrue") :
                String.format("%s/%s", getPackageDirPath(packageName, false, installTmp), ".signatrue");
    }

    /**
     * Root of the session dirs; the flag only adds a trailing slash.
     */
    public static String getSessionDirPath(boolean isEmpty) {
        return isEmpty ? String.format("/data/data/%s/%s/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, ".session_dir") : String.format("/data/data/%s/%s/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, ".session_dir");
    }

    public static String getAppPathWithInstallTmp(boolean z, boolean installTmp) {
        return z ? String.format("/data/data/%s/%s/%s%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "app", installTmp ? "/.installtmp" : "") :
                String.format("/data/data/%s/%s/%s%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "app", installTmp ? "/.installtmp" : "");
    }

    /**
     * Per-user root with a trailing slash, using the same locale-digit rule as
     * getPackageDataPathForMode.
     */
    public static String getUserDataDir(int vuid) {
        return isUserDataDirReady(vuid) ? String.format("/data/data/%s/%s/%d/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid) :
                String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid);
    }

    public static String getUserPackagePath(int vuid, String packageName) {
        return getDeviceProtectedPackageDataPath(vuid, packageName, true);
    }

    public static String getLibraryDir(String libDirName, String packageName) {
        return getLibraryPath(libDirName, packageName, false);
    }

    /**
     * makeFile is passed on as the install-temp flag. For example, com.x with true gives
     * .../app/.installtmp/com.x/base-1.apk, and with false gives .../app/com.x/base-1.apk.
     */
    public static String getBaseApkPath(String apkName, boolean makeFile) {
        return String.format("%s/%s", getPackageDirPath(apkName, false, makeFile), "base-1.apk");
    }

    /**
     * The lib folder inside the installed or staged package dir.
     */
    public static String getLibDirPathForPackage(String packageName, boolean makeFile, boolean installTmp) {
        return makeFile ?
                String.format("%s/%s/", getPackageDirPath(packageName, false, installTmp), "lib") :
                String.format("%s/%s", getPackageDirPath(packageName, false, installTmp), "lib");
    }

    /**
     * Same shape as getAppRootPath, but under SandboxConfig.SANDBOX64_PACKAGE instead of the host
     * package.
     */
    public static String getGuestAppPath(boolean makeFile, boolean installTmp) {
        return makeFile ?
                String.format("/data/data/%s/%s/%s%s/", SandboxConfig.SANDBOX64_PACKAGE, SandboxConfig.DATA_DIR_NAME, "app", installTmp ? "/.installtmp" : "") :
                String.format("/data/data/%s/%s/%s%s", SandboxConfig.SANDBOX64_PACKAGE, SandboxConfig.DATA_DIR_NAME, "app", installTmp ? "/.installtmp" : "");
    }

    /**
     * External storage counterpart of getUserDataDir, placed under Android/data/<host>.
     */
    public static String getExternalUserDir(int vuid) {
        return isUserDataDirReady(vuid) ? String.format("%s/Android/data/%s/%s/%d/", Environment.getExternalStorageDirectory(), SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid) :
                String.format(Locale.ENGLISH, "%s/Android/data/%s/%s/%d/", Environment.getExternalStorageDirectory(), SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid);
    }

    /**
     * Delegates to getSignaturePath outside the install-temp area.
     */
    public static String getDeviceProtectedPath(String packageName, boolean makeFile) {
        return getSignaturePath(packageName, makeFile, false);
    }

    /**
     * Built on getAppPathWithInstallTmp, so it resolves inside the internal app tree, the same
     * place as getPackageDirPath.
     */
    public static String getExternalPackageDirPath(String packageName, boolean makeFile, boolean isempty) {
        return makeFile ? String.format("%s/%s/", getAppPathWithInstallTmp(false, isempty), packageName) : String.format("%s/%s", getAppPathWithInstallTmp(false, isempty), packageName);
    }

    /**
     * Creates the data root with any missing parents. The mkdirs result is not checked, so callers
     * get the File whether or not the directory exists.
     */
    public static File ensureDataDir() {
        String dataDir = String.format("/data/data/%s/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME);
        File dataDirFile = new File(dataDir);
        dataDirFile.mkdirs();
        return dataDirFile;
    }

    /**
     * Same as getExternalUserDir without the Android/data/<host> segment.
     */
    public static String getExternalUserDirSimple(int vuid) {
        return isUserDataDirReady(vuid) ? String.format("%s/%s/%d/", Environment.getExternalStorageDirectory(), SandboxConfig.DATA_DIR_NAME, vuid) :
                String.format(Locale.ENGLISH, "%s/%s/%d/", Environment.getExternalStorageDirectory(), SandboxConfig.DATA_DIR_NAME, vuid);
    }

    public static String getLibPath(String packageName, boolean makeFile) {
        return getLibDirPathForPackage(packageName, makeFile, false);
    }

    /**
     * Package dir in the SANDBOX64_PACKAGE app tree, optionally under .installtmp.
     */
    public static String getPackagePath(String packageName, boolean makeFile, boolean installTmp) {
        return makeFile ?
                String.format("%s/%s/", getGuestAppPath(false, installTmp), packageName) :
                String.format("%s/%s", getGuestAppPath(false, installTmp), packageName);
    }

    public static String getTempDirPath() {
        return String.format("/data/data/%s/%s/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, ".sandbox_tmp");
    }

    /**
     * Settings file for one virtual user, using the same locale-digit rule as the other per-user
     * paths.
     */
    public static String getSettingsPath(int vuid) {
        return isUserDataDirReady(vuid) ? String.format("/data/data/%s/%s/%d/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, ".dasettings") :
                String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/%s", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid, ".dasettings");
    }

    /**
     * The second argument is the install-temp flag passed to getExternalPackageDirPath.
     */
    public static String getBaseApkPathInExternal(String packageName, boolean makeFile) {
        return String.format("%s/%s", getExternalPackageDirPath(packageName, false, makeFile), "base-1.apk");
    }

    public static String getExternalTempDirPath() {
        return String.format("%s/Android/data/%s/%s/%s/", Environment.getExternalStorageDirectory(), SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, ".sandbox_tmp");
    }

    public static String getExternalPackagePath(String packageName, boolean makeFile) {
        return getPackagePath(packageName, makeFile, false);
    }

    // True when the default-locale user path differs from the English one and already exists
    public static boolean isUserDataDirReady(int vuid) {
        // The default-locale form differs from the English one only when the locale prints
        // non-ASCII digits. For an ASCII-digit locale this returns false, and every per-user path
        // uses English digits.
        String dynamicPath = String.format("/data/data/%s/%s/%d/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid);
        return !TextUtils.equals(dynamicPath, String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, vuid)) && new File(dynamicPath).exists();
    }

    public static String getDeviceProtectedTempPath() {
        return String.format("/data/user_de/0/%s/%s/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, ".sandbox_tmp");
    }

    // Reloads the package map from the service when its version has changed
    private int refreshPackageCache() {
        // Callers always hold this object's lock, which this method needs because it mutates
        // packages.
        int localCacheVersion = this.cacheVersion;
        try {
            AltParceledListSlice<AltPackage> list = new AltParceledListSlice<>(new ArrayList());
            // The service receives the version this cache holds and may fill list. A returned
            // version equal to the old one means nothing changed, and list is ignored.
            localCacheVersion = this.service.syncPackages(SandboxClient.getVuid(), this.cacheVersion, list);
            if (localCacheVersion != this.cacheVersion) {
                this.cacheVersion = localCacheVersion;
                // The map is rebuilt from scratch so that packages the service no longer reports
                // disappear.
                this.packages.clear();
                for (AltPackage pkg : list.getList()) {
                    this.packages.put(pkg.packageName, pkg);
                }
            }
        } catch (RemoteException e) {
            // On a remote failure the old version is returned and the cache keeps its previous
            // contents.
            e.printStackTrace();
        }
        return localCacheVersion;
    }

    /**
     * Resolves fileName inside the data root, creating that root first.
     */
    public static File getSandboxFile(String fileName) {
        return new File(ensureDataDir(), fileName);
    }

    public static String getPackageLibDir(String packageName) {
        return String.format("/data/data/%s/%s/%s/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "lib", packageName);
    }

    /**
     * Per-package dex directory under the host data root, with a trailing slash.
     */
    public static String getDexPath(String packageName) {
        return String.format("/data/data/%s/%s/%s/%s/", SandboxClient.getHostPackage(), SandboxConfig.DATA_DIR_NAME, "dex", packageName);
    }

    /**
     * Returns /data/data/<host>/<data dir>/app/<package>/base-1.apk; fixApplicationPaths uses it
     * for sourceDir.
     */
    public static String getSourceDir(String packageName) {
        return getBaseApkPath(packageName, false);
    }

    /**
     * Resolves to the same base-1.apk path as getSourceDir, through getExternalPackageDirPath.
     */
    public static String getPackageApkPath(String packageName) {
        return getBaseApkPathInExternal(packageName, false);
    }

    public static String getApkFilePath(String packageName) {
        return getBaseApkPathInExternal(packageName, false);
    }

    /**
     * Refreshes the cache first so a package installed since the last call is seen. Unknown
     * packages count as non-plugin.
     */
    private boolean isPluginPackage(String packageName) {
        synchronized (this) {
            this.cacheVersion = refreshPackageCache();
            AltPackage pkg = this.packages.get(packageName);
            return pkg != null && pkg.isPlugin;
        }
    }

    /**
     * Maps the stored state onto PackageManager's component states: 1 when explicitly enabled, 2
     * when explicitly disabled, and 0 (default) when the package is unknown or has no entry for
     * the class. Unlike fixComponentInfo, it ignores disableStaticComponents.
     */
    public int getComponentEnabledState(ComponentName component) {
        synchronized (this) {
            this.cacheVersion = refreshPackageCache();
            AltPackage pkg = this.packages.get(component.getPackageName());
            if (pkg == null) {
                return 0;
            } else {
                Boolean enabled = pkg.componentStatus.get(component.getClassName());
                if (enabled != null) {
                    return enabled ? 1 : 2;
                } else {
                    return 0;
                }
            }
        }
    }

    public int checkPermission(String str1, String str2) {
        try {
            return this.service.checkPermission(SandboxClient.getVuid(), str1, str2);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure is reported as a denied permission.
            return PackageManager.PERMISSION_DENIED;
        }
    }

    public IntentFilter resolveIntentFilter(IntentFilter intentFilter) {
        try {
            return this.service.resolveIntentFilter(SandboxClient.getVuid(), intentFilter);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only plugin packages reach the service; for others, or on remote failure, null is returned.
     * A found result is rewritten through fixComponentInfoArray, which syncs the cache again.
     */
    public ActivityInfo getActivityInfo(ComponentName componentName, int i) {
        ActivityInfo activityInfo = null;
        if (isPluginPackage(componentName.getPackageName())) {
            try {
                activityInfo = this.service.getActivityInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), componentName, i);
                if (activityInfo != null) {
                    fixComponentInfoArray(new ComponentInfo[]{activityInfo});
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
        return activityInfo;
    }

    /**
     * Uses the same plugin gate as getActivityInfo; a found result has its application and
     * components rewritten.
     */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        PackageInfo packageInfo = null;
        if (isPluginPackage(packageName)) {
            try {
                packageInfo = this.service.getPackageInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), packageName, flags);
                if (packageInfo != null) {
                    fixPackageInfoArray(new PackageInfo[]{packageInfo});
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
        return packageInfo;
    }

    /**
     * Returns the cached record object itself, or null for an unknown package.
     */
    public AltPackage getAltPackage(String packageName) {
        synchronized (this) {
            this.cacheVersion = refreshPackageCache();
            return this.packages.get(packageName);
        }
    }

    /**
     * Returns null on remote failure. Otherwise each entry whose package is in the cache is
     * rewritten in place before the list is returned.
     */
    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> packageInfoList = null;
        try {
            packageInfoList = this.service.getInstalledPackages(SandboxClient.getVuid(), SandboxClient.getInstance(), flags);
            fixPackageInfoList(packageInfoList);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        return packageInfoList;
    }

    /**
     * Each ResolveInfo passes through fixResolveInfos; the result is null when the service call
     * fails.
     */
    public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> resolveInfoList = null;
        try {
            resolveInfoList = this.service.queryIntentActivities(SandboxClient.getVuid(), SandboxClient.getInstance(), intent, resolvedType, flags);
            fixResolveInfos(resolveInfoList);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        return resolveInfoList;
    }

    /**
     * Unlike getInstalledPackages, these results are returned without a fix step.
     */
    public List<PackageInfo> getPackageInfos(String[] packageNames, int flags) {
        List<PackageInfo> packageInfoList = null;
        try {
            packageInfoList = this.service.getPackageInfos(SandboxClient.getVuid(), SandboxClient.getInstance(), packageNames, flags);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
        return packageInfoList;
    }

    public void setComponentEnabledSetting(ComponentName componentName, int state, int flags) {
        try {
            this.service.setComponentEnabledSetting(SandboxClient.getVuid(), componentName, state, flags);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Stamps the caller's virtual user into the request before sending it.
     */
    public void installPackage(PackageInstallInfo packageInstallInfo) {
        try {
            packageInstallInfo.vuid = SandboxClient.getVuid();
            this.service.installPackage(packageInstallInfo);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    public void deletePackage(String packageName, IPackageDeleteObserver iPackageDeleteObserver, IPackageDeleteObserver2 iPackageDeleteObserver2) {
        try {
            this.service.deletePackage(SandboxClient.getVuid(), packageName, iPackageDeleteObserver, iPackageDeleteObserver2);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    public void getPackageSizeInfo(String packageName, IPackageStatsObserver iPackageStatsObserver) {
        try {
            this.service.getPackageSizeInfo(SandboxClient.getVuid(), packageName, iPackageStatsObserver);
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    /**
     * Fixes the activity, provider and service entries of each ResolveInfo against the cached
     * record of that entry's own package. A component from an unknown package gets a null record
     * and is left unchanged. providerInfo is read only on KitKat and later, where ResolveInfo has
     * that field.
     */
    public void fixResolveInfos(Collection<ResolveInfo> collection) {
        if (collection != null) {
            synchronized (this) {
                this.cacheVersion = refreshPackageCache();
                for (ResolveInfo resolveInfo : collection) {
                    AltPackage altPackage;
                    if (resolveInfo.activityInfo != null) {
                        altPackage = this.packages.get(resolveInfo.activityInfo.packageName);
                        fixComponentInfo(SandboxClient.getVuid(), altPackage, resolveInfo.activityInfo);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && resolveInfo.providerInfo != null) {
                        altPackage = this.packages.get(resolveInfo.providerInfo.packageName);
                        fixComponentInfo(SandboxClient.getVuid(), altPackage, resolveInfo.providerInfo);
                    }
                    if (resolveInfo.serviceInfo != null) {
                        altPackage = this.packages.get(resolveInfo.serviceInfo.packageName);
                        fixComponentInfo(SandboxClient.getVuid(), altPackage, resolveInfo.serviceInfo);
                    }
                }
            }
        }
    }

    /**
     * A null array does nothing, and packages missing from the cache are skipped.
     */
    public void fixApplicationInfos(ApplicationInfo... applicationInfos) {
        if (applicationInfos != null) {
            synchronized (this) {
                this.cacheVersion = refreshPackageCache();
                for (ApplicationInfo applicationInfo : applicationInfos) {
                    AltPackage altPackage = this.packages.get(applicationInfo.packageName);
                    if (altPackage != null) {
                        fixApplicationInfo(SandboxClient.getVuid(), applicationInfo, altPackage);
                    }
                }
            }
        }
    }

    /**
     * Entries from packages missing from the cache are skipped, so a component can be passed here
     * without checking first.
     */
    public void fixComponentInfoArray(ComponentInfo... componentInfos) {
        if (componentInfos != null) {
            synchronized (this) {
                this.cacheVersion = refreshPackageCache();
                for (ComponentInfo componentInfo : componentInfos) {
                    AltPackage altPackage = this.packages.get(componentInfo.packageName);
                    if (altPackage != null) {
                        fixComponentInfo(SandboxClient.getVuid(), altPackage, componentInfo);
                    }
                }
            }
        }
    }

    /**
     * Only packages present in the cache are rewritten; the rest are returned as the service sent
     * them.
     */
    public void fixPackageInfoArray(PackageInfo... packageInfos) {
        if (packageInfos != null) {
            synchronized (this) {
                this.cacheVersion = refreshPackageCache();
                for (PackageInfo packageInfo : packageInfos) {
                    AltPackage altPackage = this.packages.get(packageInfo.packageName);
                    if (altPackage != null) {
                        fixPackageInfo(SandboxClient.getVuid(), packageInfo, altPackage);
                    }
                }
            }
        }
    }

    /**
     * Returns the names absent from the cache, deduplicated through a HashSet, so input order is
     * not kept. For example, {a, b, b} with only a installed gives {b}. The array itself must be
     * non-null.
     */
    public String[] filterUnknownPackages(String[] packageName) {
        synchronized (this) {
            this.cacheVersion = refreshPackageCache();
            Set<String> unknownPackages = new HashSet<>();
            for (String pn : packageName) {
                if (!this.packages.containsKey(pn)) {
                    unknownPackages.add(pn);
                }
            }
            return unknownPackages.toArray(new String[0]);
        }
    }

    public int getPackageUid(String packageName) {
        try {
            return this.service.getPackageUid(SandboxClient.getVuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure yields -3.
            return -3;
        }
    }

    public ActivityInfo getReceiverInfo(ComponentName componentName, int flags) {
        ActivityInfo activityInfo = null;
        if (isPluginPackage(componentName.getPackageName())) {
            try {
                activityInfo = this.service.getReceiverInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), componentName, flags);
                if (activityInfo != null) {
                    fixComponentInfoArray(new ComponentInfo[]{activityInfo});
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return activityInfo;
    }

    /**
     * Plugin-gated like the other single lookups, so non-plugin packages get null.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        ApplicationInfo applicationInfo = null;
        if (isPluginPackage(packageName)) {
            try {
                applicationInfo = this.service.getApplicationInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), packageName, flags);
                if (applicationInfo != null) {
                    fixApplicationInfos(new ApplicationInfo[]{applicationInfo});
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return applicationInfo;
    }

    /**
     * The returned list is rewritten in place by fixApplicationInfoList, or null on remote
     * failure.
     */
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        List<ApplicationInfo> applicationInfoList = null;
        try {
            applicationInfoList = this.service.getInstalledApplications(SandboxClient.getVuid(), SandboxClient.getInstance(), flags);
            fixApplicationInfoList(applicationInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return applicationInfoList;
    }

    /**
     * Each receiver ResolveInfo is fixed like those from queryIntentActivities; the result is null
     * on remote failure.
     */
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> resolveInfoList = null;
        try {
            resolveInfoList = this.service.queryBroadcastReceivers(SandboxClient.getVuid(), SandboxClient.getInstance(), intent, resolvedType, flags);
            fixResolveInfos(resolveInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return resolveInfoList;
    }

    public void fixPackageInfoList(Collection<PackageInfo> packageInfos) {
        if (packageInfos != null) {
            synchronized (this) {
                this.cacheVersion = this.refreshPackageCache();

                for (PackageInfo packageInfo : packageInfos) {
                    AltPackage altPackage = this.packages.get(packageInfo.packageName);
                    if (altPackage != null) {
                        fixPackageInfo(SandboxClient.getVuid(), packageInfo, altPackage);
                    }
                }
            }
        }
    }

    /**
     * Sent without a virtual user id; returns false on remote failure.
     */
    public boolean isSignatureMatch(String packageName, String signature) {
        try {
            return this.service.isSignatureMatch(packageName, signature);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the component lookups, this one queries the service for any authority without the
     * plugin check.
     */
    public ProviderInfo getProviderInfo(String authority, int flags) {
        ProviderInfo providerInfo = null;
        try {
            providerInfo = this.service.resolveContentProvider(SandboxClient.getVuid(), SandboxClient.getInstance(), authority, flags);
            if (providerInfo != null) {
                this.fixComponentInfoArray(new ComponentInfo[]{providerInfo});
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return providerInfo;
    }

    public ServiceInfo getServiceInfo(ComponentName componentName, int flags) {
        ServiceInfo serviceInfo = null;
        if (this.isPluginPackage(componentName.getPackageName())) {
            try {
                serviceInfo = this.service.getServiceInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), componentName, flags);
                if (serviceInfo != null) {
                    this.fixComponentInfoArray(new ComponentInfo[]{serviceInfo});
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return serviceInfo;
    }

    /**
     * Each service ResolveInfo is fixed through fixResolveInfos; the result is null on remote
     * failure.
     */
    public List<ResolveInfo> queryServices(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> resolveInfoList = null;
        try {
            resolveInfoList = this.service.queryIntentServices(SandboxClient.getVuid(), SandboxClient.getInstance(), intent, resolvedType, flags);
            this.fixResolveInfos(resolveInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return resolveInfoList;
    }

    /**
     * Takes a raw collection and casts each element, so it must contain only ComponentInfo
     * objects.
     */
    public void fixComponentInfoList(Collection collection) {
        if (collection != null) {
            synchronized (this) {
                this.cacheVersion = this.refreshPackageCache();
                Iterator iterator = collection.iterator();

                while (iterator.hasNext()) {
                    ComponentInfo componentInfo = (ComponentInfo) iterator.next();
                    AltPackage altPackage = this.packages.get(componentInfo.packageName);
                    if (altPackage != null) {
                        fixComponentInfo(SandboxClient.getVuid(), altPackage, componentInfo);
                    }
                }
            }
        }
    }

    public boolean isPackageAvailable(String pkgName) {
        try {
            return this.service.isPackageAvailable(SandboxClient.getVuid(), pkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure counts as unavailable.
            return false;
        }
    }

    /**
     * Returns a snapshot of the cached package names after a sync, in HashMap order.
     */
    public String[] getAllPackageNames() {
        synchronized (this) {
            this.cacheVersion = this.refreshPackageCache();
            Set<String> keySet = this.packages.keySet();
            return keySet.toArray(new String[0]);
        }
    }

    public ProviderInfo getProviderInfoByComponent(ComponentName componentName, int flags) {
        ProviderInfo providerInfo = null;
        if (isPluginPackage(componentName.getPackageName())) {
            try {
                providerInfo = this.service.getProviderInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), componentName, flags);
                if (providerInfo != null) {
                    this.fixComponentInfoArray(new ComponentInfo[]{providerInfo});
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return providerInfo;
    }

    public List<PermissionGroupInfo> getAllPermissionGroups() {
        try {
            return this.service.getAllPermissionGroups(SandboxClient.getVuid(), SandboxClient.getInstance());
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each provider ResolveInfo is fixed through fixResolveInfos; the result is null on remote
     * failure.
     */
    public List<ResolveInfo> queryIntentProviders(Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> resolveInfoList = null;

        try {
            resolveInfoList = this.service.queryIntentContentProviders(SandboxClient.getVuid(), SandboxClient.getInstance(), intent, resolvedType, flags);
            this.fixResolveInfos(resolveInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return resolveInfoList;
    }

    /**
     * Starts from the service's override list, or from an empty list if the service call fails.
     * packageName is used only for the extra entry added below.
     */
    public List<AltDexOverride> getDexOverrides(String packageName) {
        List<AltDexOverride> overrides = new ArrayList();

        try {
            AltDexOverride[] altDexOverrides = this.service.getDexOverrides();
            AltDexOverride[] overrideArray = altDexOverrides;
            int len = altDexOverrides.length;

            for (int index = 0; index < len; ++index) {
                AltDexOverride altDexOverride = overrideArray[index];
                overrides.add(altDexOverride);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // This branch runs on Marshmallow and later and on KitKat and earlier, so Lollipop
        // releases get no extra entry. The entry maps /data/data/<package>/.cache/classes.jar to
        // classes.jar and classes.dex in .cache under the current user's sandbox data path. For
        // com.x these are <user dir>/com.x/.cache/classes.jar and classes.dex.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            String rawPath = String.format("/data/data/%s/.cache/classes.jar", new Object[]{packageName});
            String sourcePath = String.format("%s/.cache/classes.jar", new Object[]{getPackageDataPathForMode(SandboxClient.getVuid(), packageName, false)});
            String targetPath = String.format("%s/.cache/classes.dex", new Object[]{getPackageDataPathForMode(SandboxClient.getVuid(), packageName, false)});
            overrides.add(new AltDexOverride(rawPath, sourcePath, targetPath, null));
        }

        return overrides;
    }

    /**
     * The provider list is rewritten through fixComponentInfoList; the result is null on remote
     * failure.
     */
    public List<ProviderInfo> queryProviders(String authority, int flags) {
        List<ProviderInfo> providerInfoList = null;
        try {
            providerInfoList = this.service.queryContentProviders(SandboxClient.getVuid(), SandboxClient.getInstance(), authority, flags);
            this.fixComponentInfoList(providerInfoList);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return providerInfoList;
    }

    /**
     * Providers whose package is missing from the cache are skipped.
     */
    public void fixProviderInfos(Collection<ProviderInfo> providerInfos) {
        if (providerInfos != null) {
            synchronized (this) {
                this.cacheVersion = this.refreshPackageCache();
                for (ProviderInfo providerInfo : providerInfos) {
                    AltPackage pkg = this.packages.get(providerInfo.packageName);
                    if (pkg != null) {
                        fixComponentInfo(SandboxClient.getVuid(), pkg, providerInfo);
                    }
                }
            }
        }
    }

    /**
     * Applications whose package is missing from the cache are skipped.
     */
    public void fixApplicationInfoList(Collection<ApplicationInfo> applicationInfos) {
        if (applicationInfos != null) {
            synchronized (this) {
                this.cacheVersion = this.refreshPackageCache();
                for (ApplicationInfo applicationInfo : applicationInfos) {
                    AltPackage pkg = this.packages.get(applicationInfo.packageName);
                    if (pkg != null) {
                        fixApplicationInfo(SandboxClient.getVuid(), applicationInfo, pkg);
                    }
                }
            }
        }
    }

    /**
     * True only for packages present in the freshly synced cache.
     */
    public boolean hasPackage(String packageName) {
        synchronized (this) {
            this.cacheVersion = refreshPackageCache();
            return this.packages.containsKey(packageName);
        }
    }

    public boolean isPlugin(String pkgName) {
        return isPluginPackage(pkgName);
    }

    /**
     * Falls back to "android" when the package is unknown or its installer is null or empty.
     */
    public String getInstallerPackageName(String packageName) {
        String str = null;
        synchronized (this) {
            this.cacheVersion = refreshPackageCache();
            AltPackage pkg = this.packages.get(packageName);
            if (pkg != null) {
                str = pkg.installer;
            }
        }
        return TextUtils.isEmpty(str) ? "android" : str;
    }

    public PermissionInfo getPermissionInfo(String permissionName) {
        try {
            return this.service.getPermissionInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), permissionName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null on remote failure.
     */
    public PermissionGroupInfo getPermissionGroupInfo(String permissionGroupInfo) {
        try {
            return this.service.getPermissionGroupInfo(SandboxClient.getVuid(), SandboxClient.getInstance(), permissionGroupInfo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null on remote failure.
     */
    public List<PermissionInfo> queryPermissionsByGroup(String packageName) {
        try {
            return this.service.queryPermissionsByGroup(SandboxClient.getVuid(), SandboxClient.getInstance(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sent without a virtual user id, unlike most calls here; returns null on remote failure.
     */
    public ApplicationInfo getHiddenApplicationInfo(String packageName) {
        try {
            return this.service.getHiddenApplicationInfo(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
