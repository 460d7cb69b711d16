/*
 * Downloads APK files through the system DownloadManager and reports ad download and install
 * events. For an ad, onStartCommand stores an InstallInfo in the static pendingAds map keyed by
 * the URL and tracks downloadStart. It then enqueues the file. On DOWNLOAD_COMPLETE the first
 * receiver looks up the finished row, tracks downloadFinish, opens the installer on the local file
 * and tracks installStart. InstallCompleteReceiver later reports installFinish when
 * AppInstallReceiver broadcasts the installed package.
 */
package com.ixtatec.assistant.terrariabox.startmotor.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixtatec.assistant.ad.event.AdEventTracker;
import com.ixtatec.assistant.ad.event.InstallInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DownloadGGService extends Service {
    private BroadcastReceiver downloadCompleteReceiver;
    private BroadcastReceiver installCompleteReceiver;
    /**
     * Shared with InstallCompleteReceiver and keyed by the download URL string. No code here
     * removes an entry, so it grows with each distinct ad URL for the life of the process. All
     * shown reads and writes run on the main thread, where onStartCommand and these receivers run.
     */
    static Map<String, InstallInfo> pendingAds = new HashMap<>();

    /**
     * Receivers are built here but registered only in onCreate, so they receive nothing before the
     * service is created.
     */
    public DownloadGGService() {
        downloadCompleteReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context receiverContext, Intent downloadIntent) {
                if (downloadIntent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                    // Reads DownloadManager.EXTRA_DOWNLOAD_ID; a missing extra yields 0.
                    long downloadId = downloadIntent.getLongExtra("extra_download_id", 0L);
                    downloadIntent.toString();
                    Context context = DownloadGGService.this;
                    // "download" is the value of Context.DOWNLOAD_SERVICE.
                    DownloadManager manager = (DownloadManager) context.getSystemService("download");
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = manager.query(query);
                    try {
                        // Filtering by one id gives at most one row, so the loop body runs once or
                        // not at all.
                        while (cursor.moveToNext()) {
                            // local_uri is the file the download was written to. uri is the
                            // address the request was made with, which is the pendingAds key.
                            String uri = cursor.getString(cursor.getColumnIndex("local_uri"));
                            String uri1 = cursor.getString(cursor.getColumnIndex("uri"));
                            // An ad entry matches only when the uri column text equals the
                            // downloadUrl string passed to onStartCommand.
                            if (!TextUtils.isEmpty(uri1) && pendingAds.containsKey(uri1)) {
                                if (pendingAds.containsKey(uri1)) {
                                    InstallInfo installInfo = pendingAds.get(uri1);
                                    Map<String, String> param = new HashMap<>();
                                    param.put("adPid", installInfo.getAdPid());
                                    param.put("adSource", installInfo.getAdSource());
                                    param.put("pkgName", installInfo.getPackageName());
                                    param.put("adDetail", installInfo.getAdDetail());
                                    AdEventTracker.track("downloadFinish", installInfo.getPid(), installInfo.getBid(), param);
                                }
                            }
                            // Runs for every completed row, ad or not, so any APK downloaded by
                            // this service opens the installer.
                            Uri uri2 = Uri.parse(uri);
                            Intent intent = new Intent("android.intent.action.VIEW");
                            // Starting an activity from a Service context needs
                            // FLAG_ACTIVITY_NEW_TASK, or startActivity fails.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The APK MIME type routes the VIEW intent to the package installer.
                            intent.setDataAndType(uri2, "application/vnd.android.package-archive");
                            context.startActivity(intent);
                            // Tracked after startActivity, so installStart is sent only if the
                            // installer launch did not throw.
                            if (pendingAds.containsKey(uri1)) {
                                InstallInfo installInfo = pendingAds.get(uri1);
                                Map<String, String> param = new HashMap<>();
                                param.put("adPid", installInfo.getAdPid());
                                param.put("adSource", installInfo.getAdSource());
                                param.put("pkgName", installInfo.getPackageName());
                                param.put("adDetail", installInfo.getAdDetail());
                                AdEventTracker.track("installStart", installInfo.getPid(), installInfo.getBid(), param);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closed in finally, so the cursor is released on both normal exit and
                        // exception.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }
        };
        installCompleteReceiver = new InstallCompleteReceiver();
    }

    /**
     * Get a pending ad info by the package it installs (entries are stored by download url).
     *
     * @param packageName package of the ad's app.
     * @return Ad info, null if none is stored for the package.
     */
    public static InstallInfo getPendingAd(String packageName) {
        // Linear scan in HashMap order, so when several URLs share a package, which entry is
        // returned is not defined.
        for (InstallInfo info : pendingAds.values()) {
            if (TextUtils.equals(packageName, info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * key is a download URL, not a package name, and an unknown key does nothing. The entry stays
     * in the map, so a second call reports installFinish again.
     */
    public static void reportInstallFinish(String key) {
        if (pendingAds.containsKey(key)) {
            InstallInfo installInfo = pendingAds.get(key);
            Map<String, String> eventExtra = new HashMap<>();
            eventExtra.put("adPid", installInfo.getAdPid());
            eventExtra.put("adSource", installInfo.getAdSource());
            eventExtra.put("pkgName", installInfo.getPackageName());
            eventExtra.put("adDetail", installInfo.getAdDetail());
            AdEventTracker.track("installFinish", installInfo.getPid(), installInfo.getBid(), eventExtra);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Receives the broadcast AppInstallReceiver sends for each added package.
        IntentFilter filter = new IntentFilter("APP_INSTALL_COMPLETE_ACTION");
        this.registerReceiver(installCompleteReceiver, filter);
        this.registerReceiver(downloadCompleteReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }

    @Override
    public void onDestroy() {
        // Unregistered here to match the registrations in onCreate, so no receiver outlives the
        // service.
        if (downloadCompleteReceiver != null) {
            this.unregisterReceiver(downloadCompleteReceiver);
        }

        if (installCompleteReceiver != null) {
            this.unregisterReceiver(installCompleteReceiver);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String downloadUrl = intent.getStringExtra("downloadUrl");
            String packageName = intent.getStringExtra("packageName");
            // Ad tracking needs isAd true and a non-empty packageName and downloadUrl. Without
            // them the URL is still downloaded below, with no ad entry.
            if (intent.getBooleanExtra("isAd", false) && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(downloadUrl)) {
                String bid = intent.getStringExtra("bid");
                String pid = intent.getStringExtra("pid");
                String adPid = intent.getStringExtra("adPid");
                String adSource = intent.getStringExtra("adSource");
                String adDetail = intent.getStringExtra("adDetail");
                // A repeat call with the same URL replaces the earlier InstallInfo.
                pendingAds.put(downloadUrl, new InstallInfo(packageName, bid, pid, adPid, adSource, adDetail));
                if (pendingAds.containsKey(downloadUrl)) {
                    InstallInfo val = pendingAds.get(downloadUrl);
                    HashMap eventExtra = new HashMap();
                    eventExtra.put("adPid", val.getAdPid());
                    eventExtra.put("adSource", val.getAdSource());
                    eventExtra.put("pkgName", val.getPackageName());
                    eventExtra.put("adDetail", val.getAdDetail());
                    AdEventTracker.track("downloadStart", val.getPid(), val.getBid(), eventExtra);
                }
            }

            // Only http and https URLs are enqueued; a null scheme, another scheme or a parse
            // failure returns without a download.
            if (!TextUtils.isEmpty(downloadUrl)) {
                try {
                    DownloadManager downloadManager = (DownloadManager) this.getSystemService("download");

                    Uri uri;
                    try {
                        uri = Uri.parse(downloadUrl);
                        String scheme = uri.getScheme();
                        if (scheme == null) {
                            return Service.START_NOT_STICKY;
                        }
                        // 只下载 http/https 地址
                        if (!scheme.equals("http") && !scheme.equals("https")) {
                            return Service.START_NOT_STICKY;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return Service.START_NOT_STICKY;
                    }

                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setMimeType("application/vnd.android.package-archive");
                    // A random UUID name stops two downloads of the same URL, such as two taps on
                    // one ad, from writing the same file.
                    String fileName = UUID.randomUUID().toString() + ".apk";
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    // The returned id is not kept; the completion receiver matches ads by the
                    // request URI column instead.
                    downloadManager.enqueue(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // START_NOT_STICKY on every path: if the process is killed, the system does not restart
        // the service to redeliver the request.
        return Service.START_NOT_STICKY;
    }
}
