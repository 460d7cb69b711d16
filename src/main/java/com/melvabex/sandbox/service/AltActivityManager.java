package com.melvabex.sandbox.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.ClientInterface;

import java.util.List;

/**
 * The sandbox's activity manager as the stub processes see it: process slots, activity, service
 * and broadcast routing, providers, notifications, jobs and PendingIntents. The host's
 * VirtualActivityManager is its one implementation.
 */
public interface AltActivityManager extends IInterface {

    int stopAllProcesses(int userId) throws RemoteException;

    int getTaskForActivity(int userId, IBinder token, int flags, boolean onlyRoot) throws RemoteException;

    int cancelJob(int userId, String packageName, int jobId) throws RemoteException;

    int checkPermission(int userId, String permission, int pid, int uid) throws RemoteException;

    int scheduleJob(int userId, String packageName, int jobId, String service, PersistableBundle extras) throws RemoteException;

    int callProcess(int userId, String packageName, String processName, String command) throws RemoteException;

    int startProcessIfNeeded(int userId, String packageName, String rawProcessName, boolean start, String reason) throws RemoteException;

    PendingIntent createPendingIntent(int userId, String packageName, int requestCode, String action, PendingIntent intent) throws RemoteException;

    Intent prepareActivityStart(int userId, ClientInterface client, IBinder token, Intent intent, ActivityInfo info, Bundle options, int requestCode) throws RemoteException;

    IBinder acquireProvider(int userId, ProviderInfo info) throws RemoteException;

    AltNotificationRecord getNotification(int userId, String packageName, int id, String tag) throws RemoteException;

    AltNotificationRecord findNotification(int userId, String packageName, String tag) throws RemoteException;

    AltNotificationRecord enqueueNotification(int userId, String packageName, int id, String tag, Notification notification, ComponentName componentName, IBinder leakToken) throws RemoteException;

    AltParceledListSlice getAppTasks(int userId, int flags) throws RemoteException;

    AltParceledListSlice getRecentTasks(int userId, int maxNum, int flags) throws RemoteException;

    AltParceledListSlice getTaskInfo(int userId, IBinder token) throws RemoteException;

    void checkPackageExit(int userId, int vpid, String packageName) throws RemoteException;

    void report(int userId, int pid, String type, String intent) throws RemoteException;

    void updateDownload(int userId, long ids, String action, String mime) throws RemoteException;

    void setNotificationListenerEnabled(int userId, ComponentName componentName, boolean enabled) throws RemoteException;

    void reportServiceCreated(int userId, ClientInterface client, ComponentName componentName) throws RemoteException;

    void unregisterReceiver(int userId, ClientInterface client, IBinder binder) throws RemoteException;

    void connectService(int userId, ClientInterface client, IBinder binder, int vpid, ComponentName component) throws RemoteException;

    void onActivityCreated(int userId, ClientInterface client, IBinder token, ComponentName component, int pid, int requestId, String packageName, String resultWho, int requestCode, Intent intent, int flags, int serviceId) throws RemoteException;

    void registerReceiver(int userId, ClientInterface client, IBinder binder, IntentFilter filter) throws RemoteException;

    void finishReceiver(int serviceId, ClientInterface client, PendingResultInfo info) throws RemoteException;

    void reportCrash(int userId, String packageName, String processName, int type) throws RemoteException;

    void broadcastIntent(Intent intent, String permission, boolean ordered, boolean sendToSelf) throws RemoteException;

    void activityResumed(IBinder activityToken) throws RemoteException;

    void reportPackageExited(IBinder binder, String packageName) throws RemoteException;

    void registerPendingIntent(IBinder activityToken, String pkg, int type) throws RemoteException;

    void removeDownloads(long[] ids) throws RemoteException;

    boolean hasReceiverFor(int userId, Intent intent) throws RemoteException;

    boolean stopServiceToken(int userId, String processPackageName, ComponentName service, int token) throws RemoteException;

    Intent[] prepareActivityStarts(int userId, ClientInterface client, IBinder token, Intent[] intents, ActivityInfo[] infos, Bundle options) throws RemoteException;

    int getPackageStatus(String pkgName) throws RemoteException;

    JobInfo getPendingJob(int userId, String packageName, int jobId) throws RemoteException;

    AltParceledListSlice getRunningServices(int userId, int maxNum) throws RemoteException;

    String getProcessValue(int userId, int vpid, String packageName) throws RemoteException;

    void notifyUserEvent(int userId) throws RemoteException;

    void setProcessValue(int userId, int vpid, String packageName, String extra) throws RemoteException;

    void reportServiceDestroyed(int userId, ClientInterface client, ComponentName component) throws RemoteException;

    void disconnectService(int userId, ClientInterface client, IBinder binder) throws RemoteException;

    void updateServiceState(int userId, String packageName, String className, int flags) throws RemoteException;

    void connectProviderClient(ComponentName component, int userId) throws RemoteException;

    void activityPaused(IBinder activityToken) throws RemoteException;

    int forceStopPackage(int userId, String packageName) throws RemoteException;

    AltParceledListSlice getRunningAppProcesses(int userId) throws RemoteException;

    String getPendingIntentCreator(IBinder token) throws RemoteException;

    int getPendingIntentType(IBinder token) throws RemoteException;

    void cancelAllNotifications(int userId, String packageName) throws RemoteException;

    String[] getPackagesForPid(int pid) throws RemoteException;

    void startNotificationRemover(int userId) throws RemoteException;

    void cancelAllJobs(int userId, String packageName) throws RemoteException;

    void unregisterPendingIntent(IBinder activityToken) throws RemoteException;

    PendingIntent getNotificationRemoverIntent(int userId) throws RemoteException;

    List<JobInfo> getAllPendingJobs(int userId, String packageName) throws RemoteException;

    int getActiveCount() throws RemoteException;

    void removeProviderClient(int vuid) throws RemoteException;

    ComponentName getTopActivity(int vuid) throws RemoteException;

    /**
     * Base of the host implementation: a binder whose calls cross from the stub processes.
     */
    abstract class ActivityManagerStub extends AltBinder implements AltActivityManager {

        public ActivityManagerStub() {
            super(AltActivityManager.class);
        }

        /**
         * The interface behind a binder: this process's object, else a proxy of another
         * process's; null for a null binder.
         */
        public static AltActivityManager asInterface(IBinder binder) {
            return asInterface(binder, AltActivityManager.class);
        }
    }
}
