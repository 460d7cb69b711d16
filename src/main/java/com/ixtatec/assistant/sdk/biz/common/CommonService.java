/*
 * Runs app tasks selected by a numeric action code and ties package installs back to ad
 * bookkeeping. Static send helpers start the service with "perform_action_code" and an optional
 * "extra_data" bundle. onStartCommand forwards these as Messages to CommandHandler, which runs
 * each task on a private HandlerThread. A package receiver registered in onCreate matches
 * installed packages against the public static maps adTasks and groupAdPackages and against
 * PluginAdService's trackedPkgs and confirmedPkgs sets. It then reports, queues follow-up actions
 * and sends local broadcasts.
 */
package com.ixtatec.assistant.sdk.biz.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixtatec.assistant.ActionReporter;
import com.ixtatec.assistant.AdConfigUpdater;
import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.HaidaowangTaskNotifier;
import com.ixtatec.assistant.QihaimitanTaskNotifier;
import com.ixtatec.assistant.TaskFinishChecker;
import com.ixtatec.assistant.UnreceivedTasksQuery;
import com.ixtatec.assistant.UpgradeChecker;
import com.ixtatec.assistant.UserInfoRefresher;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.ad.AdDownloadStatusHelper;
import com.ixtatec.assistant.sdk.biz.ad.AdManager;
import com.ixtatec.assistant.sdk.biz.mine.ad.CancelAdTask;
import com.ixtatec.assistant.sdk.biz.mine.ad.PkgAdNotifyTask;
import com.ixtatec.assistant.sdk.biz.mine.ad.beans.CheckRewardsBean;
import com.ixtatec.assistant.sdk.biz.mine.task.service.PluginAdService;
import com.ixtatec.assistant.sdk.sandbox.PluginManager2;
import com.melvabex.sdk.business.upgrade.bean.CheckVersionBean;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CommonService extends Service {

    private CommandHandler commandHandler;
    /**
     * Keyed by the installed ad package. The entry's own pkgName is a separate package, reported
     * as "apk". Entries are read and removed by packageReceiver.
     */
    public static Map<String, AdTaskInfo> adTasks = new HashMap<>();
    /**
     * Maps a group id to the ad packages it waits on. A group is dropped after its first matching
     * install.
     */
    public static Map<String, Set<String>> groupAdPackages = new HashMap<>();
    /**
     * Local broadcast action that packageReceiver sends when an install matches a group in
     * groupAdPackages.
     */
    public static String AD_NOTIFY_ACTION = "action_function_ad_notifycation";
    public static HashMap<String, String> groupParams = new LinkedHashMap<>();
    public static Boolean enabled = false;
    public static CheckVersionBean latestVersion;

    public static CheckRewardsBean rewardsBean;


    /**
     * Sends code 5, which CommandHandler maps to UpgradeChecker, the same result as sendAction(5).
     */
    public static void startPluginTask() {
        Intent intent = new Intent(BoxApplication.getInstance(), CommonService.class);
        intent.putExtra("perform_action_code", 5);
        BoxApplication.getInstance().startService(intent);
    }

    /**
     * 执行代码有关
     *
     * @param code action code
     */
    public static void sendAction(int code) {
        // Codes with a case in CommandHandler are 1, 2, 5, 6, 8, 9, 10, 12, 13 and 14. Any other
        // code is queued but does nothing.
        Intent intent = new Intent(BoxApplication.getInstance(), CommonService.class);
        intent.putExtra("perform_action_code", code);
        BoxApplication.getInstance().startService(intent);
    }

    public static void sendActionWithData(int code, Bundle bundle) {
        Intent intent = new Intent(BoxApplication.getInstance(), CommonService.class);
        intent.putExtra("perform_action_code", code);
        intent.putExtra("extra_data", bundle);
        BoxApplication.getInstance().startService(intent);
    }


    /**
     * Code 1 passes the bundle to TaskFinishChecker as msg.obj.
     */
    public static void sendDataAction(Bundle data) {
        Intent intent = new Intent(BoxApplication.getInstance(), CommonService.class);
        intent.putExtra("perform_action_code", 1);
        intent.putExtra("extra_data", data);
        BoxApplication.getInstance().startService(intent);
    }

    /**
     * Code 2 runs UnreceivedTasksQuery.
     */
    public static void sendRefresh() {
        Intent intent = new Intent(BoxApplication.getInstance(), CommonService.class);
        intent.putExtra("perform_action_code", 2);
        BoxApplication.getInstance().startService(intent);
    }

    /**
     * Code 6 runs UserInfoRefresher.
     */
    public static void sendCleanup() {
        Intent intent = new Intent(BoxApplication.getInstance(), CommonService.class);
        intent.putExtra("perform_action_code", 6);
        BoxApplication.getInstance().startService(intent);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, and the Handlers created
     * inside bind to the main looper. Removal broadcasts also arrive but fall through, since only
     * ADDED and REPLACED are handled.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED) || TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
                    // The data is a package URI, so the scheme-specific part is the bare package
                    // name. For example, "package:com.example.app" gives "com.example.app".
                    final String pkgName = intent.getData().getSchemeSpecificPart();
                    if (PluginAdService.trackedPkgs.contains(pkgName)) {
                        // Waits 2000 ms before checking isInstalled and reporting. The package is
                        // then dropped from trackedPkgs, so it is reported only once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 上报程序是否安装成功
                                ActionReporter.reportPluginInstall("ad_box_app_install_success", pkgName, ApkUtils.isInstalled(pkgName), PluginAdService.confirmedPkgs.contains(pkgName));
                                PluginAdService.trackedPkgs.remove(pkgName);
                            }
                        }, 2000);
                    }
                    // Only packages registered as ad tasks get policy lookup, the code 10 notify,
                    // cleanup of the downloaded apk and the confirmed-install report.
                    if (adTasks.containsKey(pkgName)) {
                        AdManager.getPolicyInfo(adTasks.get(pkgName).pkgName);
                        Bundle bundle = new Bundle();
                        bundle.putInt("adSource", 2);
                        bundle.putInt("taskId", adTasks.get(pkgName).taskId);
                        bundle.putString("pkgName", adTasks.get(pkgName).pkgName);
                        bundle.putBoolean("isSpecial", adTasks.get(pkgName).isSpecial);
                        // Queues PkgAdNotifyTask on the worker thread with adSource 2 and the
                        // task's id, package and special flag.
                        sendActionWithData(10, bundle);
                        // After 2000 ms, this reports and clears both the confirmedPkgs and
                        // adTasks entries, but only if the package was confirmed. Otherwise the
                        // adTasks entry stays for a later install broadcast.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PluginAdService.confirmedPkgs.contains(pkgName)) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("action", "ad_install_action");
                                    params.put("count", "1");
                                    params.put("apk", adTasks.get(pkgName).pkgName);
                                    params.put("adPkgName", pkgName);
                                    ActionReporter.reportMapEvent("ad_install_action", params);
                                    PluginAdService.confirmedPkgs.remove(pkgName);
                                    if (adTasks.containsKey(pkgName)) {
                                        adTasks.remove(pkgName);
                                    }
                                }
                            }
                        }, 2000);
                        AdDownloadStatusHelper.onPackageInstalled(pkgName);
                        // Deletes only the .apk files in the sandbox GDTDOWNLOAD/apk folder whose
                        // archive package equals the installed one. Other downloads and files that
                        // do not parse are left.
                        File gdtDownloadFolder = new File(PluginManager2.describeCode(BoxApplication.getInstance().getSandboxUid()), "GDTDOWNLOAD/apk");
                        if (gdtDownloadFolder.exists()) {
                            File[] files = gdtDownloadFolder.listFiles();
                            if (files != null) {
                                for (File f : files) {
                                    if (f.getName().endsWith(".apk")) {
                                        PackageInfo archivePack = getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(), 0);
                                        if (archivePack != null && TextUtils.equals(archivePack.packageName, pkgName)) {
                                            f.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //这里判断是否弹框提示的广告安装，如果有弹框的，满足条件弹框
                    Iterator<Map.Entry<String, Set<String>>> iterator = groupAdPackages.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Set<String>> next = iterator.next();
                        Set<String> pkgNames = next.getValue();
                        if (pkgNames != null && pkgNames.contains(pkgName)) {
                            String id = next.getKey();
                            //通知弹框检查已安装的广告
                            Intent notifyIntent = new Intent();
                            notifyIntent.setAction(AD_NOTIFY_ACTION);
                            notifyIntent.putExtra("groupId", next.getKey());
                            notifyIntent.putExtra("adPkgName", pkgName);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(notifyIntent);
                            groupAdPackages.remove(id);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a null intent data URI, is printed and swallowed so the
                // receiver keeps working for later broadcasts.
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // A single worker thread means tasks run one at a time, in arrival order, off the main
        // thread.
        HandlerThread thread = new HandlerThread(getClass().getName());
        thread.start();
        commandHandler = new CommandHandler(thread.getLooper());
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addDataScheme("package");
        // Stays registered for the service's lifetime and is unregistered in onDestroy.
        registerReceiver(packageReceiver, pkgFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != packageReceiver) {
            unregisterReceiver(packageReceiver);
        }
        if (null != commandHandler) {
            // Quitting the looper ends the worker thread, and messages still queued are not run.
            commandHandler.getLooper().quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // -1 marks "nothing to do". It covers a null intent and a start without the extra.
        int code = -1;
        if (null != intent) {
            code = intent.getIntExtra("perform_action_code", -1);
        }
        if (-1 != code) {
            // extra_data may be absent, in which case msg.obj is null and reaches the task
            // unchanged.
            Message msg = commandHandler.obtainMessage(code, intent.getBundleExtra("extra_data"));
            msg.sendToTarget();
        }

        // The service is not restarted after being killed unless something calls startService
        // again.
        return Service.START_NOT_STICKY;
    }


    private class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Most cases re-post a Runnable to the same handler, so the work still runs on the
            // worker thread, after messages already queued. Cases 13 and 14 run inline.
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            new UnreceivedTasksQuery().call();
                        }
                    });
                    break;


                case 6:
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            new UserInfoRefresher().call();
                        }
                    });
                    break;

                // Code 5 runs UpgradeChecker, the same code startPluginTask sends.
                case 5:
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            new UpgradeChecker().call();
                        }
                    });
                    break;

                case 1:
                    final Object data = msg.obj;
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            new TaskFinishChecker().call(data);
                        }
                    });
                    break;
                // Sent by packageReceiver with the ad task's details.
                case 10:
                    final Object obj = msg.obj;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new PkgAdNotifyTask().execute(obj);
                        }
                    });
                    break;
                case 8:
                    final Object obj1 = msg.obj;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            new CancelAdTask().execute(obj1);
                        }
                    });
                    break;
                case 12:
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.refreshAds();
                        }
                    });
                    break;

                case 9:
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            new AdConfigUpdater().run();
                        }
                    });
                    break;

                case 13:
                    //海岛王上报做任务
                    new HaidaowangTaskNotifier().run(msg.obj);
                    break;

                case 14:
                    //奇海秘坛上报做任务
                    new QihaimitanTaskNotifier().run(msg.obj);
                    break;

            }
        }
    }

    /**
     * Holds one ad install task. packageReceiver reads taskId, pkgName and isSpecial from it when
     * the matching package is installed.
     */
    public static class AdTaskInfo {
        private String id;
        private int taskId;
        private String pkgName;

        private boolean isSpecial;


        public AdTaskInfo(String id, int taskId, String pkgName, boolean isSpecial) {
            this.id = id;
            this.taskId = taskId;
            this.pkgName = pkgName;
            this.isSpecial = isSpecial;
        }
    }
}
