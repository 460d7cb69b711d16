/*
 * Tracks download and install progress for ad games reported through in-process broadcasts, and
 * turns it into callbacks for UI listeners; all state is static. Regular ad downloads live in
 * activeDownloads, and refreshStatuses sends one summary callback to AdStatusObserver instances.
 * Trial downloads are grouped by uniqueId and then package; refreshTrialStatuses picks one entry
 * per group into latestTrialByUniqueId and pings each DataChangeListener. System package-added or
 * package-replaced broadcasts report installs, consume pendingInstalls and drop installed trial
 * groups. Each status broadcast restarts a 10-second StatusRefreshTask that moves downloads whose
 * progress has not advanced to status 16. register starts both receivers; unregister removes them
 * and cancels pending tasks.
 */
package com.ixtatec.assistant.sdk.biz.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixtatec.assistant.ActionReporter;
import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.install.InstallHelper;
import com.ixtatec.assistant.sdk.sandbox.PluginManager2;
import com.ixtatec.assistant.widgets.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AdDownloadStatusHelper {

    /**
     * Installable APKs are searched for under this dir, which sits inside the path
     * PluginManager2.describeCode returns for the sandbox uid. It is looked up on use, once the
     * app and its sandbox are up.
     */
    private static File apkDownloadDir() {
        return new File(PluginManager2.describeCode(BoxApplication.getInstance().getSandboxUid()),
                "GDTDOWNLOAD/apk");
    }
    /**
     * Runs the status checks on the main thread, whichever thread first loads this class.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    // 10秒的状态刷新Runnable
    private static final Runnable gameRefreshTask = new StatusRefreshTask();
    // 10秒的状态刷新Runnable
    private static final Runnable trialRefreshTask = new StatusRefreshTask();
    // 广播接收器
    private static BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (TextUtils.equals("action_ad_notify_status", intent.getAction())) {
                    String jsonStr = intent.getStringExtra("ad_download_status");
                    try {
                        // The extra is parsed and turned back into a string before mapping; a
                        // missing or malformed extra throws, and the catch below drops the
                        // broadcast.
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        AdResourceInfo downloadStatus =
                                JsonUtils.fromJson(jsonObject.toString(), AdResourceInfo.class);
                        // Status 8 is download complete; the completion event is reported once per
                        // package, because completedGamePackages is never cleared here.
                        if (8 == downloadStatus.status) {
                            if (!completedGamePackages.contains(downloadStatus.adPkgName)) {
                                ActionReporter.reportPageEvent("ad_game_download_complete",
                                        null, downloadStatus.adPkgName);
                                completedGamePackages.add(downloadStatus.adPkgName);
                            }
                        }
                        if (hasActiveDownload(downloadStatus.adPkgName)) {
                            // The old entry is swapped in place: removeActiveIndex removes it and
                            // returns its index, and add inserts the new one there. For [A, B, C]
                            // with an update for B, B is removed at 1 giving [A, C], then the new
                            // B goes back at 1. Keeping the order matters because refreshStatuses
                            // picks the first match.
                            activeDownloads
                                    .add(removeActiveIndex(downloadStatus.adPkgName), downloadStatus);
                        } else {
                            activeDownloads.add(downloadStatus);
                            // The start event fires only when the package is not already in the
                            // list.
                            ActionReporter.reportPageEvent("ad_game_download_start",
                                    null, downloadStatus.adPkgName);
                        }
                        // Each broadcast pushes the check back to 10 seconds after the latest one,
                        // so the task runs only after a quiet period.
                        scheduleRefresh(gameRefreshTask);
                        refreshStatuses();
                    } catch (Exception e) {
                    }
                } else if (TextUtils
                        .equals("action_trial_ad_notify_status", intent.getAction())) {
                    String jsonStr = intent.getStringExtra("ad_download_status");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        AdResourceInfo downloadStatus =
                                JsonUtils.fromJson(jsonObject.toString(), AdResourceInfo.class);
                        if (8 == downloadStatus.status) {
                            if (!completedTrialPackages.contains(downloadStatus.adPkgName)) {
                                ActionReporter
                                        .reportPageEvent("ad_trial_game_download_complete",
                                                null, downloadStatus.adPkgName);
                                completedTrialPackages.add(downloadStatus.adPkgName);
                            }
                        }
                        // Trial entries are keyed first by the ad's uniqueId, then by package, and
                        // each new status replaces the previous one for that package.
                        if (trialDownloadsByUniqueId.containsKey(downloadStatus.uniqueId)) {
                            Map<String, AdResourceInfo> adResourceInfoMap =
                                    trialDownloadsByUniqueId.get(downloadStatus.uniqueId);
                            if (adResourceInfoMap == null) {
                                adResourceInfoMap = new HashMap<>();
                            }
                            // The start event fires the first time a package shows up within a
                            // given uniqueId group.
                            if (!adResourceInfoMap.containsKey(downloadStatus.adPkgName)) {
                                ActionReporter.reportPageEvent(
                                        "ad_trial_game_download_start", null,
                                        downloadStatus.adPkgName);
                            }
                            adResourceInfoMap.put(downloadStatus.adPkgName, downloadStatus);
                            trialDownloadsByUniqueId
                                    .put(downloadStatus.uniqueId, adResourceInfoMap);
                        } else {
                            ActionReporter.reportPageEvent("ad_trial_game_download_start",
                                    null, downloadStatus.adPkgName);
                            Map<String, AdResourceInfo> adResourceInfoMap = new HashMap<>();
                            adResourceInfoMap.put(downloadStatus.adPkgName, downloadStatus);
                            trialDownloadsByUniqueId.put(downloadStatus.uniqueId, adResourceInfoMap);
                        }

                        scheduleRefresh(trialRefreshTask);
                        refreshTrialStatuses();
                    } catch (Exception e) {
                    }
                }
            }
        }

    };
    /**
     * Order matters: refreshStatuses reports the first entry that matches each status.
     */
    public static List<AdResourceInfo> activeDownloads = new ArrayList<>();
    /**
     * Maps each uniqueId to (package name to latest status); refreshTrialStatuses picks one entry
     * from each inner map.
     */
    public static Map<String, Map<String, AdResourceInfo>> trialDownloadsByUniqueId =
            new HashMap<String, Map<String, AdResourceInfo>>();
    private static List<WeakReference<AdStatusObserver>> observers = new ArrayList<>();
    private static List<WeakReference<DataChangeListener>> dataListeners = new ArrayList<>();
    /**
     * Rebuilt from scratch by every refreshTrialStatuses call; groups with no status 4 or 16 entry
     * get no key.
     */
    public static Map<String, AdResourceInfo> latestTrialByUniqueId = new HashMap<>();
    /**
     * Values are the same objects put from activeDownloads or the trial maps, not copies;
     * StatusRefreshTask compares progress against them.
     */
    public static Map<String, AdResourceInfo> latestByPackage = new ConcurrentHashMap<>();
    private static Set<String> completedGamePackages = new HashSet<>();
    private static Set<String> completedTrialPackages = new HashSet<>();
    /**
     * Package name to the ad id and APK path to report once that package is installed; each entry
     * is reported once and then removed.
     */
    public static Map<String, PendingInstall> pendingInstalls = new HashMap<>();

    private static final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // PACKAGE_REMOVED is also registered, but it fails this check and does nothing.
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)
                        || TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
                    // The package name is the scheme-specific part of the package: data URI.
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    if (pendingInstalls.containsKey(pkgName)) {
                        PendingInstall pendingInstall = pendingInstalls.get(pkgName);
                        AdEventReporter.getInstance()
                                .reportEvent(pendingInstall.adId, pendingInstall.apkPath,
                                        AdEventReporter.INSTALL_EVENT);
                        pendingInstalls.remove(pkgName);
                    }

                    boolean bFound = false;
                    for (AdResourceInfo info : activeDownloads) {
                        if (TextUtils.equals(info.adPkgName, pkgName)) {
                            bFound = true;
                            break;
                        }
                    }
                    // Install success counts only for packages in activeDownloads; the entry
                    // stays, so refreshStatuses sees it installed and reports onInstalling.
                    if (bFound) {
                        onPackageInstalled(pkgName);
                        ActionReporter.reportPageEvent("ad_game_install_success", null,
                                pkgName);
                    }

                    AdResourceInfo pageEventAdInfo = null;
                    for (Map.Entry<String, Map<String, AdResourceInfo>> entry : trialDownloadsByUniqueId
                            .entrySet()) {
                        Map<String, AdResourceInfo> adResourceInfoList = entry.getValue();
                        if (adResourceInfoList != null) {
                            for (Map.Entry<String, AdResourceInfo> downloadStatus : adResourceInfoList
                                    .entrySet()) {
                                if (TextUtils
                                        .equals(downloadStatus.getKey(),
                                                intent.getData().getSchemeSpecificPart())) {
                                    pageEventAdInfo = downloadStatus.getValue();
                                    ActionReporter.reportPageEvent(
                                            "ad_trial_game_install_success", null,
                                            pkgName);
                                    // The break leaves only the inner map; a package found in
                                    // several groups is reported for each one, and the last match
                                    // wins.
                                    break;
                                }
                            }
                        }
                    }

                    if (pageEventAdInfo != null
                            && trialDownloadsByUniqueId.containsKey(pageEventAdInfo.uniqueId)) {
                        Map<String, AdResourceInfo> adResourceInfoMap =
                                trialDownloadsByUniqueId.get(pageEventAdInfo.uniqueId);
                        if (adResourceInfoMap != null
                                && adResourceInfoMap.containsKey(pageEventAdInfo.adPkgName)) {
                            // Once one package of a trial group is installed, the whole group is
                            // dropped and the picks are rebuilt.
                            trialDownloadsByUniqueId.remove(pageEventAdInfo.uniqueId);
                            refreshTrialStatuses();
                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }
    };

    public static void addDataListener(DataChangeListener listener) {
        // No duplicate check or pruning; cleared references stay in the list and are skipped
        // during notification.
        dataListeners.add(new WeakReference<>(listener));
    }

    public static void addObserver(AdStatusObserver observer) {
        observers.add(new WeakReference<>(observer));
    }

    /**
     * Looks through the download directory for an archive whose package name matches, and installs
     * each match. When the directory is missing or empty nothing happens at all. When files exist
     * but none match, a toast is shown and the package is removed from activeDownloads.
     */
    public static void installAdPackage(String pkgName) {
        ActionReporter.reportPageEvent("ad_game_install_start", null, pkgName);
        File apkDownloadDir = apkDownloadDir();
        if (apkDownloadDir.exists()) {
            File[] fileList = apkDownloadDir.listFiles();
            if (fileList != null && fileList.length > 0) {
                PackageManager pm = BoxApplication.getInstance().getPackageManager();
                boolean install = false;
                for (File file : fileList) {
                    PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if (info != null && TextUtils.equals(info.packageName, pkgName)) {
                        InstallHelper.install(BoxApplication.getInstance(),
                                file.getAbsolutePath(), pkgName);
                        install = true;
                    }
                }
                if (!install) {
                    ToastUtils.show("安装文件不存在");
                    // Walks backwards so removals do not shift entries that are still unchecked.
                    for (int i = activeDownloads.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(activeDownloads.get(i).adPkgName, pkgName)) {
                            activeDownloads.remove(i);
                        }
                    }
                    refreshStatuses();
                }
            }
        }
    }

    /**
     * Works like installAdPackage but reports no start event; when no archive matches, the whole
     * uniqueId group is removed instead of one package.
     */
    public static void installTrialPackage(String uniqueId, String appPkgName) {
        File apkDownloadDir = apkDownloadDir();
        if (apkDownloadDir.exists()) {
            File[] fileList = apkDownloadDir.listFiles();
            if (fileList != null && fileList.length > 0) {
                PackageManager pm = BoxApplication.getInstance().getPackageManager();
                boolean install = false;
                for (File file : fileList) {
                    PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if (info != null && TextUtils.equals(info.packageName, appPkgName)) {
                        InstallHelper.install(BoxApplication.getInstance(),
                                file.getAbsolutePath(), appPkgName);
                        install = true;
                    }
                }
                if (!install) {
                    ToastUtils.show("安装文件不存在");
                    if (trialDownloadsByUniqueId.containsKey(uniqueId)) {
                        trialDownloadsByUniqueId.remove(uniqueId);
                        refreshTrialStatuses();
                    }
                }
            }
        }
    }

    private static boolean hasActiveDownload(String pkgname) {
        boolean result = false;
        for (AdResourceInfo info : activeDownloads) {
            if (TextUtils.equals(info.adPkgName, pkgname)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static void notifyDataListeners() {
        for (WeakReference<DataChangeListener> dataListener : dataListeners) {
            if (dataListener.get() != null) {
                dataListener.get().onDataRefreshed();
            }
        }
    }

    private static void notifyDownloadComplete(AdResourceInfo info) {
        for (WeakReference<AdStatusObserver> observer : observers) {
            AdStatusObserver o = observer.get();
            if (null != o) {
                // desc is passed through as it arrived in the broadcast JSON.
                o.onDownloadComplete(info.adPkgName, info.desc);
            }
        }
    }

    /**
     * The info argument is not read, so refreshStatuses passes null.
     */
    private static void notifyIdle(AdResourceInfo info) {
        for (WeakReference<AdStatusObserver> observer : observers) {
            AdStatusObserver o = observer.get();
            if (null != o) {
                o.onIdle();
            }
        }
    }

    private static void notifyInstalling(AdResourceInfo info) {
        for (WeakReference<AdStatusObserver> observer : observers) {
            AdStatusObserver o = observer.get();
            if (null != o) {
                o.onInstalling(info.desc);
            }
        }
    }

    private static void notifyProgress(AdResourceInfo info) {
        for (WeakReference<AdStatusObserver> observer : observers) {
            AdStatusObserver o = observer.get();
            if (null != o) {
                o.onProgressChanged(info.progress, info.desc);
            }
        }
    }

    /**
     * Searches from the end, removes the last entry for the package and returns its former index,
     * or -1 when none exists; the status receiver calls it only after hasActiveDownload returns
     * true, so -1 never reaches add.
     */
    private static int removeActiveIndex(String pkgname) {
        int result = -1;
        for (int i = activeDownloads.size() - 1; i >= 0; i--) {
            AdResourceInfo info = activeDownloads.get(i);
            if (TextUtils.equals(info.adPkgName, pkgname)) {
                activeDownloads.remove(i);
                result = i;
                break;
            }
        }

        return result;
    }

    private static void notifyStatusChanged(AdResourceInfo info) {
        for (WeakReference<AdStatusObserver> observer : observers) {
            AdStatusObserver o = observer.get();
            if (null != o) {
                o.onStatusChanged(info.desc);
            }
        }
    }

    /**
     * Sends at most one callback per call, chosen by priority across the whole list: any installed
     * package first, then the first status 8, then the first status 4, then the first status 16.
     * An empty list gives onIdle, and a list with none of these gives no callback. For [A status
     * 4, B status 8], B is reported as complete even though A comes first.
     */
    private static void refreshStatuses() {
        if (!activeDownloads.isEmpty()) {
            for (AdResourceInfo info : activeDownloads) {
                if (ApkUtils.isInstalled(info.adPkgName)) {
                    notifyInstalling(info);
                    return;
                }
            }
            for (AdResourceInfo info : activeDownloads) {
                // status 8代表下载完成
                if (8 == info.status) {
                    notifyDownloadComplete(info);
                    return;
                }
            }
            for (AdResourceInfo info : activeDownloads) {
                // status 4 代表下载中
                if (4 == info.status) {
                    // Records the reported entry so StatusRefreshTask can check later whether its
                    // progress has moved.
                    latestByPackage.put(info.adPkgName, info);
                    notifyProgress(info);
                    return;
                }
            }

            for (AdResourceInfo info : activeDownloads) {
                if (16 == info.status) {
                    latestByPackage.put(info.adPkgName, info);
                    notifyStatusChanged(info);
                    return;
                }
            }
        } else {
            notifyIdle(null);
        }
    }

    /**
     * For each uniqueId group this picks the status 4 entry with the highest progress or, failing
     * that, a status 16 entry, stores it by package and by uniqueId, and then notifies data
     * listeners even when nothing was picked.
     */
    private static void refreshTrialStatuses() {
        latestTrialByUniqueId.clear();
        for (Map.Entry<String, Map<String, AdResourceInfo>> entry : trialDownloadsByUniqueId
                .entrySet()) {
            Map<String, AdResourceInfo> adResourceInfoMap = entry.getValue();
            AdResourceInfo maxProgressActiveDownloadInfo = null;
            for (Map.Entry<String, AdResourceInfo> downloadStatus : adResourceInfoMap.entrySet()) {
                // status 8代表下载完成，找到的数据不参与选择
                if (8 == downloadStatus.getValue().status) {
                    break;
                }
            }
            if (null == maxProgressActiveDownloadInfo) {
                for (Map.Entry<String, AdResourceInfo> downloadStatus : adResourceInfoMap.entrySet()) {
                    // 找到进度数最大的数据
                    if (downloadStatus.getValue().status == 4) {
                        if (maxProgressActiveDownloadInfo == null) {
                            maxProgressActiveDownloadInfo = downloadStatus.getValue();
                        } else if (downloadStatus.getValue().progress > maxProgressActiveDownloadInfo.progress) {
                            maxProgressActiveDownloadInfo = downloadStatus.getValue();
                        }
                    }
                }
            }
            if (null == maxProgressActiveDownloadInfo) {
                for (Map.Entry<String, AdResourceInfo> downloadStatus : adResourceInfoMap.entrySet()) {
                    // The maps are HashMaps, so when several status 16 entries exist, which one is
                    // taken follows hash iteration order.
                    if (downloadStatus.getValue().status == 16) {
                        maxProgressActiveDownloadInfo = downloadStatus.getValue();
                        break;
                    }
                }
            }
            if (maxProgressActiveDownloadInfo != null) {
                latestByPackage.put(maxProgressActiveDownloadInfo.adPkgName,
                        maxProgressActiveDownloadInfo);
                //使用广告唯一id作为键
                latestTrialByUniqueId.put(entry.getKey(), maxProgressActiveDownloadInfo);
            }
        }
        notifyDataListeners();
    }

    public static void onPackageInstalled(String pkgname) {
        // pkgname is not used; the whole list is re-evaluated.
        refreshStatuses();
    }

    public static void register(Context context) {
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("action_ad_notify_status");
        statusFilter.addAction("action_trial_ad_notify_status");
        // The status actions go through LocalBroadcastManager, so only broadcasts sent inside this
        // process arrive.
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(statusReceiver, statusFilter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // System package broadcasts carry a package: URI, and without this scheme the filter would
        // not match them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageFilter);
    }

    public static void removeInstalledAds() {
        // Walks backwards so each removal shifts only entries that were already checked.
        for (int i = activeDownloads.size() - 1; i >= 0; i--) {
            AdResourceInfo adResourceInfo = activeDownloads.get(i);
            if (ApkUtils.isInstalled(adResourceInfo.adPkgName)) {
                activeDownloads.remove(i);
            }
        }
        refreshStatuses();
    }

    private static void scheduleRefresh(Runnable task) {
        if (handler != null) {
            // Removing before posting keeps at most one pending run per task, 10,000 ms after the
            // latest call.
            handler.removeCallbacks(task);
            handler.postDelayed(task, 10_000);
        }
    }

    public static void unregister(Context context) {
        try {
            if (handler != null) {
                handler.removeCallbacks(gameRefreshTask);
                handler.removeCallbacks(trialRefreshTask);
            }
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the catch below prints.
            context.unregisterReceiver(packageReceiver);
            LocalBroadcastManager.getInstance(context.getApplicationContext())
                    .unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告状态监听接口
     */
    public interface AdStatusObserver {

        // 安装中的状态
        void onInstalling(String desc);

        // 下载完成状态
        void onDownloadComplete(String pkgName, String desc);

        // 下载中进度变化
        void onProgressChanged(int progress, String desc);

        // 空闲状态：没有下载或安装
        void onIdle();

        // 其他状态通知：支持广告状态
        void onStatusChanged(String desc);
    }

    public interface DataChangeListener {
        void onDataRefreshed();
    }

    /**
     * Filled from the broadcast JSON; status and progress drive the refresh logic, and desc and
     * progress are passed on to observers.
     */
    public static class AdResourceInfo implements Serializable {

        public String uniqueId;
        // 进度
        public int progress;
        // 广告状态
        public int status;
        public String title;
        public String icon;
        public String desc;
        public String adPkgName;
    }

    /**
     * Install-report record held in pendingInstalls under the package name.
     */
    public static class PendingInstall {

        public int adId;
        public String apkPath;
    }

    /**
     * The game and trial tasks are two instances of this class, so whichever one fires
     * re-evaluates both flows; it does not reschedule itself.
     */
    private static class StatusRefreshTask implements Runnable {

        @Override
        public void run() {
            if (!activeDownloads.isEmpty()) {
                for (AdResourceInfo info : activeDownloads) {
                    if (latestByPackage.containsKey(info.adPkgName)) {
                        AdResourceInfo latestInfo = latestByPackage.get(info.adPkgName);
                        // A download still at status 4 whose recorded progress is at least its own
                        // has not advanced since the last refresh and becomes status 16. With own
                        // progress 40 and recorded progress 40, it switches, so the next refresh
                        // reports onStatusChanged instead of progress.
                        if (info.status == 4
                                && latestInfo.progress >= info.progress) {
                            info.status = 16;
                        }
                    }
                }
                refreshStatuses();
            }
            if (!latestTrialByUniqueId.isEmpty()) {
                for (Map.Entry<String, AdResourceInfo> info : latestTrialByUniqueId.entrySet()) {
                    if (latestByPackage.containsKey(info.getValue().adPkgName)) {
                        AdResourceInfo latestInfo = latestByPackage.get(info.getValue().adPkgName);
                        if (info.getValue().status == 4
                                && latestInfo.progress >= info.getValue().progress) {
                            // These values are the same objects held in trialDownloadsByUniqueId,
                            // so the change to 16 survives when refreshTrialStatuses rebuilds the
                            // picks.
                            info.getValue().status = 16;
                        }
                    }
                }
                refreshTrialStatuses();
            }
        }
    }
}
