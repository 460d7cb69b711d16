package com.melvabex.sandbox.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.ClientInterface;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;

import java.util.List;

/**
 * The sandbox's package manager as the stub processes see it: the packages installed for a
 * sandbox user, their components and permissions, and install and delete requests. The host's
 * PackageService is its one implementation; VirtualActivityManager hands it to every stub process
 * in its AltClientConfig.
 */
public interface AltPackageManager extends IInterface {

    /**
     * Fills out with the user's packages when version differs from the current one, and returns
     * the current version.
     */
    int syncPackages(int vuid, int version, AltParceledListSlice<AltPackage> out) throws RemoteException;

    int checkPermission(int vuid, String permission, String packageName) throws RemoteException;

    IntentFilter resolveIntentFilter(int vuid, IntentFilter filter) throws RemoteException;

    ActivityInfo getActivityInfo(int vuid, ClientInterface client, ComponentName component, int flags) throws RemoteException;

    ActivityInfo getReceiverInfo(int vuid, ClientInterface client, ComponentName component, int flags) throws RemoteException;

    ServiceInfo getServiceInfo(int vuid, ClientInterface client, ComponentName component, int flags) throws RemoteException;

    ProviderInfo getProviderInfo(int vuid, ClientInterface client, ComponentName component, int flags) throws RemoteException;

    PackageInfo getPackageInfo(int vuid, ClientInterface client, String packageName, int flags) throws RemoteException;

    ApplicationInfo getApplicationInfo(int vuid, ClientInterface client, String packageName, int flags) throws RemoteException;

    List<PackageInfo> getInstalledPackages(int vuid, ClientInterface client, int flags) throws RemoteException;

    List<ApplicationInfo> getInstalledApplications(int vuid, ClientInterface client, int flags) throws RemoteException;

    List<PackageInfo> getPackageInfos(int vuid, ClientInterface client, String[] packageNames, int flags) throws RemoteException;

    List<ResolveInfo> queryIntentActivities(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) throws RemoteException;

    List<ResolveInfo> queryBroadcastReceivers(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) throws RemoteException;

    List<ResolveInfo> queryIntentServices(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) throws RemoteException;

    List<ResolveInfo> queryIntentContentProviders(int vuid, ClientInterface client, Intent intent, String resolvedType, int flags) throws RemoteException;

    void setComponentEnabledSetting(int vuid, ComponentName component, int state, int flags) throws RemoteException;

    void installPackage(PackageInstallInfo info) throws RemoteException;

    void deletePackage(int vuid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) throws RemoteException;

    void getPackageSizeInfo(int vuid, String packageName, IPackageStatsObserver observer) throws RemoteException;

    int getPackageUid(int vuid, String packageName) throws RemoteException;

    boolean isSignatureMatch(String packageName, String signature) throws RemoteException;

    ProviderInfo resolveContentProvider(int vuid, ClientInterface client, String authority, int flags) throws RemoteException;

    boolean isPackageAvailable(int vuid, String packageName) throws RemoteException;

    List<PermissionGroupInfo> getAllPermissionGroups(int vuid, ClientInterface client) throws RemoteException;

    AltDexOverride[] getDexOverrides() throws RemoteException;

    List<ProviderInfo> queryContentProviders(int vuid, ClientInterface client, String processName, int flags) throws RemoteException;

    PermissionInfo getPermissionInfo(int vuid, ClientInterface client, String name) throws RemoteException;

    PermissionGroupInfo getPermissionGroupInfo(int vuid, ClientInterface client, String name) throws RemoteException;

    List<PermissionInfo> queryPermissionsByGroup(int vuid, ClientInterface client, String group) throws RemoteException;

    ApplicationInfo getHiddenApplicationInfo(String packageName) throws RemoteException;
}
