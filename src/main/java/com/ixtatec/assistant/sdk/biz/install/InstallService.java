/*
 * Queues install requests for game archives on a background HandlerThread. There, each archive's
 * cfg.json is read, its packaged APK is extracted to cache and compared with any installed copy,
 * its data entries are unzipped to storage, and the APK is handed to an install screen. A
 * main-looper handler owns the progress notification and opens the alert and failure screens, so
 * work-thread code only posts messages to it. Listeners get progress, status and completion
 * callbacks from the unzip step, under a lock on the listener list. The constructor also registers
 * a package add/remove receiver and starts file observers on download folders of every storage
 * root.
 */
package com.ixtatec.assistant.sdk.biz.install;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixtatec.assistant.FileCopier;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.NetworkUtils;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.install.activity.DummyInstallActivity;
import com.ixtatec.assistant.sdk.biz.install.activity.InstallFailedActivity;
import com.ixtatec.assistant.sdk.biz.install.activity.InstallHelperFoundActivity;
import com.ixtatec.assistant.sdk.biz.install.activity.InstallHelperPromptActivity;
import com.ixtatec.assistant.sdk.biz.install.activity.InstallHelperWarningActivity;
import com.ixtatec.assistant.sdk.biz.install.activity.SignatureConflictAlertActivity;
import com.ixtatec.assistant.sdk.biz.install.entity.GameFile;
import com.ixtatec.assistant.sdk.biz.install.entity.InstallConfig;
import com.ixtatec.assistant.widgets.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstallService {
    /**
     * Set by the first getInstance call; later calls return it and ignore their Context argument.
     */
    private static InstallService instance;

    /**
     * Forwards package installs, and removals that are not part of an upgrade, to the work thread
     * through packageAdded and packageRemoved.
     */
    public class PackageIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is
                // the package name. A missing data URI throws, and the catch below swallows it.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    packageAdded(packageName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                        && !intent.hasExtra(Intent.EXTRA_REPLACING)) {
                    packageRemoved(packageName);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the "install_file" thread, so handleTask's file IO and its blocking wait stay off
     * the main thread. Queued tasks run one at a time in posting order.
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 0 carries an InstallTask from queueInstall or queueInstallWithOptions. Codes 1
            // and 2 are posted by packageAdded and packageRemoved with a package name.
            switch (msg.what) {
                case 0:
                    // The instanceof check also rejects a null obj.
                    if (msg.obj instanceof InstallTask) {
                        InstallTask task = (InstallTask) msg.obj;
                        handleTask(task);
                    }
                    break;
                case 1:
                case 2:
                default:
                    break;
            }
        }

    }

    /**
     * Runs on the main looper. Code 0 updates the progress text, 1 cancels the notification, 2
     * sets visibility, 3 shows the signature-conflict alert for an InstallConfig, and 4 shows the
     * failure screen.
     */
    private class UiHandler extends Handler {
        /**
         * Only read and written on the main thread, so it needs no lock. It starts false, so
         * progress text is dropped until setProgressVisible(true) is handled.
         */
        private boolean notificationVisible;

        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (notificationVisible) {
                        notificationBuilder.setContentTitle("\u6b63\u5728\u5b89\u88c5\u6e38\u620f\u6570\u636e\u5305");
                        notificationBuilder.setSubText((String) msg.obj);
                        // Tapping the notification reopens the prompt screen. SINGLE_TOP with
                        // CLEAR_TOP reuses an existing instance instead of stacking another one.
                        notificationBuilder
                                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context,
                                        InstallHelperPromptActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0));
                        notification = notificationBuilder.build();
                        // The fixed id 101 makes each update replace the same notification, and
                        // lets codes 1 and 2 cancel it.
                        notificationManager.notify(101, notification);
                    }
                    // Drops progress messages queued behind this one, so a burst from the unzip
                    // callback collapses into one redraw. A message posted after this point is
                    // still shown.
                    removeMessages(0);
                    break;
                case 1:
                    notificationManager.cancel(101);
                    break;
                case 2:
                    // obj is the Boolean boxed by setProgressVisible. Hiding also removes a
                    // notification that is already showing.
                    notificationVisible = (Boolean) msg.obj;
                    if (!notificationVisible)
                        notificationManager.cancel(101);
                    break;
                case 3:
                    // NEW_TASK is required because context is not an Activity.
                    Intent alertIntent = new Intent(context, SignatureConflictAlertActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    alertIntent.putExtra("alert_title", context.getResources().getString(R.string.install_alert));
                    alertIntent.putExtra("alert_message",
                            context.getResources().getString(R.string.install_signature_different));
                    // The config travels as an intent extra, so InstallConfig must be Serializable
                    // or Parcelable for this putExtra to compile.
                    alertIntent.putExtra("package_info", (InstallConfig) msg.obj);
                    context.startActivity(alertIntent);
                    break;
                case 4:
                    // Posted when an extracted or given file cannot be parsed as a package
                    // archive.
                    context.startActivity(new Intent(context, InstallFailedActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    ));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * One queued install request. It is mutable because handleTask rewrites sourcePath after
     * renaming an .apk source.
     */
    private static class InstallTask {
        /**
         * Neither constructor sets this, so it keeps its default unless assigned directly. It is
         * passed on to startInstall and to the prompt intent.
         */
        String gameId;
        String sourcePath;
        long fileSize;
        boolean copyData;
        boolean allowInstall;
        /**
         * Both constructors set this to true, so handleTask takes the archive branch for tasks
         * built here.
         */
        boolean needsUnzip;
        String gameName;

        /**
         * Both data copy and install are enabled, and gameName stays null.
         */
        InstallTask(String sourcePath, long fileSize) {
            this.sourcePath = sourcePath;
            this.fileSize = fileSize;
            this.copyData = true;
            this.allowInstall = true;
            this.needsUnzip = true;
        }

        /**
         * copyData false skips installData entirely. allowInstall false stops the APK install
         * after the data copy.
         */
        InstallTask(String sourcePath, String gameName, long fileSize, boolean copyData, boolean allowInstall) {
            this.sourcePath = sourcePath;
            this.gameName = gameName;
            this.fileSize = fileSize;
            this.copyData = copyData;
            this.allowInstall = allowInstall;
            this.needsUnzip = true;
        }
    }

    /**
     * Watches one directory for files closed after writing. Watching starts inside the
     * constructor. The watchedDirs list keeps each instance referenced, since a FileObserver that
     * is garbage-collected stops delivering events.
     */
    public class DirectoryWatcher extends FileObserver {
        private String watchedPath;

        public DirectoryWatcher(String path) {
            super(path);
            watchedPath = path;
            startWatching();
            Log.e("LanteVik", "Monitor : " + watchedPath);
        }

        @Override
        public void onEvent(int event, String path) {
            // Only CLOSE_WRITE counts: a writer has closed the file, so a finished download is
            // probed instead of a partly written one.
            if ((event & FileObserver.CLOSE_WRITE) != FileObserver.CLOSE_WRITE)
                return;
            if (!TextUtils.isEmpty(path)) {
                // path is relative to the watched directory.
                File file = new File(watchedPath, path);
                if (file.exists()) {
                    File f = file;
                    // For a directory, the newest regular file is taken, but only inside the
                    // listed download folder names. For example, files modified at 1000 and 3000
                    // ms give the 3000 one. Any other directory yields null.
                    if (f.isDirectory()) {
                        File[] files;
                        if ((TextUtils.equals(f.getName(), "BaiduNetDisk")
                                || TextUtils.equals(f.getName(), InstallConstants.DOWNLOAD_DIR_NAME)
                                || TextUtils.equals(f.getName(), "UCDownloads")
                                || f.getAbsolutePath().endsWith("/QQBrowser/\u5176\u4ed6") || f
                                    .getAbsolutePath().endsWith("/GDTDOWNLOAD/apk"))
                                && (files = f.listFiles()) != null && files.length > 0) {
                            long time = 0;
                            File top = null;
                            for (File sub : files) {
                                if (sub.isFile() && sub.lastModified() > time) {
                                    top = sub;
                                    time = sub.lastModified();
                                }
                            }
                            f = top;
                        } else {
                            f = null;
                        }

                        // The chosen file must have been modified within the last 10000 ms. With
                        // now at 50000 and a modification at 39000, it is dropped.
                        if (f != null && f.lastModified() < System.currentTimeMillis() - 10000) {
                            f = null;
                        }
                    }

                    Log.e("LanteVik", "FileObserver:" + Integer.toHexString(event) + " : " + f);
                    try {
                        // The archive check parses the event's own file. A parse exception or a
                        // non-gazip result ends handling silently.
                        GameFile ff = new GameFile(file.getAbsolutePath());
                        ff.parse();
                        if (!ff.isGaZip())
                            return;
                    } catch (Exception e) {
                        return;
                    }
                    // Matching is case-insensitive because the name is lowercased first, so
                    // "GAME.ZIP" passes.
                    String fileName = f.getName().toLowerCase();
                    if (f != null && (fileName.endsWith(".gazip") || fileName.endsWith(".zip"))) {
                        // The found archive's absolute path goes in "extra_file". NEW_TASK is
                        // needed because context is not an Activity.
                        context.startActivity(new Intent(context, InstallHelperFoundActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_file",
                                f.getAbsolutePath()));
                    }
                }
            }
        }
    }

    /**
     * Callbacks run on the work thread during installData's unzip, while the listener lock is
     * held. Implementations must post to their own thread for UI work.
     */
    public static interface InstallListener {
        /**
         * config identifies the game being unpacked. read and total are byte counts from the
         * copier for inputFile.
         */
        void onProgress(InstallConfig config, String inputFile, long read, long total, int percent);

        void onComplete(String inputFile);

        void onStatus(String status);
    }

    /**
     * Only the last path segment of the public Downloads folder, so the constructor can rejoin it
     * under each storage root.
     */
    public static final String downloadsDirName = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getName();
    private Context context;
    private UiHandler uiHandler;
    private WorkHandler workHandler;
    private HandlerThread workThread;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private Notification notification;
    /**
     * Guarded by synchronizing on the list itself in add, remove and all three notify methods.
     */
    private List<InstallListener> listeners = new ArrayList<InstallListener>();
    private PackageIntentReceiver packageReceiver;
    /**
     * Keeps every watcher reachable for the life of the service.
     */
    private List<DirectoryWatcher> watchedDirs = new ArrayList<DirectoryWatcher>();

    private InstallService(Context context) {
        this.context = context;
        // Notification and activity work is posted here so it happens on the main thread.
        uiHandler = new UiHandler(context.getMainLooper());
        workThread = new HandlerThread("install_file");
        // The thread must be started before getLooper, because HandlerThread hands out its looper
        // only once it is running.
        workThread.start();
        workHandler = new WorkHandler(workThread.getLooper());
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built once and reused. Code 0 of UiHandler replaces the title, subtext and content
        // intent on each update. setOngoing stops the user from swiping it away.
        notificationBuilder = new NotificationCompat.Builder(context).setAutoCancel(true).setTicker("\u6b63\u5728\u5b89\u88c5\u6e38\u620f\u6570\u636e\u5305")
                .setWhen(System.currentTimeMillis()).setOngoing(true).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name)).setContentText("\u6b63\u5728\u5b89\u88c5\u6e38\u620f\u6570\u636e\u5305")
                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
        notification = notificationBuilder.build();

        packageReceiver = new PackageIntentReceiver();
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the "package" scheme, the filter would match no package broadcast, because they
        // all carry a package: URI.
        packageFilter.addDataScheme("package");
        this.context.registerReceiver(packageReceiver, packageFilter);

        // auto mount watchers on sdcards
        for (String sd : NetworkUtils.getStorageDirs(BoxApplication.getInstance())) {
            // Each storage root gets eight watchers: seven named download folders, then the root
            // itself.
            watchedDirs.add(new DirectoryWatcher(new File(sd, downloadsDirName).getAbsolutePath()));
            watchedDirs.add(new DirectoryWatcher(new File(sd, "BaiduNetDisk").getAbsolutePath()));
            watchedDirs.add(new DirectoryWatcher(new File(sd, "QQBrowser/\u5176\u4ed6").getAbsolutePath()));
            watchedDirs.add(new DirectoryWatcher(new File(sd, "UCDownloads").getAbsolutePath()));
            watchedDirs.add(new DirectoryWatcher(new File(sd, "baidu/flyflow/downloads").getAbsolutePath()));
            watchedDirs.add(new DirectoryWatcher(new File(sd, "kbrowser_fast/download").getAbsolutePath()));
            watchedDirs.add(new DirectoryWatcher(new File(sd, "GDTDOWNLOAD/apk").getAbsolutePath()));
            // Catches archives written directly into the storage root.
            watchedDirs.add(new DirectoryWatcher(sd));
        }
    }

    /**
     * The Context given on the first call is kept for the lifetime of the instance.
     */
    public static InstallService getInstance(Context context) {
        if (instance == null) {
            instance = new InstallService(context);
        }
        return instance;
    }

    /**
     * Any exception, including the thrown status -1, falls back to installing task.sourcePath
     * directly as a package.
     */
    private void handleTask(InstallTask task) {
        try {
            File file;
            if (!task.needsUnzip) {
                // install now
                startInstall(task.sourcePath, task.gameId);
            } else {
                // remove .apk extension
                if (task.sourcePath.endsWith(".apk")) {
                    // For example, "/x/game.apk" becomes "/x/game.gazip". The task then carries
                    // the new name, whether or not renameTo succeeded.
                    String newName = task.sourcePath.substring(0, task.sourcePath.length() - ".apk".length()) + ".gazip";
                    String oriPath = task.sourcePath;
                    new File(task.sourcePath).renameTo(new File(newName));
                    task.sourcePath = newName;
                }
                // parse header
                String cfg = null;
                try {
                    // A missing or unreadable cfg.json entry is rethrown to the outer catch, which
                    // tries a direct install.
                    cfg = ZipUtils.readEntryText(task.sourcePath, "cfg.json");
                } catch (Exception e) {
                    throw e;
                }
                // parseConfig catches its own JSON errors, so missing keys just leave fields at
                // their defaults.
                InstallConfig config = parseConfig(cfg);
                config.srcfile = task.sourcePath;
                // out put to cache
                config.unzippedPkgfile = ZipUtils.unzipToCache(task.sourcePath, config.pkgfile);
                // Flags 0 only checks that the extracted file parses as a package. On null, the
                // failure screen is shown and the task ends without the fallback install.
                config.pinfo = context.getPackageManager().getPackageArchiveInfo(config.unzippedPkgfile, 0);
                if (config.pinfo == null) {
                    uiHandler.sendEmptyMessage(4);
                    return;
                }
                // 0 means nothing installed under that package, or the same file or signatures. 1
                // means an installed copy differs in both. -1 means an empty path.
                int status = getInstallStatus(config.unzippedPkgfile);
                switch (status) {
                    case 0:
                        // copy obb files
                        if (!task.copyData || installData(config, task)) {
                            if (task.allowInstall) {
                                // install apk
                                file = new File(config.unzippedPkgfile);
                                // Extracts again if the cached APK was removed while the data copy
                                // ran.
                                if (!file.exists()) {
                                    config.unzippedPkgfile = ZipUtils.unzipToCache(task.sourcePath, config.pkgfile);
                                }
                                // Inside the allowInstall branch this reduces to !copyData, so
                                // startInstall runs here only when the data copy was skipped.
                                // After a copy, the APK path goes to the prompt screen as
                                // "apkPath".
                                if (!task.allowInstall || !task.copyData) {
                                    startInstall(config.unzippedPkgfile, task.gameId);
                                }
                            }
                        }
                        break;
                    case 1:
                        // conflict
                        uiHandler.obtainMessage(3, config).sendToTarget();
                        break;
                    case -1:
                    default:
                        // Sends status -1 and unknown codes to the fallback below.
                        throw new Exception();
                }
            }
        } catch (Exception e) {
            try {
                // startInstall parses the file again and decides whether it is installable. Its
                // own exceptions are dropped.
                startInstall(task.sourcePath, task.gameId);
            } catch (Exception ee) {
                // ignore this
            }
        }
    }

    private void notifyProgress(InstallConfig config, String inputFile, long read, long total, int percent) {
        synchronized (listeners) {
            // Iterates backwards under the lock, which is reentrant. A listener that removes
            // itself during the callback shifts only indices already visited.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
                    // Per-listener catch, so one failing listener does not stop the rest from
                    // being notified.
                    listeners.get(i).onProgress(config, inputFile, read, total, percent);
                } catch (Exception e) {
                    // ignore it
                }
            }
        }
    }

    private void notifyComplete(String inputFile) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
                    listeners.get(i).onComplete(inputFile);
                } catch (Exception e) {
                    // ignore it
                }
            }
        }
    }

    private void notifyStatus(String status) {
        synchronized (listeners) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
                    listeners.get(i).onStatus(status);
                } catch (Exception e) {
                    // ignore it
                }
            }
        }
    }

    private boolean installData(final InstallConfig config, InstallTask task) {
        // Hides the progress notification before the copy. Later code 0 texts are dropped until
        // something makes it visible again.
        setProgressVisible(false);
        uiHandler.obtainMessage(0, "\u70b9\u51fb\u67e5\u770b\u5b89\u88c5\u8fdb\u5ea6").sendToTarget();
        // With no data mappings, execution jumps to the end. The notification is cancelled and
        // false is returned, so handleTask does not install.
        if (config.datapathMaps.size() > 0) {
            // Total uncompressed size of the archive entries listed in datapathMaps, compared
            // below against free space.
            long needed = ZipUtils.sumEntrySizes(config.srcfile, config.datapathMaps);

            // 2. check free space

            StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long free;
            // getAvailableBytes exists from API 18. Older devices multiply blocks by block size,
            // cast to long first: 1000000 blocks × 4096 bytes is 4096000000, which overflows an
            // int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                free = stats.getAvailableBytes();
            } else {
                free = (long) stats.getAvailableBlocks() * stats.getBlockSize();
            }
            // On shortage, the warning screen gets both byte counts, the notification is
            // cancelled, and handleTask gets false.
            if (needed > free) {
                context.startActivity(new Intent(context, InstallHelperWarningActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_free", free)
                        .putExtra("extra_needed", needed));
                uiHandler.sendEmptyMessage(1);
                return false;
            }
            // delete existing .obb files of the package first
            File rmOldOBB = new File(Environment.getExternalStorageDirectory(), "android/obb/" + config.pinfo.packageName);
            if (rmOldOBB.exists() && rmOldOBB.isDirectory()) {
                File[] files = rmOldOBB.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile() && f.getName().endsWith(".obb")) {
                            f.delete();
                        }
                    }
                }
            }
            // 3. unzip file
            Intent intent = new Intent(context, InstallHelperPromptActivity.class);
            intent.putExtra("apkPath", config.unzippedPkgfile);
            // true only when data is copied without installing the APK.
            intent.putExtra("installData", task.copyData && !task.allowInstall);
            intent.putExtra("gameName", task.gameName);
            intent.putExtra("gameId", task.gameId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
            // Closing and then blocking holds the work thread until some other caller opens
            // unzipLock, so the unzip does not begin before that.
            InstallHelperPromptActivity.unzipLock.close();
            InstallHelperPromptActivity.unzipLock.block();
            // Start time for the minimum reporting span at 100% below.
            final long oldTime = System.currentTimeMillis();
            boolean result = ZipUtils.unzipWithListener(config.srcfile, config.datapathMaps, new FileCopier.CopyListener() {
                long lastPercent = 0;

                @Override
                public void onProgress(String inputFile, long read, long total, int percent) {
                    // Notification text is posted only when the percentage rises, so repeated
                    // values do not flood the main thread. Listeners still see every call.
                    if (percent > lastPercent) {
                        uiHandler.obtainMessage(0, percent + "%(" + inputFile + ")").sendToTarget();
                    }
                    lastPercent = percent;
                    notifyProgress(config, inputFile, read, total, percent);
                    // For example, a copy that reaches 100% after 1800 ms keeps reporting 99 for
                    // about 3200 ms more. Then it opens unzipLock.
                    if (percent > 99) {
                        long curTime = System.currentTimeMillis();
                        // keep reporting 99% until at least 5 seconds have passed since the unzip started
                        while (curTime - oldTime <= 5000) {
                            notifyProgress(config, inputFile, read, total, 99);
                            curTime = System.currentTimeMillis();
                        }
                        InstallHelperPromptActivity.unzipLock.open();
                    }
                }

                @Override
                public void onStatus(String status) {
                    notifyStatus(status);
                }
            });
            // On success, listeners get the source archive path and the notification is cancelled.
            // Otherwise it is cancelled further down.
            if (result) {
                notifyComplete(config.srcfile);
                uiHandler.sendEmptyMessage(1);
                return true;
            }
        }
        uiHandler.sendEmptyMessage(1);
        return false;
    }

    /**
     * Rewrites a leading "/sdcard" to extStorage, and "/data" or "/system" to the platform
     * directories. Other paths pass through unchanged. Empty input gives null. For example,
     * "/sdcard/Android/obb/p" with extStorage "/storage/emulated/0" gives
     * "/storage/emulated/0/Android/obb/p". The trailing slash test leaves "/sdcardX" alone.
     */
    private static String resolvePath(String path, String extStorage) {
        if (TextUtils.isEmpty(path))
            return null;
        if (path.startsWith("/sdcard/") || path.equals("/sdcard"))
            path = path.replaceFirst("/sdcard", extStorage);
        else if (path.startsWith("/data/") || path.equals("/data"))
            path = path.replaceFirst("/data", Environment.getDataDirectory().getAbsolutePath());
        else if (path.startsWith("/system/") || path.equals("/system"))
            path = path.replaceFirst("/system", Environment.getRootDirectory().getAbsolutePath());
        return path;
    }

    /**
     * Any JSON error is printed and the partly filled config returned, so callers never get an
     * exception or null.
     */
    public static InstallConfig parseConfig(String str) {
        InstallConfig config = new InstallConfig();
        try {
            JSONObject JO = new JSONObject(str);
            if (JO.has("label"))
                config.label = JO.getString("label");
            if (JO.has("icon"))
                config.iconfile = JO.getString("icon");
            if (JO.has("versionName"))
                config.versionName = JO.getString("versionName");
            if (JO.has("versionCode"))
                config.versionCode = JO.getString("versionCode");
            if (JO.has("ggvercode"))
                config.ggvercode = JO.getString("ggvercode");
            if (JO.has("packageName"))
                config.packageName = JO.getString("packageName");
            if (JO.has("pkgfile")) {
                config.pkgfile = JO.getString("pkgfile");
                // Backslash-separated archive paths are normalised to the platform separator
                // before being used as zip entry names.
                config.pkgfile = config.pkgfile.replace("\\", File.separator);
            }
            if (JO.has("plugin")) {
                config.pluginfile = JO.getString("plugin");
                config.pluginfile = config.pluginfile.replace("\\", File.separator);
            }
            if (JO.has("datas")) {

                String absPath = null;
                List<String> desps = NetworkUtils.getStorageDirs(BoxApplication.getInstance());
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BoxApplication.getInstance());
                // The "toExtSd" preference picks the target storage: "1" external, "0" internal
                // (the default when unset).
                String comparePath = sp.getString("toExtSd", "0");

                // Default target when no storage directory matches the rules below.
                absPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                for (String dir : desps) {
                    // Takes the first directory that matches the preference. For example,
                    // "/storage/emulated/0" contains "0" and is chosen for internal storage.
                    if (comparePath.equals("1")
                            && (dir.toLowerCase().contains("sdcard1") || dir.toLowerCase().contains("extsdcard"))) {
                        absPath = dir;
                        Logger.log("installing to external storage -> %s", dir);
                        break;
                    } else if (comparePath.equals("0") && dir.toLowerCase().contains("0")) {
                        absPath = dir;
                        Logger.log("installing to internal storage -> %s", dir);
                        break;
                    }
                }

                JSONArray datas = JO.getJSONArray("datas");
                for (int i = 0; i < datas.length(); i++) {
                    // Each entry is "src" or "src,dst". For
                    // "obb/a.obb,/sdcard/Android/obb/p/a.obb", the key is "obb/a.obb" and the
                    // value is the resolved dst. A single field serves as both source and
                    // destination, resolved.
                    String[] expr = datas.getString(i).split(",");
                    if (expr != null && expr.length > 0) {
                        String srcPath = expr[0];
                        String dstPath = expr.length == 1 ? resolvePath(expr[0], absPath) : resolvePath(expr[1], absPath);
                        config.datapathMaps.put(srcPath, dstPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * An existing path is compared with any installed package of the same name. A non-empty path
     * that does not exist reports 0.
     */
    private int getInstallStatus(String path) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(R.string.install_file_not_exist_can_not_install);
            return -1;
        } else if (new File(path).exists()) {
            int result = 0;
            PackageInfo ginfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);

            PackageInfo pinfo = null;
            try {
                String sign1, sign2;
                // Only NameNotFoundException is caught, meaning not installed, which gives 0.
                // Other exceptions reach handleTask's fallback.
                pinfo = context.getPackageManager().getPackageInfo(ginfo.packageName, PackageManager.GET_SIGNATURES);
                sign1 = Md5Utils.getMd5(pinfo.applicationInfo.sourceDir);
                sign2 = Md5Utils.getMd5(path);
                // Byte-identical APK files count as a match even when signature arrays differ.
                // Otherwise the signatures must be equal element by element.
                if (TextUtils.equals(sign1, sign2) || Arrays.equals(ginfo.signatures, pinfo.signatures)) {
                    result = 0;
                } else {
                    result = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Returns the archive's PackageInfo when the install screen is launched, and null for an
     * empty, missing or unparseable path or a signature mismatch.
     */
    public PackageInfo startInstall(String path, String gameId) {
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(R.string.install_file_not_exist_can_not_install);
            return null;
        } else if (new File(path).exists()) {
            PackageInfo ginfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (ginfo == null) {
                uiHandler.sendEmptyMessage(4);
                return null;
            }

            PackageInfo pinfo = null;
            // Any exception here, including the package not being installed, falls through to the
            // install below.
            try {
                String sign1, sign2;
                pinfo = context.getPackageManager().getPackageInfo(ginfo.packageName, PackageManager.GET_SIGNATURES);
                sign1 = Md5Utils.getMd5(pinfo.applicationInfo.sourceDir);
                sign2 = Md5Utils.getMd5(path);

                if (TextUtils.equals(sign1, sign2) || Arrays.equals(ginfo.signatures, pinfo.signatures)) {
                    // same file or same signatures as the installed one, install over it
                } else {
                    // 卸载原先游戏
                    Uri uri = Uri.parse("package:" + ginfo.packageName);
                    // Opens the system uninstall screen and returns without installing, so a new
                    // request is needed after the old package is gone.
                    Intent rmIntent = new Intent(Intent.ACTION_DELETE, uri);
                    rmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(rmIntent);
                    ToastUtils.show(R.string.install_signature_different);
                    return null;
                }
            } catch (Exception e) {
            }

            // The install screen receives the file path, the package name and the game id.
            Intent intent = new Intent(context, DummyInstallActivity.class);
            intent.putExtra("filePath", path);
            intent.putExtra("pkgName", ginfo.packageName);
            intent.putExtra("gameId", gameId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return ginfo;
        } else {
            ToastUtils.show(R.string.install_file_not_exist_can_not_install);
            return null;
        }
    }

    /**
     * No duplicate check. removeListener removes every entry identical to the one given.
     */
    public void addListener(InstallListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void packageAdded(String packageName) {
        // Only posts code 1 with the name to the work thread.
        workHandler.obtainMessage(1, packageName).sendToTarget();
    }

    public void queueInstall(String path, long len) {
        // Returns at once. The work thread runs the task after any earlier ones.
        workHandler.obtainMessage(0, new InstallTask(path, len)).sendToTarget();
    }

    public void queueInstallWithOptions(String path, String name, long len, boolean copyData, boolean allowInstall) {
        workHandler.obtainMessage(0, new InstallTask(path, name, len, copyData, allowInstall)).sendToTarget();
    }

    public void setProgressVisible(boolean visible) {
        // Routed through the UI handler so the flag changes on the main thread, in order with
        // queued progress messages.
        uiHandler.obtainMessage(2, visible).sendToTarget();
    }

    public void removeListener(InstallListener listener) {
        synchronized (listeners) {
            // Backward iteration keeps indices valid while matches are removed. Listeners are
            // compared by identity, not equals.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i) == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    public void packageRemoved(String packageName) {
        // Only posts code 2 with the name to the work thread.
        workHandler.obtainMessage(2, packageName).sendToTarget();
    }
}
