/*
 * Queues game package installs on one background HandlerThread and drives them through archive
 * parsing, signature checks, data copying and install screens. Callers post InstallTask jobs with
 * the queue methods; WorkHandler reads the archive's cfg.json into an InstallConfig, extracts the
 * package entry, compares signatures, copies mapped data entries with copyDataFiles and then calls
 * installPackage. Copy progress goes to registered InstallListeners and to UiHandler, which runs
 * on the main looper and owns notification id 101. Package add and remove broadcasts come in
 * through PackageIntentReceiver and are re-posted to the work thread, where they refresh
 * GameFileManager. DirectoryObserver instances watch download folders on every storage root and
 * open InstallHelperFoundActivity when a finished archive appears there.
 */
package com.ixtatec.assistant.utilities.install;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ApkSignatures;
import com.ixtatec.assistant.DownloadDirs;
import com.ixtatec.assistant.ZipProgress;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.install.activity.DummyInstallActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallFailedActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallHelperFoundActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallHelperPromptActivity;
import com.ixtatec.assistant.utilities.install.activity.InstallHelperWarningActivity;
import com.ixtatec.assistant.utilities.install.activity.SignatureConflictAlertActivity;
import com.ixtatec.assistant.utilities.install.entity.GameFile;
import com.ixtatec.assistant.utilities.install.entity.InstallConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built once through getInstance, because the constructor starts the work thread, registers the
 * package receiver and starts the directory watchers.
 */
public final class InstallService {
    
    /**
     * Instance of {@link InstallService}. 
     */
    private static InstallService instance = null;

    /**
     * Static init function. 
     */
    public static InstallService getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept for the life of the process, and contexts passed
            // on later calls are ignored.
            instance = new InstallService(context);
        }
        
        return instance;
    }
    
    /**
     * Every key is optional, so a missing key leaves that field at the default set by
     * InstallConfig. A malformed string is caught below, and the fields parsed before the failure
     * stay set.
     */
    public static InstallConfig parseConfig(String str) {
        InstallConfig config = new InstallConfig();

        try {
            JSONObject jsonObject = new JSONObject(str);

            // Get label
            if (jsonObject.has("label"))
                config.label = jsonObject.getString("label");

            // Get Icon
            if (jsonObject.has("icon"))
                config.iconfile = jsonObject.getString("icon");

            // Get version name
            if (jsonObject.has("versionName"))
                config.versionName = jsonObject.getString("versionName");

            // Get version code
            if (jsonObject.has("versionCode"))
                config.versionCode = jsonObject.getString("versionCode");

            // Get ggversion
            if (jsonObject.has("ggvercode"))
                config.ggvercode = jsonObject.getString("ggvercode");
            
            // Get package name
            if (jsonObject.has("packageName"))
                config.packageName = jsonObject.getString("packageName");

            // Get package file.
            if (jsonObject.has("pkgfile")) {
                config.pkgfile = jsonObject.getString("pkgfile");
                // Converts backslash entry paths to the platform separator, so "apk\\game.apk"
                // becomes "apk/game.apk" on Android.
                config.pkgfile = config.pkgfile.replace("\\", File.separator);
            }
            
            if (jsonObject.has("plugin")) {
                config.pluginfile = jsonObject.getString("plugin");
                config.pluginfile = config.pluginfile.replace("\\", File.separator);
            }

            // Generate datapath map
            if (jsonObject.has("datas")) {
                // Picks the storage root that "/sdcard" paths are mapped to. If toExtSd is "1",
                // the first root containing "sdcard1" or "extsdcard" wins. If it is "0", the first
                // root containing the character 0 wins, such as "/storage/emulated/0". Otherwise
                // primary external storage is used.
                List<String> sdcards = com.facebook.DeviceHelper.storageRoots(MyApplication.getInstance());
                String toExtSd = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getString("toExtSd", "0");
                String targetSdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
                for (String s1 : sdcards) {
                    if (toExtSd.equals("1") && (s1.toLowerCase().contains("sdcard1") || s1.toLowerCase().contains("extsdcard"))) {
                        targetSdcard = s1;
                        break;
                    }
                    if (toExtSd.equals("0") && s1.toLowerCase().contains("0")) {
                        targetSdcard = s1;
                        break;
                    }
                }
                JSONArray convert = jsonObject.getJSONArray("datas");
                String item = null;
                String[] pair = null;
                String element1 = null, element2 = null;
                // Each item is "entry,target" or just "entry". A single-element item uses the
                // entry path as its own target, so "/sdcard/Android/obb/x" with root
                // "/storage/emulated/0" maps to "/storage/emulated/0/Android/obb/x".
                for (int k = 0; k < convert.length(); k++) {
                    item = convert.getString(k);
                    pair = item.split(",");
                    if (pair == null || pair.length <= 0)
                        continue;
                    element1 = pair[0];
                    if (pair.length == 1)
                        element2 = resolveStoragePath(pair[0], targetSdcard);
                    else
                        element2 = resolveStoragePath(pair[1], targetSdcard);
                    // The value is null when resolveStoragePath rejects the target, and the entry
                    // is still stored under its key.
                    config.datapathMaps.put(element1, element2);
                }
            }
        } catch (Exception e) {
    		e.printStackTrace();
        } 

        // Returned even after a parse failure, so callers always get a non-null config.
        return config;
    }
    
    /**
     * Context. 
     */
    private Context context = null;

    /**
     * Install listenres. 
     */
    private List<InstallListener> listeners = new ArrayList<InstallListener>();

    /**
     * Install thread and its working handler.
     */
    private HandlerThread workThread = null;
    /**
     * Every install task and package event runs on workThread through this handler, one at a time
     * in the order it was posted.
     */
    private WorkHandler workHandler = null;
    
    /**
     * Notification UI handler. 
     */
    private UiHandler uiHandler = null;

    /**
     * Notification.
     */
    private Notification notification = null;
    /**
     * Kept so UiHandler can rebuild the same notification with new sub-text and a new content
     * intent.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;

    /**
     * Package install result receiver.
     */
    private PackageIntentReceiver packageReceiver = null;

    /**
     * Downloaded directories monitor.
     */
    private List<DirectoryObserver> watchers = new ArrayList<DirectoryObserver>();
    
    /**
     * Constructor. 
     */
    private InstallService(Context context) {
        // The order below matters: the thread must be started before getLooper, and the handlers
        // must exist before the receiver or the watchers can post to them.
        this.context = context;
        
        // create ui handler
        this.uiHandler = new UiHandler(context.getMainLooper());

        // create install thread
        this.workThread = new HandlerThread("install_file");
        // HandlerThread.getLooper returns null for a thread that has not started, so start has to
        // come first.
        this.workThread.start();
        
        // create handler running on the install thread
        workHandler = new WorkHandler(workThread.getLooper());
        
        // build notification
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only built here and not posted. The notification appears only when UiHandler handles
        // message 0 while notifying is true.
        notificationBuilder = new NotificationCompat.Builder(context)
            .setAutoCancel(true)
            .setTicker(context.getString(R.string.str_game_package_installing))
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.str_game_package_installing))
            .setContentIntent(PendingIntent.getActivity(context, 0,
                    new Intent(), 0));
        notification = notificationBuilder.build();
        
        // Register package broadcast receiver to monitor 
        packageReceiver = new PackageIntentReceiver();
        // Package broadcasts carry "package:" data URIs, and without addDataScheme the filter
        // would not match them.
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        iFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, iFilter);
        
        
        // Monitor apk download path.
        List<String> sdcards = com.facebook.DeviceHelper.storageRoots(MyApplication.getInstance());
        // Adds eight observers for each storage root, the last one watching the root itself. The
        // list keeps a reference to each observer, so none of them is collected and none stops
        // watching.
        for (String sdcard : sdcards) {
            watchers.add(new DirectoryObserver(new File(sdcard, DownloadDirs.DIR_NAME).getAbsolutePath()));
            watchers.add(new DirectoryObserver(new File(sdcard, "BaiduNetDisk").getAbsolutePath()));
            watchers.add(new DirectoryObserver(new File(sdcard, "QQBrowser/其他").getAbsolutePath()));
            watchers.add(new DirectoryObserver(new File(sdcard, "UCDownloads").getAbsolutePath()));
            watchers.add(new DirectoryObserver(new File(sdcard, "baidu/flyflow/downloads").getAbsolutePath()));
            watchers.add(new DirectoryObserver(new File(sdcard, "kbrowser_fast/download").getAbsolutePath()));
            watchers.add(new DirectoryObserver(new File(sdcard, "GDTDOWNLOAD/apk").getAbsolutePath()));
            watchers.add(new DirectoryObserver(sdcard));
        }
    }
    
    /**
     * Notify all listeners that the data copy is complete.
     */
    private void notifyStart() {
        // Calls onInstallComplete, which tells listeners that the data copy is done. Iterating
        // from the end lets a listener remove itself during the callback (the lock is reentrant on
        // the same thread) without the loop skipping anyone. An exception from one listener is
        // swallowed so the others are still called.
        synchronized ((listeners)) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
					listeners.get(i).onInstallComplete();
				} catch (Exception e) {
				}
            }
        }
    }
    
    /**
     * Notify all listeners about progress event.
     * 
     * @param config Install config.
     * @param entry Current entry.
     * @param max Max.
     * @param progress Progress.
     * @param percent Percent.
     */
    private void notifyProgress(final InstallConfig config, final String entry, final long max, 
            final long progress, final int percent) {
        synchronized ((listeners)) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
					listeners.get(i).onProgress(config, entry, max, progress, percent);
				} catch (Exception e) {
				}
            }
        }
    }
    
    /**
     * Notify all listeners about finishing event.
     */
    private void notifyFinish() {
        synchronized ((listeners)) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                try {
					listeners.get(i).onFinish();
				} catch (Exception e) {
				}
            }
        }
    }
    

	/**
	 * Runs on the work thread and returns true only when there are data entries, enough free space
	 * exists and extractZip succeeds. With an empty map it just cancels the notification and
	 * returns false.
	 */
	private boolean copyDataFiles(final InstallConfig config, final InstallTask task) {
		boolean res = false;

		// Message 2 with false is handled before the status text posted next, so that text reaches
		// the notification only if something calls setProgressVisible(true) first.
		setProgressVisible(false);

		// Prompt for showing download progress
		uiHandler.obtainMessage(0, "点击查看安装进度").sendToTarget();

		if (config.datapathMaps.size() > 0) {
			final InstallService service = this;
			final InstallConfig fconfig = config;
			// The total size of the archive entries named in the map is compared with the free
			// bytes measured below.
			final long totalSize = AppInviteContent.Builder.sumMatchedEntrySizes(config.srcfile, config.datapathMaps);

			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			long leftSpace = 0;
			// getAvailableBytes exists from API 18. Older devices multiply the block count by the
			// block size in long arithmetic, for example 1000 blocks × 4096 = 4,096,000 bytes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				leftSpace = sf.getAvailableBytes();
			else {
				leftSpace = sf.getAvailableBlocks();
				leftSpace *= sf.getBlockSize();
			}
			// When there is not enough space, the warning screen receives both byte counts, the
			// notification is cancelled and false is returned before any file is touched.
			if (totalSize > leftSpace) {
				context.startActivity(new Intent(context, InstallHelperWarningActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("extra_free", leftSpace).putExtra("extra_needed", totalSize));
				uiHandler.sendEmptyMessage(1);
				return res;
			}

			// 清理与该包关联的obb文件
			File apksObb = new File(Environment.getExternalStorageDirectory(), "android/obb/" + config.pinfo.packageName);
			if (apksObb.exists() && apksObb.isDirectory()) {
				File[] children = apksObb.listFiles();
				if (children != null) {
					for (File child : children) {
						if (child.isFile() && child.getName().endsWith(".obb"))
							child.delete();
					}
				}
			}
			
			Intent dataIntent = new Intent(context, InstallHelperPromptActivity.class);
			dataIntent.putExtra("apkPath", config.unzippedPkgfile);
			// installData is true only for a task that both wants a prompt and is not silent,
			// which only queueDownload can produce.
			dataIntent.putExtra("installData", (task.showPrompt && !task.silent));
			dataIntent.putExtra("gameName", task.gameName);
			dataIntent.putExtra("gameId", task.gameId);
			dataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(dataIntent);

			// 安装等待页面启动前要确保不再执行后续解压步骤
			InstallHelperPromptActivity.resumed.close();
			InstallHelperPromptActivity.resumed.block();

			final long beginTime = System.currentTimeMillis();
			res = AppInviteContent.Builder.extractZip(config.srcfile, 
					config.datapathMaps, new ZipProgress.Listener() {

						// Scoped to this extraction. The notification text changes only when the
						// percent rises: 10, 10, 11 gives two updates. Listeners still get every
						// call.
						private long lastPercent = 0;
						
						@Override
						public void onError() {
							service.notifyFinish();
						}

						@Override
						public void onProgress(String entry, long max, long progress, int percent) {
							if (percent > lastPercent) {
								uiHandler.obtainMessage(0, percent + "%(" + entry + ")").sendToTarget();
							}
							lastPercent = percent;
							service.notifyProgress(fconfig, entry, max, progress, percent);
							// When extraction reaches 100, listeners keep receiving 99 until five
							// seconds have passed since beginTime, and then the gate is opened. A
							// copy taking 3 s repeats 99 for about 2 s. A copy taking over 5 s
							// skips the loop entirely.
							if (percent > 99) {
								// Hold progress at 99 until at least 5 seconds have passed since copying began
								while (System.currentTimeMillis() - beginTime <= 5000) {
									service.notifyProgress(fconfig, entry, max, progress, 99);
								}
								InstallHelperPromptActivity.resumed.open();
							}
						}
					});

			// Listeners hear onInstallComplete only on success. An extraction error reaches them
			// through onError as onFinish.
			if (res) {
				notifyStart();
			}
		} 
		
		// Cancels notification 101 whether the copy succeeded or failed.
		uiHandler.sendEmptyMessage(1);
		
		return res;
	}

    /**
     * Maps the three virtual roots "/sdcard", "/data" and "/system" onto real directories.
     * Anything else, including "/sdcardX", an empty path or a relative path, gives null. For
     * example, "/sdcard/games/a" with root "/storage/emulated/0" gives
     * "/storage/emulated/0/games/a".
     */
    private static String resolveStoragePath(String path, String externalStorage) {
    	if (TextUtils.isEmpty(path)) {
    		path = null;
    	} else if (path.startsWith("/sdcard/") || path.equals("/sdcard")) {
    		path = keepInside(path.replaceFirst("/sdcard", externalStorage), externalStorage);
    	} else if (path.startsWith("/data/") || path.equals("/data")) {
    		String dataDir = Environment.getDataDirectory().getAbsolutePath();
    		path = keepInside(path.replaceFirst("/data", dataDir), dataDir);
    	} else if (path.startsWith("/system/") || path.equals("/system")) {
    		String rootDir = Environment.getRootDirectory().getAbsolutePath();
    		path = keepInside(path.replaceFirst("/system", rootDir), rootDir);
    	} else {
    		path = null;
    	}

    	return path;
    }

    /**
     * Returns the uncanonicalised path only if its canonical form is the base or lies under it.
     * "/storage/emulated/0/../1/x" becomes "/storage/emulated/1/x" and is rejected. Adding the
     * separator stops "/storage/emulated/01" from passing for base "/storage/emulated/0". An
     * IOException also gives null.
     */
    private static String keepInside(String path, String base) {
    	try {
    		String basePath = new File(base).getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		if (target.equals(basePath) || target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
    			return path;
    		}
    	} catch (IOException e) {
    	}
    	return null;
    }
    
    /**
	 * @return -1, do nothing
	 * 			0, normal install
	 * 			1, signature conflict
	 */
	private int checkPackageState(final String apkPath) {
		// Returns 0 for a path that does not exist and for a package that is not installed yet
		// (NameNotFoundException). Only an empty path gives -1.
		int res = 0;
		if (TextUtils.isEmpty(apkPath)) {
        	ToastUtils.show(R.string.file_not_exist_can_not_install);
        	res = -1;
        } else {
            File apkFile = new File(apkPath);
            if (apkFile.exists()) {
				PackageInfo pinfo = context.getPackageManager()
						.getPackageArchiveInfo(apkPath, 0);
				try {
					// 检测签名
					PackageInfo origInfo = context.getPackageManager().getPackageInfo(pinfo.packageName, 0);
					// Compares the signature of the installed copy's sourceDir with that of the
					// archive. TextUtils.equals treats two nulls as equal.
					if (!TextUtils.equals(ApkSignatures.getSignature(origInfo.applicationInfo.sourceDir), ApkSignatures.getSignature(apkPath))) {
						res = 1;
					}
				} catch (final PackageManager.NameNotFoundException e) {
					
				}
            }
        }
        return res;
    }

    /**
     * Install package member functions. 
     */
	public final PackageInfo installPackage(final String apkPath, final String gameId) {
		// Returns the archive's PackageInfo only when the install activity was started, and null
		// in every other case.
		PackageInfo res = null;
        if (TextUtils.isEmpty(apkPath)) {
        	ToastUtils.show(R.string.file_not_exist_can_not_install);
        } else {
            File apkFile = new File(apkPath);
            if(!apkFile.exists()){
            	ToastUtils.show(R.string.file_not_exist_can_not_install);
            } else {
				PackageInfo pinfo = context.getPackageManager()
						.getPackageArchiveInfo(apkPath, 0);
				try {
					// 检测签名
					PackageInfo origInfo = context.getPackageManager().getPackageInfo(pinfo.packageName, 0);
					// On a signature mismatch the system uninstall screen opens for the existing
					// package and nothing is installed, so the user has to queue the install again
					// after removing it.
					if (!TextUtils.equals(ApkSignatures.getSignature(origInfo.applicationInfo.sourceDir), ApkSignatures.getSignature(apkPath))) {
						Uri associatedUri = Uri.parse("package:"+pinfo.packageName);
						Intent intent = new Intent(Intent.ACTION_DELETE, associatedUri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						ToastUtils.show(R.string.signature_different);
						return null;
					}
				} catch (final Exception e) {
					
				}
				// An archive the package manager cannot parse ends here with null and no toast.
				if (pinfo != null) {
					res = pinfo;
					// Create instant install activity
					Intent intent = new Intent(context, DummyInstallActivity.class);
					intent.putExtra("filePath", apkPath);
					intent.putExtra("pkgName", pinfo.packageName);
					intent.putExtra("gameId", gameId);
					// NEW_TASK is required when an activity is started from a context that is not
					// an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
            }
        }
        return res;
    }
    
    /**
     * Add install listener. 
     */
    public final void addListener(InstallListener listener) {
        // Listeners are added from callers' threads while the work thread iterates the list, so
        // every access locks the list itself.
        synchronized ((listeners)) {
            listeners.add(listener);
        }
    }
    
    /**
     * Push install file to install thread. 
     */
    public final void queueGameInstall(GameFile file, String gameId) {
        // All three queue methods post what 0. The InstallTask constructor chosen decides gaZip,
        // showPrompt, silent and the optional name and id.
        workHandler.obtainMessage(0, new InstallTask(file.getAbsolutePath(), file.isGaZip(), gameId)).sendToTarget();
    }
    
    public final void queueFile(String filePath) {
        workHandler.obtainMessage(0, new InstallTask(filePath)).sendToTarget();
    }
    
    public final void queueDownload(String localZip, String gameName, boolean showPrompt, boolean silent) {
    	workHandler.obtainMessage(0, new InstallTask(localZip, gameName, showPrompt, silent)).sendToTarget();
    }
    
    /**
     * Set progress visible. 
     */
    public final void setProgressVisible(boolean visible) {
        // The boolean is boxed into msg.obj and unboxed in UiHandler case 2.
        uiHandler.obtainMessage(2, visible).sendToTarget();
    }
    
    /**
     * Remove install listener. 
     */
    public final void removeListener(InstallListener listener) {
        synchronized ((listeners)) {
            // Removes every entry identical to listener. Going backwards keeps the remaining
            // indices valid after each removal.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i) == listener) {
                    listeners.remove(i);
                }
            }
        }
    }
    
    /**
     * Notify package add. 
     */
    public final void notifyPackageAdded(String packageName) {
        // Posted to the work thread so the list reload runs off the main thread, in order with
        // queued installs.
        workHandler.obtainMessage(1, packageName).sendToTarget();
    }
    
    /**
     * Notify package remove.
     */
    public final void notifyPackageRemoved(String packageName) {
        workHandler.obtainMessage(2, packageName).sendToTarget();
    }
    
    /**
     * Define package install result receiver.
     */
    public class PackageIntentReceiver extends BroadcastReceiver {
        
        /**
         * Outer service. 
         */
        private InstallService service;
        
        /**
         * Constructor.
         */
        public PackageIntentReceiver() {
            super();
            this.service = InstallService.this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // For "package:com.example.game" this yields "com.example.game". A missing data
                // URI throws and is swallowed below.
                String packageInfo = intent.getData().getSchemeSpecificPart();

                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    service.notifyPackageAdded(packageInfo);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    // A removal that carries EXTRA_REPLACING is part of an update and is followed
                    // by an add, so it is not reported as a removal.
                    if (!intent.hasExtra(Intent.EXTRA_REPLACING)) {
                        service.notifyPackageRemoved(packageInfo);
                    }
                }
            } catch (final Exception e1) {
            }
        }
        
    }
    
    /**
     * Parameters of an install task. 
     */
    static final class InstallTask {
        
        /**
         * File path of gazip or apk.
         */
        String srcPath;
        
        /**
         * Prompts prior to installing. 
         */
        String gameName;
        /**
         * showPrompt sends the task through copyDataFiles. silent, together with showPrompt,
         * decides whether the work thread installs the package itself.
         */
        boolean showPrompt;
        boolean silent;

        /**
         * Indicate lantevik zip install file or local general package. 
         */
        boolean gaZip;
        
        /**
         * Game id
         */
        String gameId;

        /**
         * Constructor. 
         * 
         * @param srcPath
         */
        InstallTask(String srcPath) {
            // Used by queueFile: the path is always treated as a gazip, both flags are true, and
            // gameName and gameId stay null.
            this.srcPath = srcPath;
            this.showPrompt = true;
            this.silent = true;
            this.gaZip = true;
        }

        InstallTask(String localZip, String gameName, boolean showPrompt, boolean silent) {
        	this.srcPath = localZip;
        	this.gameName = gameName;
        	this.showPrompt = showPrompt;
        	this.silent = silent;
        	this.gaZip = true;
        }

        /**
         * Used by queueGameInstall. gaZip comes from the GameFile, so a plain APK skips archive
         * handling.
         */
        InstallTask(String srcPath, boolean gaZip, String gameId) {
            this.srcPath = srcPath;
            this.silent = true;
            this.showPrompt = true;
            this.gaZip = gaZip;
            this.gameId = gameId;
        }
        
    }
    
    /**
     * Work handler to install file. 
     */
    @SuppressLint("HandlerLeak")
    final class WorkHandler extends Handler {
        
        /**
         * Outer service. 
         */
        private InstallService service;
        
        /**
         * Constructor. 
         */
        WorkHandler(Looper looper) {
            // Gets the install thread's looper, so everything in handleMessage runs there and
            // never on the main thread.
            super(looper);
            this.service = InstallService.this;
        }

        /**
         * Handle all messages sent to work handler. 
         */
        @Override
        public final void handleMessage(final Message msg) {
            // what 0 carries an InstallTask, what 1 a package name that was added, and what 2 a
            // package name that was removed.
            switch (msg.what) {
            case 0:
            	if (msg.obj instanceof InstallTask) {
            		InstallTask install = (InstallTask)msg.obj;
            		// The inner catch handles any failure in the archive path, including the
            		// thrown -1 state, by installing srcPath directly as a package. The outer
            		// catch swallows failures of that step, so the work thread keeps handling
            		// later messages.
            		try {
            			try {
            				if (!install.gaZip)
            					service.installPackage(install.srcPath, install.gameId);
            				else {
            					// Make sure the suffix is gazip instead of apk.
            					if (install.srcPath.endsWith(".apk")) {
            						// Cuts the four-character ".apk" suffix, so "/x/game.apk" is
            						// renamed to "/x/game.gazip" before it is read as an archive.
            						String wrongSuff = install.srcPath.substring(0, install.srcPath.length() - 4);
            						String newSrcPath = wrongSuff + ".gazip";
            						new File(install.srcPath).renameTo(new File(newSrcPath));
            						install.srcPath = newSrcPath;
            					}
            					
            					// cfg.json inside the archive gives the config. Its pkgfile entry
            					// is extracted to the cache, and that extracted file is what the
            					// package manager parses.
            					InstallConfig config = parseConfig(AppInviteContent.Builder.readZipEntryText(install.srcPath, "cfg.json"));
            					config.srcfile = install.srcPath;
            					config.unzippedPkgfile = AppInviteContent.Builder.extractEntryToCache(install.srcPath, config.pkgfile);
            					config.pinfo = context.getPackageManager()
            							.getPackageArchiveInfo(config.unzippedPkgfile, 0);
            					// An unparseable package opens InstallFailedActivity and ends the
            					// task without the direct-install step.
            					if (config.pinfo == null) {
            						uiHandler.sendEmptyMessage(4);
            						return;
            					}
            					
            					// Check package.
            					switch (service.checkPackageState(config.unzippedPkgfile)) {
            					case 0:
            						// prompt
            						if (install.showPrompt) {
            							// A false result means no data entries, too little space
            							// or a failed extraction. Only with no data entries and a
            							// silent task is the package installed straight away.
            							// Every false result stops the task here.
            							if (!copyDataFiles(config, install)) {
            								if (config.datapathMaps.size() == 0 && install.silent)
            									service.installPackage(config.unzippedPkgfile, install.gameId);
            								break;
            							}
            						} 
            						
            						// The cached package may be gone after a long copy, so it is
            						// extracted again before use.
            						if (install.silent) {
            							// Extract the package again if it is missing.
            							if (!new File(config.unzippedPkgfile).exists())
            								config.unzippedPkgfile = AppInviteContent.Builder.extractEntryToCache(install.srcPath, config.pkgfile);
            							// silent is true inside this branch, so the package is
            							// installed here only when showPrompt is false.
            							if (!install.silent || !install.showPrompt)
            								service.installPackage(config.unzippedPkgfile, install.gameId);
            							break;
            						}
            						
            						break;
            					case 1:
            						// The whole config goes to the main thread, where it is
            						// attached to the alert screen.
            						uiHandler.obtainMessage(3, config).sendToTarget();
            						break;
            					default:
            						throw new Exception();
            					}
            				}
            			} catch (Exception e) {
            				// Fall back to installing the source file directly.
            				service.installPackage(install.srcPath, install.gameId);
            			}
            		} catch (Exception e) {
            		}
            	}
                // Fall-through into case 1 is prevented here, since case 0 can end in several
                // ways.
                break;
            case 1: // package add
            	
            	// Sync execute downloaded tasks.
            	context.sendBroadcast(new Intent("com.lantevik.download.intent.action.EXTCUTING_DOWNLOAD"));
            	
            	// Refresh local list
            	GameFileManager.getInstance().reload();
            	
            	// change installed
            	String packageName = (String)msg.obj;
                // Only the first file whose package name matches is marked installed, and the list
                // is saved through updateList.
                List<GameFile> localFiles = GameFileManager.getInstance().getFiles();
                for (GameFile file : localFiles) {
                    if (TextUtils.equals(file.getPackageName(), packageName)) {
                		file.setIsInstalled(true);
                		
                    	GameFileManager.getInstance().updateList();
                    	GameFileManager.getInstance().getFiles();
                        break;
                    }
                }
                
                // notify local file change
                Intent notify = new Intent();
    			// Sent after every package add, whether or not a local file matched.
    			notify.setAction("action_local_file_changed");
    			context.sendBroadcast(notify);
    			
            	String gameId = null;
            	try {
            		// Reads the "gameid" meta-data. Missing meta-data or a package that cannot be
            		// found ends the case through the catch.
            		PackageInfo pinfo = context.getPackageManager().getPackageInfo((String)msg.obj, PackageManager.GET_META_DATA);
            		gameId = pinfo.applicationInfo.metaData.getString("gameid",null);
            		if (TextUtils.isEmpty(gameId)) {
            			break;
            		}
            	} catch(final Exception ignored) {
            		break;
            	}
                
                new JSONObject();
                
                break;
            // Reloads the list but does not change any file's installed flag itself.
            case 2: // package delete
            	// Sync execute downloaded tasks.
            	context.sendBroadcast(new Intent("com.lantevik.download.intent.action.EXTCUTING_DOWNLOAD"));
            	
            	// Refresh local list
            	GameFileManager.getInstance().reload();
                
                break;
            default:
                break;
            }
        }
        
    }

    /**
     * UI handler to show notification. 
     */
    @SuppressLint("HandlerLeak")
	final class UiHandler extends Handler {
        
        /**
         * Outer instance. 
         */
        private InstallService service;
        
        /**
         * Flag to indicate whether showing notification. 
         */
        private boolean notifying;
        
        /**
         * Constructor.
         */
        UiHandler(Looper looper) {
            // Created on the main looper, so notifying is read and written on one thread only and
            // needs no locking.
            super(looper);
            this.service = InstallService.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Updates are dropped while notifying is false. Each update points the
                // notification at the prompt activity and reposts it under id 101.
                if (notifying) {
                    service.notificationBuilder.setContentTitle(service.context
                            .getString(R.string.str_game_package_installing));
                    service.notificationBuilder.setSubText((String) msg.obj);
                    service.notificationBuilder.setContentIntent(PendingIntent.getActivity(
                    		service.context, 0,
                            new Intent(service.context, InstallHelperPromptActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0));
                    service.notification = service.notificationBuilder.build();
                    service.notificationManager.notify(101, service.notification);
                }
                
                // Discards progress messages still queued, so a burst such as 10%, 11%, 12% posted
                // together shows only the one handled first.
                removeMessages(0);
                break;
            case 1:
                // Cases 1 and 2 both cancel id 101, the same id used when posting in case 0.
                service.notificationManager.cancel(101);
                break;
            case 2:
                // Hiding also cancels the notification at once. Showing only enables later case 0
                // updates.
                notifying = (Boolean)msg.obj;
                if (!notifying) {
                    service.notificationManager.cancel(101);
                }
                break;
            case 3:
            	// Opened when checkPackageState reports a signature mismatch. The config is passed
            	// on so the alert screen has the package details.
            	Intent intent = new Intent(service.context, SignatureConflictAlertActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		intent.putExtra("alert_title", service.context.getResources().getString(R.string.str_alert));
        		intent.putExtra("alert_message", service.context.getResources().getString(R.string.signature_different));
        		intent.putExtra("package_info", (InstallConfig)msg.obj);
        		context.startActivity(intent);
        		break;
            case 4:
            	// Shown when the package extracted from the archive cannot be parsed.
            	service.context.startActivity(new Intent(service.context, InstallFailedActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            	break;
            default:
                break;
            }
        }
        
    }
    
    /**
     * Interface to listen install file. 
     */
    public interface InstallListener {
        
        /**
         * Tell listener that the data files are copied and the package can be installed.
         */
        void onInstallComplete();
        
        /**
         * Tell listener that action is copying file.
         * 
         * @param config Install config.
         * @param entry Current entry.
         * @param max Maximun.
         * @param progress Progress.
         * @param percent Percent.
         */
        void onProgress(InstallConfig config, String entry, long max, long progress, int percent);
        
        /**
         * Tell listener that copying finished. 
         */
        void onFinish();
        
    }
    
    /**
     * Define download directory monitor. 
     */
    public final class DirectoryObserver extends FileObserver {
        
        /**
         * Outside instance. 
         */
        private InstallService outerService;
        
        /**
         * Watched directory path. 
         */
        private String path;

        /**
         * Constructor. 
         * 
         * @param path Watched directory path.
         */
        public DirectoryObserver(String path) {
            // FileObserver(path) watches all event types. startWatching in the constructor means
            // the directory is watched as soon as the object exists.
            super(path);
            this.outerService = InstallService.this;
            this.path = path;
            startWatching();
        }

        @Override
        public void onEvent(int event, String path) {
        	
        	// Only care about CLOSE_WRITE event 
            final String logPath = path;
            // Only files that were closed after writing count, so partly downloaded files are
            // ignored. path is relative to the watched directory and can be null.
            boolean logic = (event & FileObserver.CLOSE_WRITE) == FileObserver.CLOSE_WRITE;
            if (logic && !TextUtils.isEmpty(logPath)) {
            	File rootFolder = new File(this.path, logPath);
            	
            	if (rootFolder.exists()) {
            		File latestFile = null;
            		if (rootFolder.isDirectory()) {
            			File[] children = null;
            			// When the finished entry is one of the named download folders, the newest
            			// regular file inside it becomes the candidate. Any other directory leaves
            			// the candidate null.
            			if ((TextUtils.equals(rootFolder.getName(), "BaiduNetDisk") ||
            					TextUtils.equals(rootFolder.getName(), DownloadDirs.DIR_NAME) || 
            					TextUtils.equals(rootFolder.getName(), "UCDownloads") || 
            					rootFolder.getAbsolutePath().endsWith("/QQBrowser/其他") || 
            					rootFolder.getAbsolutePath().endsWith("/GDTDOWNLOAD/apk")) && (children = rootFolder.listFiles()) != null && children.length > 0) {
            				
            				long lastModified = 0;
            				for (File childFile : children) {
            					if (childFile.isFile()) {
            						if (childFile.lastModified() > lastModified) {
            							latestFile = childFile;
            							lastModified = childFile.lastModified();
            						}
            					}
            				}
            				if (latestFile != null) {
            					long currTime = System.currentTimeMillis(); 
            					// A candidate older than ten seconds is dropped. With now at
            					// 100,000 ms, a file modified at 85,000 ms falls before 90,000 and
            					// is ignored.
            					if (latestFile.lastModified() < currTime - 10 * 1000) {
            						latestFile = null;
            					}
            				}
            			}
            		} else {
            			// A plain file that was just written is the candidate itself.
            			latestFile = rootFolder;
            		}

	            	// An ".apk" written inside a "GDTDOWNLOAD/apk" folder is added to the local
	            	// game list instead of triggering a prompt.
	            	if (logPath.endsWith(".apk") && rootFolder.getParentFile().getParentFile().getName().equals("GDTDOWNLOAD")) {
	            		GameFileManager.getInstance().addFile(rootFolder.getAbsolutePath());
	            	} else {
		            	GameFile apkFIle = null;
		            	try {
		            		// Any other entry has to parse as a gazip GameFile. Non-gazip files
		            		// and parse failures are ignored without notice.
		            		apkFIle = new GameFile(rootFolder.getAbsolutePath());
		            		apkFIle.parse();
		            		if (!apkFIle.isGaZip()) {
		            			return;
		            		}
					    } catch (Exception e) {
					    	// 不是合法的APK格式
							return;
						}
	            		
		            	// 检查路径有效性
		            	String name = latestFile.getName().toLowerCase();
		            	// Only ".gazip" or ".zip" names, checked case-insensitively, open the
		            	// quick-install screen with the file's absolute path.
		            	if (latestFile != null && (name.endsWith(".gazip")
	            				|| name.endsWith(".zip"))) {
		            		this.outerService.context.startActivity(new Intent(outerService.context, InstallHelperFoundActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		            				.putExtra("extra_file", latestFile.getAbsolutePath()));// 快速安装页面
		            	}
	            	}
            	}
            }
        }
    }

}
