/*
 * Runs the host side of a sandboxed activity manager. Guest processes are placed in a fixed pool
 * of stub slots (vpids) and tracked twice: per virtual user and process key in processesByUser,
 * and per slot in processesByVpid. Activity, service, provider and broadcast requests go through
 * startProcessIfNeeded to get a slot, then wrap the intent and hand it to the real host Context.
 * Broadcasts for guests arrive on DynamicReceiver instances registered per package, pass through
 * dispatchReceiver to the slot's client, and are guarded by a pending-result timeout on
 * resultHandler. A client's death runs the same cleanup as stopping it, and most other calls
 * delegate to helper managers built in the constructor.
 */
package com.melvabex.sandbox.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.ixtatec.assistant.AltJobRegistry;
import com.ixtatec.assistant.ConfigPreferences;
import com.ixtatec.assistant.CrashReporter;
import com.ixtatec.assistant.DeviceUtils;
import com.ixtatec.assistant.PackageQuery;
import com.ixtatec.assistant.SandboxConfig;
import com.ixtatec.assistant.SandboxIntents;
import com.ixtatec.assistant.SandboxRules;
import com.ixtatec.assistant.SandboxWhitelist;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.job.service.SandboxManager;
import com.melvabex.sandbox.core.IntentRedirector;
import com.melvabex.sandbox.c.client.AltClientInfo;
import com.melvabex.sandbox.c.client.ClientInterface;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.hook.ComponentKeys;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.mirror.android.app.HWLoadedApk;
import com.melvabex.sandbox.mirror.android.app.PendingIntentJBMR2;
import com.melvabex.sandbox.mirror.android.rms.resource.ReceiverResourceLP;
import com.melvabex.sandbox.mirror.android.rms.resource.ReceiverResourceM;
import com.melvabex.sandbox.mirror.android.rms.resource.ReceiverResourceN;
import com.melvabex.sandbox.mirror.com.android.internal.os.BinderInternal;
import com.melvabex.sandbox.server.acc.AltAccountManager;
import com.melvabex.sandbox.server.acc.AltContentService;
import com.melvabex.sandbox.server.download.AltDownloadManager;
import com.melvabex.sandbox.cache.parser.AltReceiverInfoCache;
import com.melvabex.sandbox.server.proxy.KeepAliveService;
import com.melvabex.sandbox.server.proxy.ServiceNotificationRemover;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton built by getInstance. Process tables are changed under the
 * processesByUser lock, receiver tables under receiversByUser, and broadcast results under
 * pendingResults; several methods take these locks one after another rather than nested.
 */
public class VirtualActivityManager extends AltActivityManager.ActivityManagerStub {

    private static ConditionVariable sReadyCondition = new ConditionVariable();
    /**
     * Written only inside the synchronized getInstance; isRunning reads it without a lock, which
     * volatile makes visible across threads.
     */
    private static volatile VirtualActivityManager sInstance;
    /**
     * Static event sink for package start, stop, crash, service and report events; it is
     * initialised here, yet many call sites still test it for null before use.
     */
    private static MonitorDispatcher sMonitor = new MonitorDispatcher();

    /**
     * Broadcast result token -> record of an in-flight receiver dispatch. dispatchReceiver adds
     * entries; finishReceiver, the resultHandler timeout and client death remove them, and only
     * the path that removes an entry goes on to finish the result.
     */
    private Map<IBinder, PendingResultRecord> pendingResults;
    /**
     * Notified by dispatchPackageEvent of package starts and stops; access is synchronized on the
     * list itself, and addPackageListener rejects duplicates.
     */
    private List<PackageStateListener> listeners;

    private Context mContext;
    private ActivityManager activityManager;

    /**
     * Virtual user id -> (process name, package key) -> record. Besides the outer array, this
     * object is the lock for processesByVpid, visiblePackages and processBinders.
     */
    private final SparseArray<Map<ProcessKey, ProcessRecord>> processesByUser;
    /**
     * Stub slot -> live record. startProcessIfNeeded treats a slot with an entry as occupied, and
     * attachClient rejects a stub attaching to such a slot.
     */
    private SparseArray<ProcessRecord> processesByVpid;

    /**
     * Each client binder is registered with its ProcessRecord as cookie, so onCallbackDied can
     * find the record to clean up when the guest process dies.
     */
    private ClientDeathList clientDeathList;
    /**
     * User -> package -> receiver class name -> receivers registered on the host context. Every
     * list starts with the receiver for the component's private action, followed by one receiver
     * per manifest filter.
     */
    private SparseArray<Map<String, Map<String, List<DynamicReceiver>>>> receiversByUser;
    /**
     * Packages whose receivers are currently registered, per user; isPackageRegistered reads it to
     * avoid registering a package twice.
     */
    private SparseArray<Set<String>> packagesByUser;
    /**
     * Packages that have had a process started or attached for a user; entries are dropped when
     * the package stops or its last process dies. getVisiblePackages hands out copies.
     */
    private SparseArray<Set<String>> visiblePackages;
    /**
     * Slot -> service binders bound into that slot. While a record exists, startProcessIfNeeded
     * gives the slot only to the same user and process name, so a reconnecting process lands back
     * where its bindings point.
     */
    private SparseArray<ProcessBinderRecord> processBinders;

    private AltNotificationManager notificationManager;
    private AltJobRegistry jobManager;
    /**
     * Record prepared by startProcessIfNeeded while the stub process starts up. attachClient fills
     * in its client and pid when the attaching slot matches, and startProcessIfNeeded clears it
     * after either outcome.
     */
    private ProcessRecord lastStartedProcess;
    private SerialRegistry serviceRegistry;
    private PackageService packageInfo;
    private CrashReporter broadcastManager;
    private PendingIntentRegistry pendingIntentManager;
    private AltAccountManager accountManager;
    private AltContentService contentService;
    private ComponentKeys activityStarter;
    private AltDownloadManager downloadManager;
    private ServiceStateTracker serviceTracker;
    private TaskMonitor taskMonitor;
    private BroadcastSender userLifecycle;
    private AltSettingsStore contentManager;
    private IdleCleanupHandler mainHandler;
    private PendingResultHandler resultHandler;
    private UsageTracker usageTracker;
    /**
     * Stub slot -> client of that slot's provider, held while the host keeps the slot's process.
     */
    private final Map<Integer, ContentProviderClient> providerClients = new HashMap<>();

    /**
     * Builds the helper managers, then initialises them; init calls come only after every helper
     * field is assigned. Stored receivers and the delayed boot broadcast are set up only when
     * disableFlagU is false.
     */
    private VirtualActivityManager(Context context) {
        SandboxClient.create(-1).attachContext(context);
        // When the mirror class resolves and the app context is an Application, the host package
        // is put first in the receiver resource's whitelist, with existing entries kept after it.
        // N and later hold a List, earlier releases a String array, and the LP variant has its
        // config field cleared instead.
        if (HWLoadedApk.Class != null && context.getApplicationContext() instanceof Application) {
            Context base = ((Application) context.getApplicationContext()).getBaseContext();
            Object packageInfo = ContextImpl.mPackageInfo.get(base);
            if (packageInfo != null) {
                Object receiver = HWLoadedApk.mReceiverResource.get(packageInfo);
                if (receiver != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ReceiverResourceN.Class != null) {
                        if (ReceiverResourceN.Class.isAssignableFrom(receiver.getClass())) {
                            List<String> whiteList = ReceiverResourceN.mWhiteList.get(receiver);
                            List<String> newWhiteList = new ArrayList<>();
                            newWhiteList.add(context.getPackageName());
                            if (whiteList != null) {
                                newWhiteList.addAll(whiteList);
                            }
                            ReceiverResourceN.mWhiteList.set(receiver, newWhiteList);
                        }
                    } else if (ReceiverResourceM.Class != null) {
                        if (ReceiverResourceM.Class.isAssignableFrom(receiver.getClass())) {
                            String[] whiteList = ReceiverResourceM.mWhiteList.get(receiver);
                            List<String> newWhiteList = new ArrayList<>();
                            newWhiteList.add(context.getPackageName());
                            if (whiteList != null) {
                                for (String packageName : whiteList) {
                                    newWhiteList.add(packageName);
                                }
                            }
                            ReceiverResourceM.mWhiteList.set(receiver, newWhiteList.toArray(new String[newWhiteList.size()]));
                        }
                    } else if (ReceiverResourceLP.Class != null) {
                        ReceiverResourceLP.mResourceConfig.set(receiver, null);
                    }
                }
            }
        }

        // This looper runs resultHandler, which delivers DynamicReceiver callbacks, pending-result
        // timeouts and the delayed posts below; it also serves the package install receiver.
        HandlerThread ht = new HandlerThread("BroadcastThread");
        ht.start();
        mContext = context;
        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        processesByUser = new SparseArray<>();
        clientDeathList = new ClientDeathList();
        processesByVpid = new SparseArray<>();
        receiversByUser = new SparseArray<>();
        packagesByUser = new SparseArray<>();

        DeviceUtils.checkPermission(mContext, true);
        serviceRegistry = SerialRegistry.getInstance();
        userLifecycle = new BroadcastSender(this);
        packageInfo = new PackageService(context, this);
        notificationManager = new AltNotificationManager(this);
        // JobInfo exists only from API 21, so jobManager is left null on older releases.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            jobManager = new AltJobRegistry(mContext);
        }
        lastStartedProcess = null;
        pendingResults = new HashMap<>();
        resultHandler = new PendingResultHandler(ht.getLooper());
        listeners = new ArrayList<>();
        visiblePackages = new SparseArray<>();
        processBinders = new SparseArray<>();
        contentManager = new AltSettingsStore(this);

        // The mode is decided once and persisted. On first run it comes from the host
        // application's isRunning() when that application exists; otherwise the current static
        // value is kept, and either way the result is stored for later runs.
        ConfigPreferences config = ConfigPreferences.getInstance();
        if (config.contains("lowMemoryMode")) {
            SandboxConfig.disableFlagU = config.getBoolean("lowMemoryMode", false);
        } else {
            AltHostCallbacks callBack = (AltHostCallbacks) SandboxManager.getApplication();
            if(callBack != null){
                SandboxConfig.disableFlagU = callBack.isRunning();
            }
            config.saveBoolean("lowMemoryMode", SandboxConfig.disableFlagU);

        }

        boolean flag = SandboxConfig.disableFlagU;
        // Adds MAX_PROCESS_COUNT extra threads to this process's binder thread pool.
        if (!SandboxConfig.disableFlagU) {
            for (int i = 0; i < SandboxConfig.MAX_PROCESS_COUNT; i++) {
                new BinderThread(i).start();
            }
        }

        activityStarter = new ComponentKeys(this);
        accountManager = new AltAccountManager(context, this, packageInfo);
        contentService = new AltContentService(context, this, packageInfo);
        pendingIntentManager = new PendingIntentRegistry();
        mainHandler = new IdleCleanupHandler(Looper.getMainLooper());

        broadcastManager = CrashReporter.getInstance(mContext);
        broadcastManager.setSandboxService(this);
        usageTracker = new UsageTracker();
        downloadManager = AltDownloadManager.getInstance(this);
        new AltPersistentStorage(serviceRegistry);

        serviceTracker = new ServiceStateTracker(this);
        taskMonitor = new TaskMonitor(this);

        userLifecycle.init();
        packageInfo.registerInstallReceiver(ht.getLooper());
        accountManager.init();
        downloadManager.init();
        contentService.init();
        taskMonitor.start();

        // Receivers of stored packages are registered before the boot broadcast, which is posted
        // one second later on the broadcast thread so it can reach them.
        if (!SandboxConfig.disableFlagU) {
            registerStoredReceivers();
            resultHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    sendBootOrConnectivityBroadcast(true);
                }
            }, 1000L);
        }

        // When the com.mock package is reported blocked, its MockService is started once in every
        // virtual user after one second.
        if (packageInfo.isPackageBlocked("com.mock")) {
            resultHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    int[] userIds = packageInfo.getUserIds();
                    for (int userId : userIds) {
                        startMockService(userId, "com.mock");
                    }
                }
            }, 1000L);
        }
    }


    /**
     * Packages that the package service maps to the same key share processes. For example, two
     * packages with key "k" and process name "p" produce equal ProcessKeys and therefore the same
     * record; a package without a key is keyed by its own name.
     */
    private ProcessKey makeProcessKey(String packageName, String processName) {
        String hostPackage = this.packageInfo.getPackageKey(packageName);
        if (hostPackage == null) {
            hostPackage = packageName;
        }
        return new ProcessKey(processName, hostPackage);
    }

    /**
     * Only the first call's context is used, converted to the application context; later calls
     * return the existing instance and ignore their argument.
     */
    public static synchronized VirtualActivityManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VirtualActivityManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Listener callbacks run while the listeners lock is held, so a listener that adds another
     * listener from inside its callback would block other threads but not itself.
     */
    private void dispatchPackageEvent(int userId, String packageName, boolean started) {
        synchronized (this.listeners) {
            for (PackageStateListener listener : this.listeners) {
                if (started) {
                    listener.onPackageStarted(userId, packageName);
                } else {
                    listener.onPackageStopped(userId, packageName);
                }
            }
        }
    }

    /**
     * Stamps the record with uptime and, when no idle check is pending, schedules one a day later.
     * IdleCleanupHandler then reschedules itself from the oldest stamp, so this only seeds the
     * first check.
     */
    private void touchProcess(ProcessRecord process) {
        process.lastUsedTime = SystemClock.uptimeMillis();
        if (!this.mainHandler.hasMessages(1)) {
            this.mainHandler.sendEmptyMessageDelayed(1, 86400000L);
        }
    }

    public static void addMonitor(SandboxMonitor monitor) {
        sMonitor.addMonitor(monitor);
    }

    /**
     * Strips the given binders from every slot's binder record; a record left empty is removed,
     * which frees its slot for startProcessIfNeeded. Decrementing i after removeAt keeps the scan
     * on the entry that shifted into that index.
     */
    private void removeBinders(Collection<IBinder> binders) {
        for (int i = 0; i < this.processBinders.size(); i++) {
            ProcessBinderRecord pb = this.processBinders.valueAt(i);
            pb.binders.removeAll(binders);
            if (pb.binders.size() == 0) {
                this.processBinders.removeAt(i);
                i--;
            }
        }
    }

    public static boolean isRunning() {
        return sInstance != null;
    }

    /**
     * pendingUserId makes startProcessIfNeeded return -4 for this user until the finally block
     * resets it. Records are removed under the process lock, receivers are then dropped, clients
     * are asked to exit, pids are killed, and only then are packages marked stopped and listeners
     * told. Returns -3 when the user has no processes and 0 otherwise.
     */
    private int stopUserProcesses(int userId, Set<String> packages) {
        try {
            pendingUserId = userId;
            Set<ProcessRecord> removed = new HashSet<>();
            Set<String> stoppedPackages = new HashSet<>();
            synchronized (this.processesByUser) {
                Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
                if (processes == null) {
                    return -3;
                }
                for (ProcessRecord process : processes.values()) {
                    if (packages != null) {
                        // processes hosting one of the given packages are kept
                        boolean matched = false;
                        for (String stoppedPackage : process.packages) {
                            if (packages.contains(stoppedPackage)) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            continue;
                        }
                    }
                    // Processes whose init package is com.mock are never stopped here.
                    if (!TextUtils.equals(process.initPackage, "com.mock")) {
                        removed.add(process);
                        stoppedPackages.addAll(process.packages);
                        this.clientDeathList.unregister(process.client);
                        this.processesByVpid.remove(process.vpid);
                        process.marked = true;
                    }
                }
                // Removing through the values view deletes the matching entries from the map
                // itself.
                processes.values().removeAll(removed);
                if (processes.size() == 0) {
                    this.processesByUser.remove(userId);
                }
                Set<String> visible = this.visiblePackages.get(userId);
                if (visible != null) {
                    visible.removeAll(stoppedPackages);
                    if (visible.size() == 0) {
                        this.visiblePackages.remove(userId);
                    }
                }
                for (String packageName : stoppedPackages) {
                    notifyPackageStopped(userId, packageName);
                }
                this.activityStarter.invalidate();
            }
            // Receivers are handled outside the process lock, under receiversByUser, and
            // restricted packages keep theirs.
            for (String packageName : stoppedPackages) {
                synchronized (this.receiversByUser) {
                    if (isPackageRegistered(userId, packageName) && !SandboxRules.isRestricted(packageName)) {
                        unregisterPackageReceivers(userId, packageName);
                    }
                }
            }
            // Every client is asked to exit before any pid is killed; a RemoteException from an
            // already dead client is ignored because the kill follows anyway.
            for (ProcessRecord process : removed) {
                try {
                    process.client.exit();
                } catch (RemoteException e) {
                }
            }
            for (ProcessRecord process : removed) {
                android.os.Process.killProcess(process.pid);
            }
            for (String packageName : stoppedPackages) {
                this.packageInfo.setPackageStopped(userId, packageName, true);
                dispatchPackageEvent(userId, packageName, false);
            }
            return 0;
        } finally {
            pendingUserId = -1;
        }
    }

    /**
     * Matches by binder identity rather than by object, since each IPC call can deliver a
     * different proxy for the same client. Every caller shown holds the processesByUser lock.
     */
    private ProcessRecord findProcessByClient(int userId, ClientInterface client) {
        if (client == null) {
            return null;
        }
        Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
        if (processes != null) {
            for (ProcessRecord process : processes.values()) {
                if (process.client.asBinder() == client.asBinder()) {
                    return process;
                }
            }
        }
        return null;
    }

    public static SandboxMonitor getMonitor() {
        return sMonitor;
    }

    /**
     * The secure setting is a colon-separated list of flattened component names. For
     * "x.y/.L:host.pkg/a.B" with host package host.pkg, the second entry matches and the result is
     * true; an empty or absent setting gives false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        String pkgName = context.getPackageName();
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            for (String flattenedComponentName : flat.split(":")) {
                ComponentName cn = ComponentName.unflattenFromString(flattenedComponentName);
                if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the user has no process map or no process under the derived key.
     */
    private ProcessRecord findProcess(int userId, String packageName, String processName) {
        Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
        return processes == null ? null : processes.get(makeProcessKey(packageName, processName));
    }

    /**
     * Set during stopPackage so startProcessIfNeeded refuses to restart that package (-4) while it
     * is being stopped.
     */
    private String currentPackage;
    /**
     * Virtual user being stopped by stopUserProcesses, or -1 when none; startProcessIfNeeded
     * returns -4 for it.
     */
    private int pendingUserId = -1;

    /**
     * Stops every process of the user that lists the package, including processes started for
     * other packages that loaded it later. com.mock returns 0 without stopping anything, and a
     * user without processes gives -3. Unlike stopUserProcesses it does not notify listeners;
     * forceStopPackage does that.
     */
    private int stopPackage(int userId, String packageName) {
        try {
            if (TextUtils.equals(packageName, "com.mock")) {
                return 0;
            }
            currentPackage = packageName;
            Set<ProcessRecord> removed = new HashSet<>();
            synchronized (this.processesByUser) {
                Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
                if (processes == null) {
                    return -3;
                }
                Iterator<ProcessRecord> it = processes.values().iterator();
                while (it.hasNext()) {
                    ProcessRecord process = it.next();
                    if (process.packages.contains(packageName)) {
                        this.clientDeathList.unregister(process.client);
                        this.processesByVpid.remove(process.vpid);
                        process.marked = true;
                        it.remove();
                        removed.add(process);
                    }
                }
                // Only the package is removed; an emptied set stays in visiblePackages.
                Set<String> visible = this.visiblePackages.get(userId);
                if (visible != null) {
                    visible.remove(packageName);
                }
                this.activityStarter.invalidate();
            }
            synchronized (this.receiversByUser) {
                if (isPackageRegistered(userId, packageName) && !SandboxRules.isRestricted(packageName)) {
                    unregisterPackageReceivers(userId, packageName);
                }
            }
            for (ProcessRecord process : removed) {
                try {
                    process.client.exit();
                } catch (RemoteException e) {
                }
            }
            for (ProcessRecord process : removed) {
                android.os.Process.killProcess(process.pid);
            }
            notifyPackageStopped(userId, packageName);
            this.packageInfo.setPackageStopped(userId, packageName, true);
            return 0;
        } finally {
            this.currentPackage = null;
        }
    }

    /**
     * Cancels the package's notifications with the third argument true, whereas
     * cancelAllNotifications passes false.
     */
    private void notifyPackageStopped(int userId, String packageName) {
        this.notificationManager.cancelAll(userId, packageName, true);
    }

    /**
     * Callers hold the processesByUser lock while this scans the user's records.
     */
    private boolean hasProcessForPackage(int userId, String packageName) {
        Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
        if (processes != null) {
            for (ProcessRecord process : processes.values()) {
                if (process.packages.contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPackageRegistered(int userId, String packageName) {
        Set<String> packages = this.packagesByUser.get(userId);
        return packages != null ? packages.contains(packageName) : false;
    }

    /**
     * Negative values, which startProcessIfNeeded uses as error codes, map straight to null.
     */
    private ProcessRecord getProcessByVpid(int vpid) {
        if (vpid < 0) {
            return null;
        }
        return this.processesByVpid.get(vpid);
    }

    /**
     * The package is marked registered even when blocked, so later starts do not retry it, but a
     * blocked package gets no receivers. Each manifest receiver gets one host receiver for the
     * private action "_sandbox_<package>_<class>_" plus one per non-null filter, translated by the
     * package service when possible. For com.a/com.a.R the private action is
     * "_sandbox_com.a_com.a.R_". Callbacks run on resultHandler's thread.
     */
    private void registerPackageReceivers(int userId, String packageName) {
        Set<String> packages = this.packagesByUser.get(userId);
        if (packages == null) {
            packages = new HashSet<>();
            this.packagesByUser.put(userId, packages);
        }
        packages.add(packageName);
        if (!this.packageInfo.isPackageBlocked(packageName)) {
            Map<String, Map<String, List<DynamicReceiver>>> packages2 = this.receiversByUser.get(userId);
            if (packages2 == null) {
                packages2 = new HashMap<>();
                this.receiversByUser.put(userId, packages2);
            }
            Map<String, List<DynamicReceiver>> receivers = packages2.get(packageName);
            if (receivers == null) {
                receivers = new HashMap<>();
                packages2.put(packageName, receivers);
            }
            List<AltReceiverInfoCache> receiverCaches = this.packageInfo.getReceivers(userId, packageName);
            if (receiverCaches != null) {
                for (AltReceiverInfoCache receiverCache : receiverCaches) {
                    List<DynamicReceiver> dynReceivers = new ArrayList();
                    DynamicReceiver dynReceiver = new DynamicReceiver(userId, receiverCache);
                    this.mContext.registerReceiver(dynReceiver, new IntentFilter(String.format("_sandbox_%s_%s_", new Object[]{receiverCache.componentName.getPackageName(), receiverCache.componentName.getClassName()})), null, this.resultHandler);
                    dynReceivers.add(dynReceiver);
                    if (receiverCache.intentFilters != null && receiverCache.intentFilters.length > 0) {
                        for (int i = 0; i < receiverCache.intentFilters.length; i++) {
                            if (receiverCache.intentFilters[i] != null) {
                                DynamicReceiver dynReceiver2 = new DynamicReceiver(userId, receiverCache);
                                dynReceivers.add(dynReceiver2);
                                // A null translation falls back to the manifest filter unchanged.
                                IntentFilter filter = this.packageInfo.translateIntentFilter(userId, receiverCache.intentFilters[i]);
                                Context context = this.mContext;
                                if (filter == null) {
                                    filter = receiverCache.intentFilters[i];
                                }
                                context.registerReceiver(dynReceiver2, filter, null, this.resultHandler);
                            }
                        }
                    }
                    receivers.put(receiverCache.componentName.getClassName(), dynReceivers);
                }
            }
        }
    }

    /**
     * Resolves the stub process name of the slot and kills each running host-uid process with
     * exactly that name, clearing a stub that failed to attach before startProcessIfNeeded
     * retries.
     */
    private void killUserProcesses(int vpid) {
        String processPrefix = SandboxIntents.resolveProcessName(this.mContext, vpid);
        if (processPrefix != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = this.activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (TextUtils.equals(processPrefix, process.processName) && process.uid == android.os.Process.myUid()) {
                        android.os.Process.killProcess(process.pid);
                    }
                }
            }
        }
    }

    /**
     * Removes the package from both tables, dropping per-user entries that become empty.
     * Unregister failures are ignored, since Context.unregisterReceiver throws for a receiver that
     * is not registered.
     */
    private void unregisterPackageReceivers(int userId, String packageName) {
        Set<String> packages = this.packagesByUser.get(userId);
        if (packages != null) {
            packages.remove(packageName);
            if (packages.size() == 0) {
                this.packagesByUser.remove(userId);
            }
        }
        Map<String, Map<String, List<DynamicReceiver>>> packageReceivers = this.receiversByUser.get(userId);
        if (packageReceivers != null) {
            Map<String, List<DynamicReceiver>> receivers = packageReceivers.remove(packageName);
            if (packageReceivers.size() == 0) {
                this.receiversByUser.remove(userId);
            }
            if (receivers != null) {
                for (List<DynamicReceiver> dynReceivers : receivers.values()) {
                    for (DynamicReceiver dynReceiver : dynReceivers) {
                        try {
                            this.mContext.unregisterReceiver(dynReceiver);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * At startup only packages that SandboxRules reports as restricted and that
     * LaunchedPackageStore remembers for the user get receivers; other packages are registered
     * when a process for them starts or attaches.
     */
    private void registerStoredReceivers() {
        SparseArray<List<String>> userPackageNames = this.packageInfo.getUserPackageNames();
        LaunchedPackageStore cache = LaunchedPackageStore.getInstance(mContext);
        synchronized (this.receiversByUser) {
            for (int i = 0; i < userPackageNames.size(); i++) {
                int userId = userPackageNames.keyAt(i);
                List<String> packageNames = userPackageNames.valueAt(i);
                for (String packageName : packageNames) {
                    if (!SandboxRules.isRestricted(packageName)) {
                        continue;
                    }
                    if (cache.contains(userId, packageName)) {
                        registerPackageReceivers(userId, packageName);
                    }
                }
            }
        }
    }

    /**
     * Reads the kernel's oom_score_adj for the pid and treats a value of zero or below as
     * foreground. For example 0 gives true and 200 gives false; a missing file or an unparsable
     * line gives false.
     */
    private static boolean isForeground(int pid) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new StringBuilder("/proc/").append(pid).append("/oom_score_adj").toString()));
            Integer oomScoreAdj = Integer.parseInt(reader.readLine());
            reader.close();
            if (oomScoreAdj <= 0) {
                return true;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Stops every process of the user except com.mock ones, and marks the user stopped when that
     * succeeds.
     */
    @Override
    public int stopAllProcesses(int userId) {
        return stopUserAndCleanup(userId, true);
    }

    @Override
    public int getTaskForActivity(int userId, IBinder token, int flags, boolean onlyRoot) {
        return this.activityStarter.getTaskForActivity(userId, token, flags, onlyRoot);
    }

    @Override
    public int cancelJob(int userId, String packageName, int jobId) {
        return this.jobManager.removeJob(userId, packageName, jobId);
    }

    /**
     * Returns 0 for granted and -1 for denied, as in PackageManager. A null permission is granted
     * and the two cross-user permissions are denied. Uids 0 (root) and 1000 (system) are granted.
     * For the host uid or 99999 the check runs against the first guest package loaded in the pid,
     * or against the host package when that pid has no guest record. Any other uid goes to the
     * real context.
     */
    @Override
    public int checkPermission(int userId, String permission, int pid, int uid) {
        if (permission != null) {
            if ("android.permission.INTERACT_ACROSS_USERS".equals(permission) || "android.permission.INTERACT_ACROSS_USERS_FULL".equals(permission) ? false : true) {
                if (uid != 0 && uid != 1000) {
                    if (uid == android.os.Process.myUid() || uid == 99999) {
                        // A pid equal to this process is replaced by the binder caller's pid,
                        // since that is the guest that asked.
                        if (pid == android.os.Process.myPid()) {
                            pid = Binder.getCallingPid();
                        }
                        String[] processPackages = getPackagesForPid(pid);
                        if (processPackages == null || processPackages.length <= 0) {
                            return this.packageInfo.checkPermission(permission, getContext().getPackageName());
                        }
                        return this.packageInfo.checkPermission(userId, permission, processPackages[0]);
                    }
                    return mContext.checkPermission(permission, pid, uid);
                }
                return 0;
            }
            return -1;
        }
        return 0;
    }

    @Override
    public int scheduleJob(int userId, String packageName, int jobId, String service, PersistableBundle extras) {
        return this.jobManager.addOrUpdateJob(userId, packageName, jobId, service, extras);
    }

    /**
     * Returns the client's getStartCount(command) for the matching process, or 0 when there is no
     * process, no client, or the remote call fails.
     */
    @Override
    public int callProcess(int userId, String packageName, String processName, String command) {
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
            if (processes != null) {
                ProcessRecord process = processes.get(makeProcessKey(packageName, processName));
                if (process != null) {
                    if (process.client != null) {
                        try {
                            return process.client.getStartCount(command);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Returns the slot, or: -4 while the package or user is being stopped, -5 when the package is
     * filtered, -2 when no process exists and start is false, -1 when no slot is free or the stub
     * never attached. An existing process just gains the package. Receivers for the package are
     * registered after the process lock is released.
     */
    @Override
    public int startProcessIfNeeded(int userId, String packageName, String rawProcessName, boolean start, String reason) {
        String processName = DeviceUtils.resolveProcessName(rawProcessName, packageName);
        if (packageName.equals(this.currentPackage) || this.pendingUserId == userId) {
            return -4;
        } else if (this.packageInfo.isPackageFiltered(packageName)) {
            return -5;
        } else {
            ProcessRecord r;
            synchronized (this.processesByUser) {
                r = findProcess(userId, packageName, processName);
                if (r == null) {
                    if (!start) {
                        return -2;
                    }
                    boolean firstForPackage = !hasProcessForPackage(userId, packageName);
                    // Marks slots still held by bound binders. A held slot whose user and process
                    // name match is reused at once.
                    BitSet usedIndexes = new BitSet(24);
                    usedIndexes.clear();
                    int vpid = -1;
                    boolean reused = false;
                    for (int i = 0; i < this.processBinders.size(); i++) {
                        ProcessBinderRecord pb = this.processBinders.valueAt(i);
                        usedIndexes.set(pb.vpid);
                        if (pb.vuid == userId && TextUtils.equals(pb.processName, processName)) {
                            vpid = pb.vpid;
                            reused = true;
                            break;
                        }
                    }
                    // Example: slots 0 and 1 are running and slot 2 is held by another process's
                    // binders, so slot 3 is chosen; when all 24 are taken vpid stays -1.
                    if (!reused) {
                        // lowest stub slot that is neither running nor still held by bound binders
                        for (int i = 0; i < 24; i++) {
                            if (this.processesByVpid.indexOfKey(i) < 0 && !usedIndexes.get(i)) {
                                vpid = i;
                                break;
                            }
                        }
                    }
                    if (vpid >= 0) {
                        // The pid stays 0 until attachClient fills it in from the stub.
                        this.lastStartedProcess = new ProcessRecord(0, userId, vpid);
                        this.lastStartedProcess.processName = processName;
                        this.lastStartedProcess.initPackage = packageName;
                        this.lastStartedProcess.packages.add(packageName);
                        long t1 = System.currentTimeMillis();
                        boolean started = false;
                        // Up to two checks. Each needs the slot's stub to report itself
                        // initialized and attachClient to have set the client; a failed check
                        // kills orphans and any host process already running under the slot's
                        // name.
                        for (int i = 0; i < 2; i++) {
                            if (SandboxIntents.isProcessInitialized(this.mContext, vpid) && this.lastStartedProcess.client != null) {
                                // Event 1 carries the package and the startup time in milliseconds
                                // as a string, for example "pkg"="com.a", "time"="350".
                                if (sMonitor != null) {
                                    Map<String, String> attrs = new HashMap();
                                    attrs.put("pkg", packageName);
                                    attrs.put("time", System.currentTimeMillis() - t1 + "");
                                    sMonitor.onEvent(1, attrs);
                                }
                                started = true;
                                break;
                            } else {
                                NativeUtils.nativeKillOrphans(false);
                                killUserProcesses(vpid);
                            }
                        }
                        if (!started) {
                            this.lastStartedProcess = null;
                            r = null;
                        } else {
                            r = this.lastStartedProcess;
                            this.lastStartedProcess = null;
                            Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
                            if (processes == null) {
                                processes = new HashMap();
                                this.processesByUser.put(userId, processes);
                            }
                            // Keyed through makeProcessKey, so packages that share a package key
                            // share this process.
                            processes.put(makeProcessKey(packageName, r.processName), r);
                            this.clientDeathList.register(r.client, r);
                            this.processesByVpid.put(r.vpid, r);
                            touchProcess(r);
                        }
                    } else {
                        r = null;
                    }
                    if (r == null) {
                        return -1;
                    }
                    // The package becomes visible only when this is its first process in the user.
                    if (firstForPackage) {
                        Set<String> visible = this.visiblePackages.get(userId);
                        if (visible == null) {
                            visible = new HashSet();
                            this.visiblePackages.put(userId, visible);
                        }
                        visible.add(packageName);
                    }
                } else {
                    r.packages.add(packageName);
                }
            }
            synchronized (this.receiversByUser) {
                if (!isPackageRegistered(userId, packageName)) {
                    registerPackageReceivers(userId, packageName);
                }
            }
            return r.vpid;
        }
    }

    public int stopUser(int userId, Set<String> packages) {
        return stopUserProcesses(userId, packages);
    }

    /**
     * With removeData false, processes of the allowed packages and of one more fixed package are
     * preserved; with removeData true all are stopped except com.mock ones, and the user is marked
     * stopped when the stop returns 0.
     */
    public int stopUserAndCleanup(int userId, boolean removeData) {
        Set<String> preservedPackages = null;
        if (!removeData) {
            preservedPackages = new HashSet(SandboxRules.allowedPackages);
            preservedPackages.add("com.facebook.katana");
        }
        int result = stopUser(userId, preservedPackages);
        if (result == 0 && removeData) {
            this.userLifecycle.markStopped(userId);
        }
        return result;
    }

    /**
     * Delegated to the host application's callbacks; returns null when there is no application.
     */
    @Override
    public PendingIntent createPendingIntent(int userId, String packageName, int requestCode, String action, PendingIntent intent) {
        AltHostCallbacks callBacks = (AltHostCallbacks) SandboxManager.getApplication();
        return callBacks != null ? callBacks.createPendingIntent(userId, packageName, requestCode, action, intent) : null;
    }

    /**
     * Returns null when the client has no record, so unknown callers cannot get a stub intent.
     */
    @Override
    public Intent prepareActivityStart(int userId, ClientInterface client, IBinder token, Intent intent, ActivityInfo info, Bundle options, int requestCode) {
        ProcessRecord r = null;
        synchronized (this.processesByUser) {
            r = findProcessByClient(userId, client);
        }
        return r != null ? this.activityStarter.prepareStart(userId, r, token, intent, info, options, requestCode) : null;
    }

    /**
     * Starts or reuses the slot for the provider's process and asks that client for the provider
     * binder; null on a negative slot, a missing record or a remote failure.
     */
    @Override
    public IBinder acquireProvider(int userId, ProviderInfo info) {
        IBinder binder = null;
        int vpid = startProcessIfNeeded(userId, info.packageName, info.processName, true, SandboxIntents.describeProvider(info));
        if (vpid >= 0) {
            ProcessRecord process = null;
            synchronized (this.processesByUser) {
                process = getProcessByVpid(vpid);
            }
            if (process != null) {
                try {
                    binder = process.client.getProviderBinder(info);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return binder;
    }

    /**
     * Called when a stub process attaches; here userId carries the attaching slot. When it matches
     * lastStartedProcess the pending record is filled in and startProcessIfNeeded files it
     * afterwards. Otherwise a stub attaching without a pending start is adopted only if the slot
     * is free, no record already has the same callingUid and process name, and the slot's binders,
     * if any, belong to that same process. Returns null on rejection or missing arguments.
     */
    public AltClientConfig attachClient(int userId, AltClientInfo clientInfo, int callingUid, String callingPkg, String callingProcessName) {
        AltClientConfig conf = null;
        ProcessRecord r;
        Set<String> visible;
        if (this.lastStartedProcess == null || this.lastStartedProcess.vpid != userId) {
            if (callingUid >= 0 && callingProcessName != null && callingPkg != null) {
                synchronized (this.processesByUser) {
                    // An occupied slot rejects the attach.
                    if (this.processesByVpid.indexOfKey(userId) >= 0) {
                        return null;
                    }
                    // A second record with the same callingUid and process name would collide in
                    // processesByUser, so it is rejected.
                    for (int i = 0; i < this.processesByVpid.size(); i++) {
                        r = this.processesByVpid.valueAt(i);
                        if (r.vuid == callingUid && TextUtils.equals(r.processName, callingProcessName)) {
                            return null;
                        }
                    }
                    ProcessBinderRecord pb = this.processBinders.get(userId);
                    // Any binder record held for the slot must belong to the same user and process
                    // name, or the attach is refused.
                    if (pb == null || (pb.vuid == callingUid && TextUtils.equals(pb.processName, callingProcessName))) {
                        r = new ProcessRecord(clientInfo.pid, callingUid, userId);
                        r.client = clientInfo.client;
                        r.processName = callingProcessName;
                        r.initPackage = callingPkg;
                        r.packages.add(callingPkg);
                        Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(callingUid);
                        if (processes == null) {
                            processes = new HashMap();
                            this.processesByUser.put(r.vuid, processes);
                        }
                        processes.put(makeProcessKey(callingPkg, callingProcessName), r);
                        visible = this.visiblePackages.get(callingUid);
                        if (visible == null) {
                            visible = new HashSet();
                            this.visiblePackages.put(callingUid, visible);
                        }
                        visible.add(callingPkg);
                        this.clientDeathList.register(r.client, r);
                        this.processesByVpid.put(r.vpid, r);
                        touchProcess(r);
                    } else {
                        return null;
                    }
                }
                synchronized (this.receiversByUser) {
                    if (!isPackageRegistered(callingUid, callingPkg)) {
                        registerPackageReceivers(callingUid, callingPkg);
                    }
                }
                // Marks the package started and notifies the monitor, as startProcessIfNeeded's
                // callers do through attach.
                recordPackageAccess(callingUid, userId, clientInfo.pid, callingPkg, false);
                conf = new AltClientConfig();
                conf.vuid = r.vuid;
                conf.vpid = r.vpid;
                conf.processName = r.processName;
                conf.hostedPackage = this.mContext.getPackageName();
                conf.initPackage = callingPkg;
                conf.altActivityManager = this;
                conf.altPackageManager = this.packageInfo;
                conf.altAccountManager = this.accountManager;
                conf.altServiceManager = this.serviceRegistry;
                conf.altContentService = this.contentService;
                conf.capabilities = this.packageInfo.getCapabilities(conf.vuid, callingPkg, callingProcessName);
                conf.isSupportGms = DeviceUtils.isPermissionGranted(null);
            }
        } else {
            // No lock is taken on this path: the record is not in any table yet and is filed by
            // startProcessIfNeeded after it sees the client set.
            r = this.lastStartedProcess;
            r.client = clientInfo.client;
            r.pid = clientInfo.pid;
            conf = new AltClientConfig();
            conf.vuid = r.vuid;
            conf.vpid = r.vpid;
            conf.initPackage = r.initPackage;
            conf.processName = r.processName;

            // remoteUid is the host uid for slots 24 and above when disableFlagZ is set, and
            // SandboxConfig.DEFAULT_INDEX otherwise.
            if(userId >= 24 && SandboxConfig.disableFlagZ){
                conf.hostedPackage = SandboxConfig.SANDBOX64_PACKAGE;
                conf.remoteUid = android.os.Process.myUid();
            } else {
                conf.hostedPackage = this.mContext.getPackageName();
                conf.remoteUid = SandboxConfig.DEFAULT_INDEX;
            }
            conf.hostedPackage = this.mContext.getPackageName();

            conf.corePackage = this.mContext.getPackageName();
            conf.altActivityManager = this;
            conf.altPackageManager = this.packageInfo;
            conf.altAccountManager = this.accountManager;
            conf.altServiceManager = this.serviceRegistry;
            conf.altContentService = this.contentService;
            // Capabilities are computed for the pending record's init package and process name
            // with callingUid as the user.
            conf.capabilities = this.packageInfo.getCapabilities(callingUid, this.lastStartedProcess.initPackage, this.lastStartedProcess.processName);
            conf.isSupportGms = DeviceUtils.isPermissionGranted(null);
            recordPackageAccess(callingUid, userId, clientInfo.pid, r.initPackage, false);
        }
        return conf;
    }

    @Override
    public AltNotificationRecord getNotification(int userId, String packageName, int id, String tag) {
        return this.notificationManager.getNotification(userId, packageName, id, tag);
    }

    @Override
    public AltNotificationRecord enqueueNotification(int userId, String packageName, int id, String tag, Notification notification, ComponentName componentName, IBinder leakToken) {
        return this.notificationManager.enqueueNotification(userId, packageName, id, tag, notification, componentName, leakToken);
    }

    @Override
    public AltParceledListSlice getAppTasks(int userId, int flags) {
        return new AltParceledListSlice(this.activityStarter.getAppTasks(userId, flags));
    }

    @Override
    public AltParceledListSlice getRecentTasks(int userId, int maxNum, int flags) {
        return new AltParceledListSlice(this.activityStarter.getRecentTasks(userId, maxNum, flags));
    }

    /**
     * Wraps zero or one task, depending on whether the token is known.
     */
    @Override
    public AltParceledListSlice getTaskInfo(int userId, IBinder token) {
        List<ActivityManager.RunningTaskInfo> list = new ArrayList();
        ActivityManager.RunningTaskInfo task = this.activityStarter.getTaskInfo(userId, token);
        if (task != null) {
            list.add(task);
        }
        return new AltParceledListSlice(list);
    }

    /**
     * Null when the client has no record for this user.
     */
    public String getInitPackage(int userId, ClientInterface client) {
        synchronized (processesByUser) {
            ProcessRecord r = findProcessByClient(userId, client);
            return r != null ? r.initPackage : null;
        }
    }

    /**
     * With finished false, usage is recorded under the package key, allowed packages mark the user
     * started, a true return from setPackageStopped triggers started reports and listeners, and
     * non-blocked packages are remembered so receivers can be restored after a restart. With
     * finished true, used by the idle check, only the monitor is told. The monitor gets the part
     * before ':', so "com.a:remote" becomes "com.a".
     */
    public void recordPackageAccess(int userId, int vpid, int pid, String packageName, boolean finished) {
        if (!finished) {
            String realPkg = this.packageInfo.getPackageKey(packageName);
            if (realPkg == null) {
                realPkg = packageName;
            }
            this.usageTracker.record(userId, pid, realPkg);
            if (SandboxRules.isAllowedPackage(packageName)) {
                this.userLifecycle.onProcessStart(userId);
            }
            if (this.packageInfo.setPackageStopped(userId, packageName, false)) {
                reportPackageStarted(packageName);
                dispatchPackageEvent(userId, packageName, true);
            }
            if (!this.packageInfo.isPackageBlocked(packageName)) {
                LaunchedPackageStore.getInstance(this.mContext).add(userId, packageName);
            }
        }

        if (sMonitor != null && !TextUtils.isEmpty(packageName)) {
            String noColumPkg = packageName;
            int columIndex = packageName.indexOf(":");
            if (columIndex != -1) {
                noColumPkg = packageName.substring(0, columIndex);
            }
            if (noColumPkg.length() > 0) {
                sMonitor.onPackageActive(noColumPkg);
            }
        }
    }

    /**
     * The map is copied under the lock and scanned afterwards. The exit is reported only when no
     * other slot still lists the package and the activity stack for this slot is empty.
     */
    @Override
    public void checkPackageExit(int userId, int vpid, String packageName) {
        Map processesMap;
        synchronized (processesByUser) {
            Map processes = processesByUser.get(userId);
            processesMap = processes != null ? new HashMap(processes) : new HashMap();
        }
        for (ProcessRecord process : (Collection<ProcessRecord>) processesMap.values()) {
            if (process.packages.contains(packageName) && vpid != process.vpid) {
                return;
            }
        }
        if (activityStarter.isStackEmpty(userId, vpid)) {
            sMonitor.onPackageExited(packageName);
        }
    }

    @Override
    public void report(int userId, int pid, String type, String intent) {
        if (sMonitor != null) {
            sMonitor.onReport(userId, pid, type, intent);
        }
    }

    @Override
    public void updateDownload(int userId, long ids, String action, String mime) {
        downloadManager.update(userId, ids, action, mime);
    }

    @Override
    public void setNotificationListenerEnabled(int userId, ComponentName componentName, boolean enabled) {
        notificationManager.setListenerEnabled(userId, componentName, enabled);
    }

    public void startActivity(int userId, Intent intent, Bundle option) {
        startActivity(mContext, userId, null, null, null, intent, option, -1);
    }

    /**
     * An unresolved service returns silently. For an installed package the intent is wrapped with
     * the slot from startProcessIfNeeded; a null wrapped intent means nothing is started. A
     * package not installed in the sandbox gets the intent on the host unchanged, and start
     * failures are ignored.
     */
    public void startService(int userId, ServiceInfo serviceInfo, Intent intent) {
        if (serviceInfo == null) {
            ResolveInfo resolveInfo = this.packageInfo.resolveService(userId, intent, 0);
            if (resolveInfo != null) {
                serviceInfo = resolveInfo.serviceInfo;
            }
            if (serviceInfo == null) {
                return;
            }
        }
        if (this.packageInfo.isInstalledForUser(userId, serviceInfo.packageName)) {
            intent = SandboxIntents.wrapServiceStart(userId, startProcessIfNeeded(userId, serviceInfo.packageName, serviceInfo.processName, true, SandboxIntents.describeService(serviceInfo, intent)), intent, serviceInfo);
        }
        if (intent != null) {
            try {
                this.mContext.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void reportServiceCreated(int userId, ClientInterface client, ComponentName componentName) {
        sMonitor.onServiceCreated(componentName);
    }

    /**
     * Drops the runtime filter that registerReceiver stored under this binder, so hasReceiverFor
     * stops matching it.
     */
    @Override
    public void unregisterReceiver(int userId, ClientInterface client, IBinder binder) {
        synchronized (processesByUser) {
            ProcessRecord r = findProcessByClient(userId, client);
            if (r != null) {
                r.receiverFilters.remove(binder);
            }
        }
    }

    /**
     * Forwards the connection to the target slot's client, then records the binder on the caller's
     * record and on the target slot's binder record. That record keeps the slot reserved for this
     * process until disconnectService or a death removes the binder. Nothing happens when the
     * target slot has no record or client.
     */
    @Override
    public void connectService(int userId, ClientInterface client, IBinder binder, int vpid, ComponentName component) {
        synchronized (processesByUser) {
            ProcessRecord target = this.processesByVpid.get(vpid);
            ProcessRecord r = findProcessByClient(userId, client);
            if (target != null) {
                if (target.client != null) {
                    try {
                        target.client.queueConnected(client, binder, component);
                        if (r != null) {
                            r.binders.add(binder);
                        }
                        ProcessBinderRecord pb = this.processBinders.get(target.vpid);
                        if (pb == null) {
                            pb = new ProcessBinderRecord(target);
                            this.processBinders.put(target.vpid, pb);
                        }
                        pb.binders.add(binder);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(int userId, ClientInterface client, IBinder token, ComponentName component, int pid, int requestId, String packageName, String resultWho, int requestCode, Intent intent, int flags, int serviceId) {
        ProcessRecord r;
        synchronized (this.processesByUser) {
            r = findProcessByClient(userId, client);
            if (r != null) {
                // isProcessAttached reads this flag, and bindService passes it on to the service
                // request as 1 or 0.
                r.attached = true;
            }
        }
        if (r != null) {
            this.activityStarter.onActivityCreated(r, token, component, pid, requestId, packageName, resultWho, requestCode, intent, flags, serviceId);
        }
    }

    @Override
    public void registerReceiver(int userId, ClientInterface client, IBinder binder, IntentFilter filter) {
        synchronized (processesByUser) {
            ProcessRecord r = findProcessByClient(userId, client);
            if (r != null) {
                // Kept per binder so hasReceiverFor can tell whether an implicit broadcast has a
                // runtime receiver.
                r.receiverFilters.put(binder, filter);
            }
        }
    }

    /**
     * The record is removed and its timeout cancelled under the same lock that dispatchReceiver
     * used to add them. The result is finished only when the token is still known.
     */
    @Override
    public void finishReceiver(int serviceId, ClientInterface client, PendingResultInfo info) {
        PendingResultRecord pendingResult;
        synchronized (this.pendingResults) {
            pendingResult = this.pendingResults.remove(info.mToken);
            this.resultHandler.removeMessages(0, info.mToken);
        }
        if (pendingResult == null) {
            return;
        }
        // Finishes the result held by the caller's info object once the record confirms the token
        // was still pending.
        info.getPendingResult().finish();
    }

    /**
     * Resolves the launch intent through PackageQuery; a package without one is ignored.
     */
    public void launchApp(int userId, String packageName, Bundle option) {
        Intent launchIntent = new PackageQuery(this.mContext).getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            startActivity(userId, launchIntent, option);
        }
    }

    @Override
    public void reportCrash(int userId, String packageName, String processName, int type) {
        // The crash counts as foreground when the calling pid owns the stub activity at the top of
        // the task list.
        boolean foreground = isProcessOf(Binder.getCallingPid());
        broadcastManager.reportCrash(userId, packageName, processName, type, foreground);
        if (sMonitor != null) {
            sMonitor.onCrash(packageName, foreground);
        }
    }

    /**
     * Releases any client held for the slot first, then acquires one for the stub provider whose
     * authority is AUTHORITY_PREFIX followed by the slot number, for example the prefix with "3"
     * appended for slot 3. From JELLY_BEAN on the client is unstable, so the provider process
     * dying does not take the host down; a null result is stored as well.
     */
    public void acquireProviderClient(ComponentName componentName, int vpid) {
        releaseProviderClient(vpid);
        if (mContext != null) {
            Map<Integer, ContentProviderClient> map = providerClients;
            if (map.get(vpid) == null) {
                Uri uri = Uri.parse("content://" + SandboxConfig.AUTHORITY_PREFIX + vpid);
                ContentProviderClient providerClient = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mContext.getContentResolver().acquireUnstableContentProviderClient(uri) : mContext.getContentResolver().acquireContentProviderClient(uri);
                map.put(vpid, providerClient);
            }
        }
    }

    /**
     * An unresolved intent returns silently, and an alias (targetActivity) is resolved to its real
     * activity, which must exist. Installed guest activities are turned into stub intents by
     * prepareStart; without a known caller record the token is dropped and the activity gets a new
     * task. Other activities are redirected and started on the host, with failures ignored.
     */
    public void startActivity(Context context, int userId, ClientInterface client, IBinder binder, ActivityInfo aInfo, Intent intent, Bundle options, int requestCode) {
        if (aInfo == null) {
            ResolveInfo resolveInfo = this.packageInfo.resolveActivity(userId, intent, 0);
            if (resolveInfo != null) {
                aInfo = resolveInfo.activityInfo;
            }
            if (aInfo == null) {
                return;
            }
        }
        ActivityInfo targetInfo = aInfo;
        if (aInfo.targetActivity != null) {
            ComponentName targetComponent = new ComponentName(aInfo.packageName, aInfo.targetActivity);
            ResolveInfo resolveInfo = this.packageInfo.resolveActivity(userId, new Intent().setComponent(targetComponent), 0);
            if (resolveInfo == null) {
                return;
            }
            targetInfo = resolveInfo.activityInfo;
            // Only an explicit intent has its component rewritten to the alias target; implicit
            // intents keep matching by filter.
            if (intent.getComponent() != null) {
                intent.setComponent(targetComponent);
            }
        }
        if (this.packageInfo.isInstalledForUser(userId, targetInfo.packageName)) {
            ProcessRecord r = null;
            IBinder token = binder;
            if (client != null) {
                synchronized (processesByUser) {
                    r = findProcessByClient(userId, client);
                }
            }
            if (r == null) {
                token = null;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Intent stubIntent = this.activityStarter.prepareStart(userId, r, token, intent, targetInfo, options, requestCode);
            if (stubIntent != null) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context
                // that is not an Activity.
                if (!(context instanceof Activity)) {
                    stubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // A result is requested only from an Activity context with requestCode 0 or above;
                // options are passed from JELLY_BEAN on, where the Bundle overloads exist.
                if ((context instanceof Activity) && requestCode >= 0) {
                    Activity activity = (Activity) context;
                    if (options == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        activity.startActivityForResult(stubIntent, requestCode);
                    } else {
                        activity.startActivityForResult(stubIntent, requestCode, options);
                    }
                } else if (options == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(stubIntent);
                } else {
                    context.startActivity(stubIntent, options);
                }
            }
            return;
        }
        try {
            IntentRedirector.redirectIntent(userId, context, intent);
            if (options == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent, options);
            }
        } catch (Exception e) {
        }
    }

    /**
     * sendToSelf sends a sticky broadcast and ignores the permission; otherwise the broadcast is
     * ordered or normal, with the permission applied.
     */
    @Override
    public void broadcastIntent(Intent intent, String permission, boolean ordered, boolean sendToSelf) {
        if (sendToSelf) {
            this.mContext.sendStickyBroadcast(intent);
        } else if (ordered) {
            this.mContext.sendOrderedBroadcast(intent, permission);
        } else {
            this.mContext.sendBroadcast(intent, permission);
        }
    }

    @Override
    public void activityResumed(IBinder activityToken) {
        this.activityStarter.setActivityResumed(activityToken, true);
    }

    @Override
    public void reportPackageExited(IBinder binder, String packageName) {
        if (getMonitor() != null) {
            getMonitor().onPackageExited(packageName);
        }
    }

    @Override
    public void registerPendingIntent(IBinder activityToken, String pkg, int type) {
        this.pendingIntentManager.register(activityToken, pkg, type);
    }

    /**
     * A null listener or one already present by equals is ignored.
     */
    public void addPackageListener(PackageStateListener listener) {
        if (listener != null) {
            synchronized (this.listeners) {
                if (!this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }
            }
        }
    }

    public void reportPackageStarted(String pkgName) {
        if (sMonitor != null && !TextUtils.isEmpty(pkgName)) {
            sMonitor.onPackageStarted(pkgName);
        }
    }

    /**
     * Boot sends BOOT_COMPLETED; otherwise CONNECTIVITY_CHANGE is sent, carrying the active
     * network info and type when there is an active network. The same intent is then sent through
     * sendBroadcast to every virtual user.
     */
    public void sendBootOrConnectivityBroadcast(boolean isBoot) {
        final Intent bootIntent;
        if (isBoot) {
            bootIntent = new Intent("android.intent.action.BOOT_COMPLETED");
        } else {
            bootIntent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
            NetworkInfo info = ((ConnectivityManager) this.mContext.getSystemService("connectivity")).getActiveNetworkInfo();
            if (info != null) {
                bootIntent.putExtra("networkInfo", info);
                bootIntent.putExtra("networkType", info.getType());
            }
        }
        int[] userIds = this.packageInfo.getUserIds();
        for (int userId : userIds) {
            sendBroadcast(userId, bootIntent);
        }
    }

    @Override
    public void removeDownloads(long[] ids) {
        this.downloadManager.remove(ids);
    }

    /**
     * Returns true only when the intent was handed to the client; DynamicReceiver finishes the
     * result itself on false. The package must be installed for the user, package-change intents
     * may be skipped, and a DOWNLOAD_COMPLETE that translates to null is dropped. firstExtra is
     * the receiver's process name, used both for the slot and as the record's packageName.
     */
    public boolean dispatchReceiver(int userId, ComponentName componentName, String firstExtra, PendingResultInfo info, Intent intent) {
        if (this.packageInfo.isInstalledForUser(userId, componentName.getPackageName())) {
            if (shouldSkipPackageIntent(userId, intent, componentName.getPackageName())) {
                return false;
            }
            if (TextUtils.equals(intent.getAction(), "android.intent.action.DOWNLOAD_COMPLETE")) {
                intent = this.downloadManager.translateCompleteIntent(userId, intent, componentName);
                if (intent == null) {
                    return false;
                }
            }
            if (TextUtils.equals(intent.getAction(), "com.android.vending.INSTALL_REFERRER") && getMonitor() != null) {
                getMonitor().onInstallReferrer(userId, componentName, intent);
            }
            int vpid = startProcessIfNeeded(userId, componentName.getPackageName(), firstExtra, true, SandboxIntents.describeReceiver(componentName, intent));
            ProcessRecord r = null;
            synchronized (this.processesByUser) {
                r = getProcessByVpid(vpid);
            }
            if (r != null) {
                try {
                    // The record and its timeout are stored before the remote dispatch, so a
                    // finishReceiver arriving quickly still finds them; on failure both are
                    // undone.
                    synchronized (this.pendingResults) {
                        this.pendingResults.put(info.mToken, new PendingResultRecord(userId, firstExtra, intent, info));
                        // After 9000 ms the handler finishes the result if nobody else has removed
                        // it, so a stuck client cannot hold the broadcast open.
                        this.resultHandler.sendMessageDelayed(this.resultHandler.obtainMessage(0, info.mToken), 9000L);
                    }
                    r.client.dispatchReceiver(componentName, info, intent);
                    return true;
                } catch (Exception e) {
                    synchronized (this.pendingResults) {
                        this.pendingResults.remove(info.mToken);
                        this.resultHandler.removeMessages(0, info.mToken);
                    }
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Checks the runtime filters of this user's processes first, then the manifest filters of
     * registered packages in every user. A non-negative match value means a match, as with
     * IntentFilter.match.
     */
    @Override
    public boolean hasReceiverFor(int userId, Intent intent) {
        synchronized (this.processesByUser) {
            Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
            if (processes != null) {
                for (ProcessRecord r : processes.values()) {
                    for (IntentFilter filter : r.receiverFilters.values()) {
                        if (filter != null) {
                            if (filter.match(null, intent, false, VirtualActivityManager.class.getSimpleName()) >= 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        synchronized (this.receiversByUser) {
            for (int i = 0; i < this.receiversByUser.size(); i++) {
                Map<String, Map<String, List<DynamicReceiver>>> packageReceivers = this.receiversByUser.valueAt(i);
                for (Map<String, List<DynamicReceiver>> classNameReceivers : packageReceivers.values()) {
                    for (List<DynamicReceiver> receivers : classNameReceivers.values()) {
                        // Every receiver in a list shares the same receiverInfo, so the first one
                        // is enough to read the manifest filters.
                        DynamicReceiver receiver = null;
                        if (receivers.size() > 0) {
                            receiver = receivers.get(0);
                        }
                        if (receiver != null) {
                            IntentFilter[] filters = receiver.receiverInfo.intentFilters;
                            if (filters != null && filters.length > 0) {
                                for (int j = 0; j < filters.length; j++) {
                                    if (filters[j] != null) {
                                        if (filters[j].match(null, intent, false, VirtualActivityManager.class.getSimpleName()) >= 0) {
                                            return true;
                                        }
                                    }
                                }
                                continue;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    public boolean bindService(int userId, Intent intent, ServiceConnection conn, int flags) {
        return bindService(userId, null, intent, conn, flags);
    }

    /**
     * For added, removed, replaced, restarted and fully-removed intents that carry data, the
     * broadcast is skipped when the named package is the receiver's own. Otherwise, if the named
     * package is a guest and the extras hold EXTRA_UID, that extra is replaced with the host uid.
     * Changed and data-cleared intents are skipped when they name a guest package installed for
     * the user. Data "package:com.a" names com.a.
     */
    public boolean shouldSkipPackageIntent(int userId, Intent intent, String mainPackage) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (!(TextUtils.equals("android.intent.action.PACKAGE_FULLY_REMOVED", action) || TextUtils.equals("android.intent.action.PACKAGE_REMOVED", action) || TextUtils.equals("android.intent.action.PACKAGE_ADDED", action) || TextUtils.equals("android.intent.action.PACKAGE_REPLACED", action) || TextUtils.equals("android.intent.action.PACKAGE_RESTARTED", action))) {
                if ((TextUtils.equals("android.intent.action.PACKAGE_CHANGED", action) || TextUtils.equals("android.intent.action.PACKAGE_DATA_CLEARED", action)) && intent.getData() != null) {
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    if (pkgName != null && this.packageInfo.isInstalledForUser(userId, pkgName)) {
                        return true;
                    }
                }
            } else if (intent.getData() != null) {
                String packageName = intent.getData().getSchemeSpecificPart();
                if (TextUtils.equals(packageName, mainPackage)) {
                    return true;
                }
                if (this.packageInfo.isInstalledForUser(userId, packageName) && intent.getExtras().containsKey("android.intent.extra.UID")) {
                    intent.putExtra("android.intent.extra.UID", android.os.Process.myUid());
                }
            }
        }
        return false;
    }

    /**
     * Returns false when the service cannot be resolved or the wrapped intent is null. For an
     * installed package the request carries the slot and whether that process has already created
     * an activity (1 or 0); a package not installed in the sandbox is bound on the host directly.
     */
    public boolean bindService(int userId, ServiceInfo service, Intent intent, ServiceConnection conn, int flags) {
        if (service == null) {
            ResolveInfo resolveInfo = this.packageInfo.resolveService(userId, intent, 0);
            if (resolveInfo != null) {
                service = resolveInfo.serviceInfo;
            }
            if (service == null) {
                return false;
            }
        }
        if (this.packageInfo.isInstalledForUser(userId, service.packageName)) {
            intent = SandboxIntents.wrapServiceRequest(userId, startProcessIfNeeded(userId, service.packageName, service.processName, true, SandboxIntents.describeService(service, intent)), intent, service, isProcessAttached(userId, service.packageName, service.processName) ? 1 : 0);
        }
        return intent != null ? this.mContext.bindService(intent, conn, flags) : false;
    }

    public boolean isPackageNotHidden(int userId, String pkgName) {
        return !this.packageInfo.isPackageHidden(userId, pkgName);
    }

    /**
     * The record is found from the service's package with processPackageName used as the process
     * name; false when it is missing or the remote call fails.
     */
    @Override
    public boolean stopServiceToken(int userId, String processPackageName, ComponentName service, int token) {
        ProcessRecord r = null;
        synchronized (processesByUser) {
            r = findProcess(userId, service.getPackageName(), processPackageName);
        }
        if (r != null) {
            try {
                return r.client.stopSelfResult(service, token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean handleMonitorRequest(int userId, String packageName, ResultReceiver resultReceiver) {
        return sMonitor.handleRequest(userId, packageName, resultReceiver);
    }

    /**
     * False when the user has no processes, the package name is null, or no record matches the
     * key.
     */
    public boolean isProcessAttached(int userId, String processPackageName, String processName) {
        synchronized (processesByUser) {
            boolean attached;
            Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
            if (!(processes == null || processPackageName == null)) {
                ProcessRecord r = processes.get(makeProcessKey(processPackageName, processName));
                if (r != null) {
                    attached = r.attached;
                    return attached;
                }
            }
            attached = false;
            return attached;
        }
    }

    @Override
    public Intent[] prepareActivityStarts(int userId, ClientInterface client, IBinder token, Intent[] intents, ActivityInfo[] infos, Bundle options) {
        ProcessRecord r = null;
        synchronized (this.processesByUser) {
            r = findProcessByClient(userId, client);
        }
        return r != null ? this.activityStarter.prepareStarts(userId, r, token, intents, infos, options) : null;
    }

    @Override
    public int getPackageStatus(String pkgName) {
        return sMonitor != null ? sMonitor.getPackageStatus(pkgName) : 0;
    }

    @Override
    public JobInfo getPendingJob(int userId, String packageName, int jobId) {
        return this.jobManager.findPendingJob(userId, packageName, jobId);
    }

    @Override
    @RequiresApi(api = 18)
    public AltNotificationRecord findNotification(int userId, String packageName, String tag) {
        return notificationManager.findNotification(userId, packageName, tag);
    }

    @Override
    public AltParceledListSlice getRunningServices(int userId, int maxNum) {
        // Drops the host's own stub services (class names that parse to a slot index), then
        // appends the services each non-blocked guest process reports. The map is copied so the
        // remote calls run outside the lock.
        List<ActivityManager.RunningServiceInfo> list = this.activityManager.getRunningServices(maxNum);
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningServiceInfo info = list.get(i);
            if (info.uid == android.os.Process.myUid() && SandboxIntents.parseServiceIndex(info.service.getClassName()) >= 0) {
                list.remove(i);
                i--;
            }
        }
        Map processesMap = null;
        synchronized (this.processesByUser) {
            Map processes = this.processesByUser.get(userId);
            processesMap = processes != null ? new HashMap(processes) : new HashMap();
        }
        for (ProcessRecord r : (Collection<ProcessRecord>) processesMap.values()) {
            if (!this.packageInfo.isPackageBlocked(r.initPackage)) {
                try {
                    list.addAll(r.client.getRunningServices());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return new AltParceledListSlice(list);
    }

    @Override
    public String getProcessValue(int userId, int vpid, String packageName) {
        return contentManager.get(userId, vpid, packageName);
    }

    @Override
    public void notifyUserEvent(int userId) {
        sMonitor.onUserEvent(userId);
    }

    @Override
    public void setProcessValue(int userId, int vpid, String packageName, String extra) {
        contentManager.put(userId, vpid, packageName, extra);
    }

    public void startActivity(int userId, Intent intent) {
        startActivity(mContext, userId, null, null, null, intent, null, -1);
    }

    @Override
    public void reportServiceDestroyed(int userId, ClientInterface client, ComponentName component) {
        sMonitor.onServiceDestroyed(component);
    }

    /**
     * Tells every process of the user that this client's binder went away, then removes the binder
     * from the caller's record and from every slot binder record. Slots whose record becomes empty
     * are freed for reuse.
     */
    @Override
    public void disconnectService(int userId, ClientInterface client, IBinder binder) {
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> processes = processesByUser.get(userId);
            if (processes != null) {
                for (ProcessRecord process : processes.values()) {
                    if (process.client != null) {
                        try {
                            process.client.queueClientDeath(client, binder);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ProcessRecord r = findProcessByClient(userId, client);
            if (r != null) {
                r.binders.remove(binder);
            }
            for (int i = 0; i < processBinders.size(); i++) {
                ProcessBinderRecord pb = processBinders.valueAt(i);
                pb.binders.remove(binder);
                if (pb.binders.size() == 0) {
                    processBinders.removeAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * If any process started for the package has a client binder that no longer answers a ping,
     * the whole user is stopped and orphans are killed. The pings run under the lock, the stop
     * after it is released.
     */
    public void killUserIfProcessDead(int userId, String packageName) {
        boolean killMock = false;
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> processes = this.processesByUser.get(userId);
            if (processes != null) {
                for (Map.Entry<ProcessKey, ProcessRecord> entry : processes.entrySet()) {
                    ProcessRecord process = entry.getValue();
                    if (TextUtils.equals(packageName, process.initPackage) && process.client != null && !process.client.asBinder().pingBinder()) {
                        killMock = true;
                        break;
                    }
                }
            }
        }
        if (killMock) {
            stopAllProcesses(userId);
            NativeUtils.nativeKillOrphans(true);
        }
    }

    @Override
    public void updateServiceState(int userId, String packageName, String className, int flags) {
        serviceTracker.update(userId, packageName, className, flags);
    }

    @Override
    public void connectProviderClient(ComponentName component, int userId) {
        acquireProviderClient(component, userId);
    }

    @Override
    public void activityPaused(IBinder activityToken) {
        activityStarter.setActivityResumed(activityToken, false);
    }

    /**
     * Listeners are told the package stopped even when stopPackage returned -3 or skipped
     * com.mock.
     */
    @Override
    public int forceStopPackage(int userId, String packageName) {
        int r = stopPackage(userId, packageName);
        dispatchPackageEvent(userId, packageName, false);
        return r;
    }

    /**
     * Guest records for non-blocked packages are indexed by pid. The host list then loses this
     * process, the core package process, and any host-uid process without a guest record; matching
     * ones are rewritten with the guest process name and packages. Processes of other uids pass
     * through unchanged.
     */
    @Override
    public AltParceledListSlice getRunningAppProcesses(int userId) {
        SparseArray<ProcessRecord> infoMap = new SparseArray();
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> processes = processesByUser.get(userId);
            if (processes != null) {
                for (ProcessRecord process : processes.values()) {
                    if (!this.packageInfo.isPackageBlocked(process.initPackage)) {
                        infoMap.put(process.pid, process);
                    }
                }
            }
        }
        List<ActivityManager.RunningAppProcessInfo> procList = this.activityManager.getRunningAppProcesses();
        int i = 0;
        while (i < procList.size()) {
            ActivityManager.RunningAppProcessInfo info = procList.get(i);
            if (info.pid == android.os.Process.myPid()) {
                procList.remove(i);
                i--;
            } else if (SandboxClient.getCorePackage().equals(info.processName)) {
                procList.remove(i);
                i--;
            } else if (info.uid == android.os.Process.myUid()) {
                ProcessRecord process = infoMap.get(info.pid);
                if (process == null) {
                    procList.remove(i);
                    i--;
                } else {
                    info.importanceReasonCode = 0;
                    info.importanceReasonComponent = null;
                    info.importanceReasonPid = 0;
                    info.processName = process.processName;
                    info.pkgList = process.packages.toArray(new String[0]);
                }
            }
            i++;
        }
        return new AltParceledListSlice(procList);
    }

    public PackageService getPackageService() {
        return this.packageInfo;
    }

    /**
     * A registered record's creator wins. Otherwise, from JELLY_BEAN_MR2 on, the intent inside the
     * PendingIntent is read and its selector creator used when present; failing that the target
     * package is returned, and null when the token is unknown.
     */
    @Override
    public String getPendingIntentCreator(IBinder token) {
        PendingIntentData pi = pendingIntentManager.get(token);
        if(pi != null){
            return pi.creator;
        } else {
            PendingIntent p = PendingIntentData.getPendingIntent(token);
            if(p != null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    Intent intent = PendingIntentJBMR2.getIntent.invoke(p);
                    if(intent != null){
                        String creator = SandboxIntents.getSelectorCreator(intent);
                        if(creator != null){
                            return creator;
                        }
                    }
                }
                return p.getTargetPackage();
            }
        }
        return null;

    }

    public void startService(int userId, Intent intent) {
        startService(userId, null, intent);
    }

    public void reportPackageStopped(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (sMonitor != null) {
                sMonitor.onPackageStopped(pkgName);
            }
        }
    }

    /**
     * A registered record's type wins; otherwise, from JELLY_BEAN_MR2 on, the wrapped intent is
     * classified; -1 when neither works.
     */
    @Override
    public int getPendingIntentType(IBinder token) {
        PendingIntentData pi = this.pendingIntentManager.get(token);
        if (pi != null) {
            return pi.type;
        }
        PendingIntent p = PendingIntentData.getPendingIntent(token);
        if (p != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = PendingIntentJBMR2.getIntent.invoke(p);
            if (intent != null) {
                return SandboxIntents.classifyStubKind(intent);
            }
        }
        return -1;
    }

    public AltAccountManager getAccountManager() {
        return this.accountManager;
    }

    @Override
    public void cancelAllNotifications(int userId, String packageName) {
        this.notificationManager.cancelAll(userId, packageName, false);
    }

    public void reportPackageKilled(String pkgName) {
        if (sMonitor != null) {
            sMonitor.onPackageKilled(pkgName);
        }
    }

    /**
     * An explicit broadcast needs the component's package installed and is wrapped for that
     * component; a package-targeted one needs the package installed. An implicit one is sent only
     * when hasReceiverFor finds a match. Actions the package service reports as known are replaced
     * by a protected form. Send failures are ignored and still return true.
     */
    public boolean sendBroadcast(int userId, Intent intent) {
        Intent newIntent;
        ComponentName componentName = intent.getComponent();
        String pkgName = intent.getPackage();
        if (componentName != null) {
            if (!this.packageInfo.isInstalledForUser(userId, componentName.getPackageName())) {
                return false;
            }
            // Intent.setPackage throws when a selector is already set, so the package is added
            // only without one.
            if (intent.getSelector() == null) {
                intent.setPackage(componentName.getPackageName());
            }
            newIntent = SandboxIntents.wrapReceiverIntent(userId, componentName, intent);
        } else if (pkgName != null) {
            if (!this.packageInfo.isInstalledForUser(userId, pkgName)) {
                return false;
            }
            newIntent = SandboxIntents.wrapIntentForPackage(userId, pkgName, this.mContext.getPackageName(), intent);
            if (this.packageInfo.isKnownPackage(newIntent.getAction())) {
                newIntent.setAction(SandboxIntents.protectAction(newIntent.getAction()));
            }
        } else if (!hasReceiverFor(userId, intent)) {
            return false;
        } else {
            newIntent = SandboxIntents.wrapIntentForPackage(userId, pkgName, this.mContext.getPackageName(), intent);
            if (this.packageInfo.isKnownPackage(newIntent.getAction())) {
                newIntent.setAction(SandboxIntents.protectAction(newIntent.getAction()));
            }
        }
        try {
            this.mContext.sendBroadcast(newIntent);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Linear scan over live slots; null when no guest record has this pid.
     */
    @Override
    public String[] getPackagesForPid(int pid) {
        synchronized (processesByUser) {
            for (int i = 0; i < processesByVpid.size(); i++) {
                ProcessRecord r = processesByVpid.valueAt(i);
                if (r != null && r.pid == pid) {
                    return r.packages.toArray(new String[0]);
                }
            }
            return null;
        }
    }

    public ServiceStateTracker getServiceTracker() {
        return this.serviceTracker;
    }

    @Override
    public void startNotificationRemover(int userId) {
        this.mContext.startService(new Intent(this.mContext, ServiceNotificationRemover.class));
    }

    @Override
    public void cancelAllJobs(int userId, String packageName) {
        this.jobManager.cancelJobsForPackage(userId, packageName);
    }

    @Override
    public void unregisterPendingIntent(IBinder activityToken) {
        this.pendingIntentManager.unregister(activityToken);
    }

    @Override
    public PendingIntent getNotificationRemoverIntent(int userId) {
        return PendingIntent.getService(this.mContext, 0, new Intent(this.mContext, ServiceNotificationRemover.class), 0);
    }

    public AltNotificationManager getNotificationManager() {
        return this.notificationManager;
    }

    @Override
    public List<JobInfo> getAllPendingJobs(int userId, String packageName) {
        return this.jobManager.getPendingJobs(userId, packageName);
    }

    /**
     * Looks the job up by its real scheduler id; when the owning package is no longer installed
     * for its user, all of that package's jobs are cancelled and null is returned.
     */
    public Pair<AltJobManager.JobId, AltJobManager.JobConfig> findJob(int jobId) {
        AltJobManager.JobId id;
        Pair<AltJobManager.JobId, AltJobManager.JobConfig> pair = this.jobManager.findByRealId(jobId);
        if (pair != null) {
            id = pair.first;
        } else {
            id = null;
        }
        if (pair != null && !this.packageInfo.isInstalledForUser(id.vuid, id.packageName)) {
            this.jobManager.cancelJobsForPackage(id.vuid, id.packageName);
            pair = null;
        }
        return pair;
    }

    public TaskMonitor getTaskMonitor() {
        return this.taskMonitor;
    }

    public void launchApp(int userId, String packageName) {
        launchApp(userId, packageName, null);
    }

    public Context getContext() {
        return this.mContext;
    }

    public ProcessRecord getProcessByPid(int pid) {
        synchronized (processesByUser) {
            for (int i = 0; i < processesByVpid.size(); i++) {
                ProcessRecord r = processesByVpid.valueAt(i);
                if (r != null && r.pid == pid) {
                    return r;
                }
            }
            return null;
        }
    }

    /**
     * Starts the fixed MockService class of the given package through the sandbox startService
     * path, logging any failure.
     */
    public void startMockService(int userId, String pkg) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, "com.mock.MockService"));
        try {
            startService(userId, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sets are copied under the lock so callers can iterate without holding it.
     */
    public SparseArray<Set<String>> getVisiblePackages() {
        SparseArray<Set<String>> map = new SparseArray();
        synchronized (processesByUser) {
            for (int i = 0; i < visiblePackages.size(); i++) {
                int key = visiblePackages.keyAt(i);
                Set<String> packages = visiblePackages.valueAt(i);
                if (packages != null) {
                    map.put(key, new HashSet(packages));
                }
            }
        }
        return map;
    }

    /**
     * userId -1 means every user that has the package. Only users where the package is already
     * registered are re-registered, which re-reads its manifest receivers and filters.
     */
    public void refreshPackageReceivers(int userId, String packageName) {
        if (userId == -1) {
            List<Integer> userIds = this.packageInfo.getInstalledUsers(packageName);
            synchronized (this.receiversByUser) {
                for (Integer userId2 : userIds) {
                    if (isPackageRegistered(userId2.intValue(), packageName)) {
                        unregisterPackageReceivers(userId2.intValue(), packageName);
                        registerPackageReceivers(userId2.intValue(), packageName);
                    }
                }
            }
            return;
        }
        synchronized (this.receiversByUser) {
            if (isPackageRegistered(userId, packageName)) {
                unregisterPackageReceivers(userId, packageName);
                registerPackageReceivers(userId, packageName);
            }
        }
    }

    /**
     * The argument is compared with a record's pid. Takes the top activity of the first running
     * task, parses a stub slot from its class name, and returns true when that slot's record has
     * this pid; e.g. a top stub for slot 2 whose record has pid 4321 gives true for 4321.
     */
    public boolean isProcessOf(int vuid) {
        List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (taskList.size() > 0) {
            ActivityManager.RunningTaskInfo info = taskList.get(0);
            if (!(info == null || info.topActivity == null)) {
                String topActivityName = info.topActivity.getClassName();
                int stubId = SandboxIntents.parseStubIndex(topActivityName);
                if (stubId >= 0) {
                    synchronized (this.processesByUser) {
                        ProcessRecord record = this.processesByVpid.get(stubId);
                        if (record != null && record.pid == vuid) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The service is started only when the sandbox is running and the host is not an enabled
     * notification listener; failures are logged.
     */
    public void startKeepAliveService() {
        if (isRunning()) {
            if (this.mContext != null) {
                try {
                    if (!isNotificationListenerEnabled(this.mContext)) {
                        this.mContext.startService(new Intent(this.mContext, KeepAliveService.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isUserStarted(int vuid) {
        return this.userLifecycle.isStarted(vuid);
    }

    public void stopKeepAliveService() {
        if (isRunning()) {
            if (this.mContext != null) {
                try {
                    this.mContext.stopService(new Intent(this.mContext, KeepAliveService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases and forgets the slot's client; nothing happens when none is held.
     */
    public void releaseProviderClient(int vpid) {
        Map<Integer, ContentProviderClient> map = providerClients;
        ContentProviderClient client = map.get(vpid);
        if (client != null) {
            client.release();
            map.remove(Integer.valueOf(vpid));
        }
    }

    @Override
    public int getActiveCount() {
        return sMonitor != null ? sMonitor.getActiveCount() : 0;
    }

    @Override
    public void removeProviderClient(int vuid) {
        releaseProviderClient(vuid);
    }

    /**
     * Returns the top activity only when some process of the user looks foreground by its
     * oom_score_adj; the /proc reads happen under the process lock.
     */
    @Override
    public ComponentName getTopActivity(int vuid) {
        boolean foreground = false;
        synchronized (processesByUser) {
            Map<ProcessKey, ProcessRecord> processesMap = processesByUser.get(vuid);
            if (processesMap != null && processesMap.values() != null) {
                for (ProcessRecord r : processesMap.values()) {
                    if (isForeground(r.pid)) {
                        foreground = true;
                        break;
                    }
                }
            }
        }
        return foreground ? activityStarter.getTopActivity(vuid) : null;
    }

    public String getMonitorInfo() {
        return sMonitor != null ? sMonitor.getInfo() : "";
    }

    public String dumpActivityStacks() {
        StringBuffer process = new StringBuffer();
        this.activityStarter.dump(process);
        return process.toString();
    }

    /**
     * User ids are copied under the lock and each user is stopped afterwards. Then any host
     * process still running under one of the 24 stub slot names is killed; removing each name as
     * it matches means at most one process per name. Orphans are killed last.
     */
    public void killAllProcesses() {
        int i;
        List<Integer> userIds = new ArrayList();
        synchronized (this.processesByUser) {
            for (i = 0; i < this.processesByUser.size(); i++) {
                userIds.add(Integer.valueOf(this.processesByUser.keyAt(i)));
            }
        }
        for (i = 0; i < userIds.size(); i++) {
            stopAllProcesses(userIds.get(i).intValue());
        }
        Set<String> maitenanceProcesses = new HashSet();
        for (i = 0; i < 24; i++) {
            String processName = SandboxIntents.resolveProcessName(this.mContext, i);
            if (processName != null) {
                maitenanceProcesses.add(processName);
            }
        }
        List<ActivityManager.RunningAppProcessInfo> processes = this.activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (maitenanceProcesses.remove(process.processName)) {
                    android.os.Process.killProcess(process.pid);
                }
            }
        }
        NativeUtils.nativeKillOrphans(true);
    }

    /**
     * Messages with what 0 carry a result token as obj. The Runnables posted with postDelayed are
     * run by Handler.dispatchMessage itself and never reach handleMessage.
     */
    final class PendingResultHandler extends Handler {
        private VirtualActivityManager outer;

        public PendingResultHandler(Looper looper) {
            super(looper);
            outer = VirtualActivityManager.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            PendingResultRecord pendingResult;
            synchronized (this.outer.pendingResults) {
                pendingResult = this.outer.pendingResults.remove(msg.obj);
            }
            if (pendingResult != null) {
                pendingResult.pendingResult.getPendingResult().finish();
            }
        }
    }

    /**
     * RemoteCallbackList calls onCallbackDied with the cookie given at registration, which here is
     * the guest's ProcessRecord.
     */
    final class ClientDeathList extends RemoteCallbackList<ClientInterface> {
        private VirtualActivityManager outer = VirtualActivityManager.this;

        private ClientDeathList() {
        }

        @Override
        public final void onCallbackDied(ClientInterface callback, Object cookie) {
            ProcessRecord process = (ProcessRecord) cookie;
            if (process != null) {
                process.marked = true;
                this.outer.activityStarter.invalidate();
                if (process.client != null) {
                    this.outer.notificationManager.removeClient(process.client.asBinder());
                }
                // Only packages with no other process left in the user are marked stopped, lose
                // their receivers and notify listeners.
                Set<String> dirtyPackages = new HashSet();
                synchronized (this.outer.processesByUser) {
                    this.outer.clientDeathList.unregister(process.client);
                    this.outer.processesByVpid.remove(process.vpid);
                    Map<ProcessKey, ProcessRecord> processes = this.outer.processesByUser.get(process.vuid);
                    if (processes != null) {
                        // The key is rebuilt from the init package and process name, the same pair
                        // used when the record was filed.
                        processes.remove(makeProcessKey(process.initPackage, process.processName));
                        if (processes.size() == 0) {
                            this.outer.processesByUser.remove(process.vuid);
                        }
                    }
                    Set<String> visible = this.outer.visiblePackages.get(process.vuid);
                    for (String pkg : process.packages) {
                        if (!this.outer.hasProcessForPackage(process.vuid, pkg)) {
                            if (visible != null) {
                                visible.remove(pkg);
                            }
                            dirtyPackages.add(pkg);
                        }
                    }
                    if (process.binders.size() > 0) {
                        this.outer.removeBinders(process.binders);
                    }
                }
                for (String packageName : dirtyPackages) {
                    synchronized (this.outer.receiversByUser) {
                        if (this.outer.isPackageRegistered(process.vuid, packageName) && !SandboxRules.isRestricted(packageName)) {
                            this.outer.unregisterPackageReceivers(process.vuid, packageName);
                        }
                    }
                    this.outer.packageInfo.setPackageStopped(process.vuid, packageName, true);
                    this.outer.dispatchPackageEvent(process.vuid, packageName, false);
                }
                synchronized (this.outer.pendingResults) {
                    Iterator<Map.Entry<IBinder, PendingResultRecord>> prIt = this.outer.pendingResults.entrySet().iterator();
                    while (prIt.hasNext()) {
                        Map.Entry<IBinder, PendingResultRecord> entry = prIt.next();
                        PendingResultRecord pr = entry.getValue();
                        // The record's packageName holds the receiver's process name given to
                        // dispatchReceiver, so this matches results dispatched into the dead
                        // process and finishes them at once.
                        if (process.processName.equals(pr.packageName) && process.vuid == pr.userId) {
                            prIt.remove();
                            this.outer.resultHandler.removeMessages(0, entry.getKey());
                            pr.pendingResult.getPendingResult().finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the main looper and handles only message 1, the idle check that touchProcess seeds.
     */
    final class IdleCleanupHandler extends Handler {
        private VirtualActivityManager outer;

        public IdleCleanupHandler(Looper looper) {
            super(looper);
            outer = VirtualActivityManager.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // refresh processes idle for about a day and reschedule for the oldest one
                    synchronized (this.outer.processesByUser) {
                        long earliest = -1;
                        int count = this.outer.processesByVpid.size();
                        // Records untouched for a day, with three seconds of slack, count as idle;
                        // each is reported to recordPackageAccess with finished true and then
                        // re-stamped.
                        long threshold = (SystemClock.uptimeMillis() - 86400000L) + 3000L;
                        for (int i = 0; i < count; i++) {
                            ProcessRecord r = this.outer.processesByVpid.valueAt(i);
                            if (r != null) {
                                if (r.lastUsedTime <= threshold) {
                                    if (TextUtils.isEmpty(r.initPackage)) {
                                        if (r.packages != null && r.packages.size() > 0) {
                                            this.outer.recordPackageAccess(r.vuid, r.vpid, r.pid, r.packages.iterator().next(), true);
                                        } else {
                                            this.outer.recordPackageAccess(r.vuid, r.vpid, r.pid, r.processName, true);
                                        }
                                    } else {
                                        this.outer.recordPackageAccess(r.vuid, r.vpid, r.pid, r.initPackage, true);
                                    }
                                    r.lastUsedTime = SystemClock.uptimeMillis();
                                }
                                // The next check is set for the oldest stamp plus a day. For
                                // example, an oldest stamp at uptime 1,000,000 ms schedules the
                                // check at 87,400,000 ms.
                                if (earliest <= 0) {
                                    earliest = r.lastUsedTime;
                                } else if (earliest >= r.lastUsedTime) {
                                    earliest = r.lastUsedTime;
                                }
                            }
                        }
                        if (earliest > 0) {
                            this.outer.mainHandler.removeMessages(1);
                            this.outer.mainHandler.sendEmptyMessageAtTime(1, earliest + 86400000L);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    final class DynamicReceiver extends BroadcastReceiver {
        private VirtualActivityManager outer;
        private AltReceiverInfoCache receiverInfo;
        private int userId;

        private DynamicReceiver(int userId, AltReceiverInfoCache receiverInfo) {
            outer = VirtualActivityManager.this;
            this.userId = userId;
            this.receiverInfo = receiverInfo;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Registered-only broadcasts and the initial sticky delivery are ignored. A wrapped
            // request is delivered only when its user, creator package and component all match
            // this receiver; otherwise the raw intent is used.
            if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) == 0 && !isInitialStickyBroadcast()) {
                Intent genericIntenet = intent;
                SandboxIntents.ComponentRequest realIntent = SandboxIntents.unwrapComponentRequest(intent);
                if (realIntent != null) {
                    if (realIntent.uid != this.userId) {
                        return;
                    }
                    if (realIntent.creator != null && !realIntent.creator.equals(this.receiverInfo.componentName.getPackageName())) {
                        return;
                    }
                    if (realIntent.component != null && !realIntent.component.equals(this.receiverInfo.componentName)) {
                        return;
                    }
                    genericIntenet = realIntent.intent;
                }
                if (genericIntenet.getAction() == null || !SandboxWhitelist.isProtected(genericIntenet.getAction())) {
                    String pkgName = this.receiverInfo.componentName.getPackageName();
                    // Protected actions are dropped. goAsync keeps the broadcast open until the
                    // client or the timeout finishes it, and a false from dispatchReceiver
                    // finishes it at once.
                    if (this.outer.isPackageNotHidden(this.userId, pkgName) || SandboxRules.isRestricted(pkgName)) {
                        PendingResult pendingResult = goAsync();
                        PendingResultInfo pr = new PendingResultInfo(pendingResult);
                        if (!this.outer.dispatchReceiver(this.userId, this.receiverInfo.componentName, this.receiverInfo.processName, pr, genericIntenet)) {
                            pendingResult.finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the slot's user and process name so startProcessIfNeeded can hand the slot back to
     * the same process while its binders remain.
     */
    public static class ProcessBinderRecord {
        public Set<IBinder> binders;
        public int vpid;
        public String processName;
        public int vuid;

        public ProcessBinderRecord(VirtualActivityManager.ProcessRecord processRecord) {
            vpid = processRecord.vpid;
            vuid = processRecord.vuid;
            processName = processRecord.processName;
            binders = new HashSet();
        }

        public ProcessBinderRecord() {
        }
    }

    /**
     * packageName holds the receiver's process name, as passed by dispatchReceiver and matched on
     * client death.
     */
    public static final class PendingResultRecord {
        public int userId;
        public String packageName;
        public Intent intent;
        public PendingResultInfo pendingResult;

        public PendingResultRecord() {
        }

        public PendingResultRecord(int userId, String packageName, Intent intent, PendingResultInfo pendingResult) {
            this.userId = userId;
            this.packageName = packageName;
            this.intent = intent;
            this.pendingResult = pendingResult;
        }
    }

    /**
     * pid is 0 until attach on the startProcessIfNeeded path; marked is set once the record leaves
     * the tables; attached is set by the first created activity; lastUsedTime is uptime in
     * milliseconds.
     */
    public static final class ProcessRecord {
        public int vuid;
        public int pid;
        public int vpid;
        public ClientInterface client;
        public Set<String> packages;
        public String initPackage;
        public String processName;
        public Map<IBinder, IntentFilter> receiverFilters;
        public Set<IBinder> binders;
        public long lastUsedTime = 0;
        public boolean marked = false;
        public boolean attached = false;

        public ProcessRecord(int pid, int vuid, int vpid) {
            this.pid = pid;
            this.vuid = vuid;
            this.vpid = vpid;
            this.client = null;
            this.packages = new HashSet();
            this.initPackage = null;
            this.processName = null;
            this.receiverFilters = new HashMap();
            this.binders = new HashSet();
        }

        @Override
        public final String toString() {
            return "AltProcessRecord{vuid=" + this.vuid + ", pid=" + this.pid + ", vpid=" + this.vpid + ", initPackage='" + this.initPackage + "', processName='" + this.processName + "', marked=" + this.marked + "}";
        }
    }

    /**
     * Two keys are equal when both the process name and the package key match; hashCode is
     * processName.hashCode() * 31 + packageName.hashCode().
     */
    static final class ProcessKey {
        public String processName;
        private String packageName;

        public ProcessKey(String processName, String packageName) {
            this.processName = processName;
            this.packageName = packageName;
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ProcessKey p = (ProcessKey) obj;
            return this.processName.equals(p.processName) && this.packageName.equals(p.packageName);
        }

        @Override
        public final int hashCode() {
            return (this.processName.hashCode() * 31) + this.packageName.hashCode();
        }
    }

    /**
     * Joins this process's binder thread pool through the mirrored BinderInternal method; any
     * throwable ends the thread quietly.
     */
    static final class BinderThread extends Thread {
        public BinderThread(int i) {
            super("AltBinder_" + i);
        }

        @Override
        public final void run() {
            try {
                BinderInternal.joinThreadPool.invoke();
            } catch (Throwable e) {
            }
        }
    }
}
