package com.melvabex.sandbox.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;

import com.ixtatec.assistant.SandboxIntents;
import com.ixtatec.assistant.SandboxWhitelist;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.c.client.ClientInterface;
import com.melvabex.sandbox.cache.parser.AltPackageParserCache;
import com.melvabex.sandbox.cache.parser.AltReceiverInfoCache;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.hook.ParsedPackage;
import com.melvabex.sandbox.hook.SandboxPackageManager;
import com.melvabex.sandbox.hook.SandboxProvider;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sandbox's package manager on the host. A package is installed for a sandbox user when its
 * data directory <sandbox>/<vuid>/<package> exists. Plugin packages are apks installed into the
 * sandbox itself (SandboxPackageManager parses and stores them); the other packages are apps
 * installed on the device that the sandbox runs from their own apk, so their information comes
 * from the device's package manager.
 */
public class PackageService extends AltBinder implements AltPackageManager {
    private static final int KIND_ACTIVITY = 0;
    private static final int KIND_RECEIVER = 1;
    private static final int KIND_SERVICE = 2;
    private static final int KIND_PROVIDER = 3;

    private final Context context;
    private final VirtualActivityManager vam;
    private final SandboxPackageManager packages;
    private final SparseArray<Map<String, AltPackage>> userPackages = new SparseArray<>();
    private final Set<String> runningPackages = new HashSet<>();
    private int version = 1;

    public PackageService(Context context, VirtualActivityManager vam) {
        super(AltPackageManager.class);
        this.context = context;
        this.vam = vam;
        this.packages = SandboxPackageManager.getInstance(context);
        loadUserPackages();
    }

    /**
     * Rebuilds the per-user install state from the user data directories under the sandbox root.
     */
    private void loadUserPackages() {
        File[] users = PackageManagerProxy.ensureDataDir().listFiles();
        if (users == null) {
            return;
        }
        for (File user : users) {
            int vuid;
            try {
                vuid = Integer.parseInt(user.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            File[] dirs = user.listFiles();
            if (dirs == null) {
                continue;
            }
            for (File dir : dirs) {
                String pkg = dir.getName();
                if (dir.isDirectory() && !pkg.startsWith(".")
                        && (packages.containsPackage(pkg) || isOnDevice(pkg))) {
                    userMap(vuid).put(pkg, newAltPackage(pkg));
                }
            }
        }
    }

    private AltPackage newAltPackage(String pkg) {
        AltPackage altPackage = new AltPackage();
        altPackage.packageName = pkg;
        altPackage.isPlugin = packages.containsPackage(pkg);
        return altPackage;
    }

    private Map<String, AltPackage> userMap(int vuid) {
        Map<String, AltPackage> map = userPackages.get(vuid);
        if (map == null) {
            map = new HashMap<>();
            userPackages.put(vuid, map);
        }
        return map;
    }

    private boolean isOnDevice(String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The user's packages of one kind: plugins (installed into the sandbox) or device apps.
     */
    private synchronized Set<String> packagesOf(int vuid, boolean plugin) {
        Set<String> result = new HashSet<>();
        Map<String, AltPackage> map = userPackages.get(vuid);
        if (map != null) {
            for (AltPackage p : map.values()) {
                if (p.isPlugin == plugin) {
                    result.add(p.packageName);
                }
            }
        }
        return result;
    }

    private synchronized AltPackage getAltPackage(int vuid, String pkg) {
        Map<String, AltPackage> map = userPackages.get(vuid);
        return map != null && pkg != null ? map.get(pkg) : null;
    }

    /**
     * Installs the apk for the user and returns the user id, or a negative result code of
     * SandboxPackageManager.installApk. An app that is installed on the device runs from its own
     * apk and is only recorded for the user; any other apk is copied into the sandbox (flag bit 1
     * replaces an older version). packageName may be null; the apk names its package.
     */
    public int installPackage(int vuid, String packageName, String apkPath, int flags) {
        String pkg = packageName;
        if (pkg == null || !isOnDevice(pkg)) {
            SandboxPackageManager.InstallResult result = packages.installApk(apkPath, flags | 2);
            if (result.resultCode != 0 && !(result.resultCode == -7 && packages.containsPackage(result.packageName))) {
                return result.resultCode;
            }
            pkg = result.packageName;
        }
        new File(PackageManagerProxy.getPackageDataPath(vuid, pkg)).mkdirs();
        synchronized (this) {
            userMap(vuid).put(pkg, newAltPackage(pkg));
            version++;
        }
        return vuid;
    }

    @Override
    public void installPackage(PackageInstallInfo info) {
        installPackage(info.vuid, null, info.apkPath, info.flags);
    }

    /**
     * Removes the package and its data from the user; a plugin that no user keeps leaves the
     * sandbox.
     */
    public boolean uninstallPackage(int vuid, String packageName) {
        AltPackage removed;
        boolean kept = false;
        synchronized (this) {
            Map<String, AltPackage> map = userPackages.get(vuid);
            removed = map != null ? map.remove(packageName) : null;
            for (int i = 0; i < userPackages.size(); i++) {
                kept |= userPackages.valueAt(i).containsKey(packageName);
            }
            version++;
        }
        if (removed == null) {
            return false;
        }
        NativeUtils.nativeRmDir(PackageManagerProxy.getPackageDataPath(vuid, packageName));
        if (removed.isPlugin && !kept) {
            packages.uninstallPackage(packageName);
        }
        return true;
    }

    @Override
    public void deletePackage(int vuid, String packageName, IPackageDeleteObserver observer,
                              IPackageDeleteObserver2 observer2) throws RemoteException {
        int code = uninstallPackage(vuid, packageName) ? PackageManager.DELETE_SUCCEEDED
                : PackageManager.DELETE_FAILED_INTERNAL_ERROR;
        if (observer != null) {
            observer.packageDeleted(packageName, code);
        }
        if (observer2 != null) {
            observer2.onPackageDeleted(packageName, code, null);
        }
    }

    public boolean isInstalledForUser(int vuid, String packageName) {
        return getAltPackage(vuid, packageName) != null;
    }

    @Override
    public boolean isPackageAvailable(int vuid, String packageName) {
        return isInstalledForUser(vuid, packageName);
    }

    /**
     * A package is hidden from a user it is not installed for.
     */
    public boolean isPackageHidden(int vuid, String packageName) {
        return !isInstalledForUser(vuid, packageName);
    }

    public synchronized String[] getPackagesForUser(int vuid) {
        Map<String, AltPackage> map = userPackages.get(vuid);
        return map == null ? new String[0] : map.keySet().toArray(new String[0]);
    }

    public synchronized int[] getUserIds() {
        int[] ids = new int[userPackages.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = userPackages.keyAt(i);
        }
        return ids;
    }

    public synchronized SparseArray<List<String>> getUserPackageNames() {
        SparseArray<List<String>> result = new SparseArray<>();
        for (int i = 0; i < userPackages.size(); i++) {
            result.put(userPackages.keyAt(i), new ArrayList<>(userPackages.valueAt(i).keySet()));
        }
        return result;
    }

    public synchronized List<Integer> getInstalledUsers(String packageName) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < userPackages.size(); i++) {
            if (userPackages.valueAt(i).containsKey(packageName)) {
                result.add(userPackages.keyAt(i));
            }
        }
        return result;
    }

    /**
     * The key processes of the package are filed under: its shared user id, or null.
     */
    public String getPackageKey(String packageName) {
        ParsedPackage holder = packages.getPackageHolder(packageName);
        if (holder != null) {
            return holder.getSharedUserId();
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).sharedUserId;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A package with hidden components (mock.ini) is blocked: its receivers are not registered.
     */
    public boolean isPackageBlocked(String packageName) {
        return packages.hasHiddenComponents(packageName);
    }

    /**
     * A package that is neither in the sandbox nor on the device gets no process.
     */
    public boolean isPackageFiltered(String packageName) {
        return !packages.containsPackage(packageName) && !isOnDevice(packageName);
    }

    /**
     * Returns true when the package goes from stopped to running.
     */
    public synchronized boolean setPackageStopped(int vuid, String packageName, boolean stopped) {
        String key = vuid + "/" + packageName;
        if (stopped) {
            runningPackages.remove(key);
            return false;
        }
        return runningPackages.add(key);
    }

    public AltCapabilities getCapabilities(int vuid, String packageName, String processName) {
        return AltCapabilities.DEFAULT;
    }

    /**
     * The manifest receivers of the package, with their process names and filters.
     */
    public List<AltReceiverInfoCache> getReceivers(int vuid, String packageName) {
        AltPackage altPackage = getAltPackage(vuid, packageName);
        if (altPackage == null) {
            return null;
        }
        ParsedPackage holder = packages.getPackageHolder(packageName);
        try {
            if (holder == null) {
                holder = ParsedPackage.parse(context,
                        context.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir, 0);
            }
            AltPackageParserCache cache = AltPackageParserCache.createCache(holder, packageName, 0);
            return cache != null ? cache.receivers : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True for an action only the system may send: inside the sandbox it is sent and received in
     * its protected form.
     */
    public boolean isKnownPackage(String action) {
        return SandboxWhitelist.isProtected(action);
    }

    /**
     * A copy of the filter that also matches the protected form of its system-only actions, so
     * the receiver gets them from the system and from the sandbox; null when it has none.
     */
    public IntentFilter translateIntentFilter(int vuid, IntentFilter filter) {
        if (filter == null) {
            return null;
        }
        IntentFilter result = new IntentFilter(filter);
        boolean changed = false;
        for (int i = 0; i < filter.countActions(); i++) {
            String action = filter.getAction(i);
            if (isKnownPackage(action)) {
                result.addAction(SandboxIntents.protectAction(action));
                changed = true;
            }
        }
        return changed ? result : null;
    }

    @Override
    public IntentFilter resolveIntentFilter(int vuid, IntentFilter filter) {
        IntentFilter translated = translateIntentFilter(vuid, filter);
        return translated != null ? translated : filter;
    }

    /**
     * Checks a permission of the host's own package.
     */
    public int checkPermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * A sandbox package holds a permission it requests and the host holds.
     */
    @Override
    public int checkPermission(int vuid, String permission, String packageName) {
        PackageInfo info = packageInfo(vuid, packageName, PackageManager.GET_PERMISSIONS);
        if (info == null) {
            return checkPermission(permission, packageName);
        }
        if (info.requestedPermissions != null) {
            for (String requested : info.requestedPermissions) {
                if (requested.equals(permission)) {
                    return checkPermission(permission, context.getPackageName());
                }
            }
        }
        return PackageManager.PERMISSION_DENIED;
    }

    private PackageInfo packageInfo(int vuid, String packageName, int flags) {
        AltPackage altPackage = getAltPackage(vuid, packageName);
        if (altPackage == null) {
            return null;
        }
        if (altPackage.isPlugin) {
            return packages.getPackageInfo3(packageName, flags);
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public PackageInfo getPackageInfo(int vuid, ClientInterface client, String packageName, int flags) {
        return packageInfo(vuid, packageName, flags);
    }

    @Override
    public ApplicationInfo getApplicationInfo(int vuid, ClientInterface client, String packageName, int flags) {
        PackageInfo info = packageInfo(vuid, packageName, flags);
        return info != null ? info.applicationInfo : null;
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int vuid, ClientInterface client, int flags) {
        return getPackageInfos(vuid, client, getPackagesForUser(vuid), flags);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int vuid, ClientInterface client, int flags) {
        List<ApplicationInfo> result = new ArrayList<>();
        for (PackageInfo info : getInstalledPackages(vuid, client, flags)) {
            result.add(info.applicationInfo);
        }
        return result;
    }

    @Override
    public List<PackageInfo> getPackageInfos(int vuid, ClientInterface client, String[] packageNames, int flags) {
        List<PackageInfo> result = new ArrayList<>();
        for (String packageName : packageNames) {
            PackageInfo info = packageInfo(vuid, packageName, flags);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public ApplicationInfo getHiddenApplicationInfo(String packageName) {
        return packages.getApplicationInfo(packageName, 0);
    }

    @Override
    public ActivityInfo getActivityInfo(int vuid, ClientInterface client, ComponentName component, int flags) {
        return (ActivityInfo) componentInfo(KIND_ACTIVITY, vuid, component, flags);
    }

    @Override
    public ActivityInfo getReceiverInfo(int vuid, ClientInterface client, ComponentName component, int flags) {
        return (ActivityInfo) componentInfo(KIND_RECEIVER, vuid, component, flags);
    }

    @Override
    public ServiceInfo getServiceInfo(int vuid, ClientInterface client, ComponentName component, int flags) {
        return (ServiceInfo) componentInfo(KIND_SERVICE, vuid, component, flags);
    }

    @Override
    public ProviderInfo getProviderInfo(int vuid, ClientInterface client, ComponentName component, int flags) {
        return (ProviderInfo) componentInfo(KIND_PROVIDER, vuid, component, flags);
    }

    private Object componentInfo(int kind, int vuid, ComponentName component, int flags) {
        AltPackage altPackage = getAltPackage(vuid, component.getPackageName());
        if (altPackage == null) {
            return null;
        }
        if (altPackage.isPlugin) {
            switch (kind) {
                case KIND_ACTIVITY:
                    return packages.getActivityInfo(component, flags);
                case KIND_RECEIVER:
                    return packages.getReceiverInfo(component, flags);
                case KIND_SERVICE:
                    return packages.getServiceInfo(component, flags);
                default:
                    return packages.getProviderInfo(component, flags);
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            switch (kind) {
                case KIND_ACTIVITY:
                    return pm.getActivityInfo(component, flags);
                case KIND_RECEIVER:
                    return pm.getReceiverInfo(component, flags);
                case KIND_SERVICE:
                    return pm.getServiceInfo(component, flags);
                default:
                    return pm.getProviderInfo(component, flags);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) {
        return query(KIND_ACTIVITY, vuid, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) {
        return query(KIND_RECEIVER, vuid, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) {
        return query(KIND_SERVICE, vuid, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) {
        return query(KIND_PROVIDER, vuid, intent, flags);
    }

    /**
     * Resolves among the user's packages: plugins through their parsed manifests, device apps
     * through the device's package manager, keeping only answers from the user's packages.
     */
    private List<ResolveInfo> query(int kind, int vuid, Intent intent, int flags) {
        Set<String> plugins = packagesOf(vuid, true);
        List<ResolveInfo> result;
        switch (kind) {
            case KIND_ACTIVITY:
                result = packages.queryActivities(intent, flags, plugins);
                break;
            case KIND_RECEIVER:
                result = packages.queryReceivers(intent, flags, plugins);
                break;
            case KIND_SERVICE:
                result = packages.queryServices(intent, flags, plugins);
                break;
            default:
                result = packages.queryProviders(intent, flags, plugins);
                break;
        }
        Set<String> deviceApps = packagesOf(vuid, false);
        if (deviceApps.isEmpty()) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> device;
        switch (kind) {
            case KIND_ACTIVITY:
                device = pm.queryIntentActivities(intent, flags);
                break;
            case KIND_RECEIVER:
                device = pm.queryBroadcastReceivers(intent, flags);
                break;
            case KIND_SERVICE:
                device = pm.queryIntentServices(intent, flags);
                break;
            default:
                device = pm.queryIntentContentProviders(intent, flags);
                break;
        }
        for (ResolveInfo info : device) {
            String pkg = info.activityInfo != null ? info.activityInfo.packageName
                    : info.serviceInfo != null ? info.serviceInfo.packageName
                    : info.providerInfo != null ? info.providerInfo.packageName : null;
            if (deviceApps.contains(pkg)) {
                result.add(info);
            }
        }
        return result;
    }

    public ResolveInfo resolveActivity(int vuid, Intent intent, int flags) {
        List<ResolveInfo> list = query(KIND_ACTIVITY, vuid, intent, flags);
        return list.isEmpty() ? null : list.get(0);
    }

    public ResolveInfo resolveService(int vuid, Intent intent, int flags) {
        List<ResolveInfo> list = query(KIND_SERVICE, vuid, intent, flags);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public ProviderInfo resolveContentProvider(int vuid, ClientInterface client, String authority, int flags) {
        ProviderInfo info = packages.findProviderInfo(authority, flags, packagesOf(vuid, true));
        if (info == null) {
            info = context.getPackageManager().resolveContentProvider(authority, flags);
            if (info != null && !packagesOf(vuid, false).contains(info.packageName)) {
                info = null;
            }
        }
        return info;
    }

    @Override
    public List<ProviderInfo> queryContentProviders(int vuid, ClientInterface client, String processName, int flags) {
        return packages.getProvidersByProcess(processName, flags, packagesOf(vuid, true));
    }

    @Override
    public synchronized int syncPackages(int vuid, int version, AltParceledListSlice<AltPackage> out) {
        if (version != this.version) {
            Map<String, AltPackage> map = userPackages.get(vuid);
            if (map != null) {
                out.getList().addAll(map.values());
            }
        }
        return this.version;
    }

    /**
     * State 1 enables and 2 disables the component; any other state returns it to its manifest
     * default.
     */
    @Override
    public synchronized void setComponentEnabledSetting(int vuid, ComponentName component, int state, int flags) {
        AltPackage altPackage = getAltPackage(vuid, component.getPackageName());
        if (altPackage == null) {
            return;
        }
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            altPackage.componentStatus.put(component.getClassName(), state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        } else {
            altPackage.componentStatus.remove(component.getClassName());
        }
        version++;
    }

    @Override
    public void getPackageSizeInfo(int vuid, String packageName, IPackageStatsObserver observer) throws RemoteException {
        PackageStats stats = SandboxProvider.getPackageStats(context, vuid, packageName);
        if (observer != null) {
            observer.onGetStatsCompleted(stats, stats != null);
        }
    }

    /**
     * Sandboxed apps run under the host's uid; -1 for a package the user lacks.
     */
    @Override
    public int getPackageUid(int vuid, String packageName) {
        return isInstalledForUser(vuid, packageName) ? android.os.Process.myUid() : -1;
    }

    /**
     * True when one of the sandbox package's signatures has the given chars form.
     */
    @Override
    public boolean isSignatureMatch(String packageName, String signature) {
        PackageInfo info = packages.getPackageInfo3(packageName, PackageManager.GET_SIGNATURES);
        if (info != null && info.signatures != null) {
            for (Signature s : info.signatures) {
                if (s.toCharsString().equals(signature)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int vuid, ClientInterface client) {
        return packages.getPermissionGroups(packagesOf(vuid, true));
    }

    @Override
    public PermissionInfo getPermissionInfo(int vuid, ClientInterface client, String name) {
        return packages.getPermissionInfo(packagesOf(vuid, true), name);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(int vuid, ClientInterface client, String name) {
        return packages.getPermissionGroupInfo(packagesOf(vuid, true), name);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(int vuid, ClientInterface client, String group) {
        return packages.getPermissionsInGroup(packagesOf(vuid, true), group);
    }

    @Override
    public AltDexOverride[] getDexOverrides() {
        return new AltDexOverride[0];
    }

    /**
     * The user's first start is marked by a file in its data directory.
     */
    public boolean isGmsSetupCompleted(int vuid) {
        return new File(PackageManagerProxy.getUserDataDir(vuid), ".gms_setup").exists();
    }

    public void markGmsSetupCompleted(int vuid) {
        try {
            File dir = new File(PackageManagerProxy.getUserDataDir(vuid));
            dir.mkdirs();
            new File(dir, ".gms_setup").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rechecks a sandbox package against the device when an app is added, replaced or removed on
     * the device; the receiver runs on the given looper.
     */
    public void registerInstallReceiver(Looper looper) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
                if (pkg != null && packages.containsPackage(pkg)) {
                    packages.checkPackageStatus(pkg, false);
                }
            }
        }, filter, null, new Handler(looper));
    }

    /**
     * Copies the stream to the end; neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
