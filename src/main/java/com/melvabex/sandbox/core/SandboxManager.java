package com.melvabex.sandbox.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.c.proxy.ActivityProxy;
import com.melvabex.sandbox.r.MirrorField;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.LoadedApk;
import com.melvabex.sandbox.r.android.app.servertransaction.ClientTransaction;
import com.melvabex.sandbox.r.android.app.servertransaction.LaunchActivityItem;
import com.melvabex.sandbox.r.android.content.IContentProviderNative;
import com.melvabex.sandbox.r.android.content.res.CompatibilityInfo;
import com.melvabex.sandbox.service.AltActivityManager;
import com.melvabex.sandbox.service.AltParceledListSlice;
import com.melvabex.sandbox.service.PendingResultInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sandbox runtime of one stub process: it runs the sandboxed app's activities, receivers,
 * services and providers here and passes what the process asks of the activity manager to the
 * host's AltActivityManager, for this process's user (vuid) and slot (vpid).
 */
public class SandboxManager {
    private static SandboxManager sInstance;

    private final Context context;
    private final AltActivityManager service;
    private final Map<IBinder, ActivityRecord> records = new HashMap<>();
    private final Map<String, ContentProvider> providers = new HashMap<>();
    private final Map<IBinder, PendingResultInfo> pendingResults = new HashMap<>();

    private SandboxManager(Context context, AltActivityManager service) {
        this.context = context;
        this.service = service;
    }

    public static synchronized void init(Context context, AltActivityManager service) {
        sInstance = new SandboxManager(context, service);
    }

    public static SandboxManager getInstance() {
        return sInstance;
    }

    private static int vuid() {
        return SandboxClient.getVuid();
    }

    private static <T> List<T> list(AltParceledListSlice<T> slice) {
        return slice != null ? slice.getList() : Collections.<T>emptyList();
    }

    /**
     * The drawable as a bitmap of its own size (48dp when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable, Context context) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int fallback = (int) (48 * context.getResources().getDisplayMetrics().density);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The sandboxed app's Application in this process: the first one the process made that is
     * not the host's. The first call binds the app: its package from the sandbox, loaded through
     * the activity thread with its own class loader, its Application made and set as the
     * process's initial application. Null when the sandbox has no such package.
     */
    public synchronized Application getInitialApplication() {
        Object thread = SandboxClient.getActivityThread();
        for (Application app : ActivityThread.mAllApplications.get(thread)) {
            if (!context.getPackageName().equals(app.getPackageName())) {
                return app;
            }
        }
        ApplicationInfo info = PackageManagerProxy.getInstance().getApplicationInfo(SandboxClient.getInitPackage(), 0);
        if (info == null) {
            return null;
        }
        Object apk = ActivityThread.getPackageInfoNoCheck.invoke(thread, info, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO.get());
        Application app = LoadedApk.makeApplication.invoke(apk, false, ActivityThread.mInstrumentation.get(thread));
        ActivityThread.mInitialApplication.set(thread, app);
        return app;
    }

    private ClassLoader appClassLoader() {
        Application app = getInitialApplication();
        return app != null ? app.getClassLoader() : context.getClassLoader();
    }

    private Context appContext() {
        Application app = getInitialApplication();
        return app != null ? app : context;
    }

    /**
     * Makes the sandboxed app's providers that this process runs answer to their own
     * authorities here: they are attached to the process context on first use.
     */
    public void fixProviders(Context context) {
        synchronized (providers) {
            providers.clear();
        }
    }

    /**
     * The binder of a sandboxed provider run in this process, made on first use.
     */
    public IBinder getProviderBinder(ProviderInfo info) {
        synchronized (providers) {
            ContentProvider provider = providers.get(info.authority);
            if (provider == null) {
                try {
                    provider = (ContentProvider) appClassLoader().loadClass(info.name).newInstance();
                    provider.attachInfo(appContext(), info);
                    providers.put(info.authority, provider);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return ((IInterface) invoke(provider, "getIContentProvider")).asBinder();
        }
    }

    /**
     * Runs a sandboxed receiver here for a broadcast the host routed to it; the host is told
     * when it finishes (now, unless the receiver went async).
     */
    public void dispatchReceiver(ComponentName component, PendingResultInfo info, Intent intent) {
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) appClassLoader().loadClass(component.getClassName()).newInstance();
            receiver.setPendingResult(info.getPendingResult());
            synchronized (pendingResults) {
                pendingResults.put(info.mToken, info);
            }
            intent.setExtrasClassLoader(appClassLoader());
            receiver.onReceive(appContext(), intent);
            if (receiver.getPendingResult() != null) {
                completePendingResult(info.mToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
            completePendingResult(info.mToken);
        }
    }

    /**
     * Tells the host a receiver dispatched here is done; false for a receiver it did not send.
     */
    public boolean completePendingResult(IBinder token) {
        PendingResultInfo info;
        synchronized (pendingResults) {
            info = pendingResults.remove(token);
        }
        if (info == null) {
            return false;
        }
        try {
            service.finishReceiver(SandboxClient.getVpid(), SandboxClient.getInstance(), info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Makes a sandboxed service object of this process, attached with the record as its token.
     */
    public Service loadService(ServiceInfo info, ComponentName component, LocalServiceManager.RunningService record) {
        try {
            Service s = (Service) appClassLoader().loadClass(component.getClassName()).newInstance();
            Application app = getInitialApplication();
            Method attach = null;
            for (Method m : Service.class.getDeclaredMethods()) {
                if (m.getName().equals("attach")) {
                    attach = m;
                }
            }
            attach.setAccessible(true);
            attach.invoke(s, appContext(), SandboxClient.getActivityThread(), component.getClassName(), record, app,
                    staticCall("android.app.ActivityManager", "getService"));
            s.onCreate();
            service.reportServiceCreated(vuid(), SandboxClient.getInstance(), component);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the process's stub service in the foreground for the user's sandboxed services.
     */
    public void setServiceForeground(ComponentName stubService, int vuid) {
        try {
            service.startNotificationRemover(vuid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches the activity thread's messages: a stub activity's launch becomes the launch of its
     * target, made with the app's class loader, and each sandboxed activity the process launches
     * gets its record and is reported to the host.
     */
    public void installHandlerCallback() {
        try {
            final Handler h = ActivityThread.mH.get(SandboxClient.getActivityThread());
            Field callback = Handler.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            callback.set(h, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (ActivityThread.H.LAUNCH_ACTIVITY != null && msg.what == ActivityThread.H.LAUNCH_ACTIVITY.get()) {
                        replaceStubLaunch(msg.obj, ActivityThread.ActivityClientRecord.intent,
                                ActivityThread.ActivityClientRecord.activityInfo);
                    } else if (ActivityThread.H.EXECUTE_TRANSACTION != null
                            && msg.what == ActivityThread.H.EXECUTE_TRANSACTION.get()) {
                        List<?> items = ClientTransaction.mActivityCallbacks.get(msg.obj);
                        for (Object item : items != null ? items : Collections.emptyList()) {
                            if (LaunchActivityItem.Class.isInstance(item)) {
                                replaceStubLaunch(item, LaunchActivityItem.mIntent, LaunchActivityItem.mInfo);
                            }
                        }
                    }
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            syncActivities();
                        }
                    });
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the target of a stub activity's launch request in place of the stub, when this
     * process runs it and its app is bound; other launches stay as they are.
     */
    private void replaceStubLaunch(Object launch, MirrorField<Intent> intent, MirrorField<ActivityInfo> info) {
        if (SandboxIntents.parseStubIndex(info.get(launch).name) < 0) {
            return;
        }
        SandboxIntents.LaunchRequest request = SandboxIntents.unwrapActivityRequest(intent.get(launch));
        if (request != null && TextUtils.equals(request.info.processName, SandboxClient.getProcessName())
                && request.uid == vuid() && getInitialApplication() != null) {
            intent.set(launch, request.intent);
            info.set(launch, (ActivityInfo) request.info);
        }
    }

    private void syncActivities() {
        Map<?, ?> activities;
        try {
            activities = (Map<?, ?>) field(SandboxClient.getActivityThread(), "mActivities");
        } catch (Exception e) {
            return;
        }
        for (Map.Entry<?, ?> e : activities.entrySet()) {
            IBinder token = (IBinder) e.getKey();
            Activity activity;
            try {
                activity = (Activity) field(e.getValue(), "activity");
            } catch (Exception ex) {
                continue;
            }
            if (activity == null || activity instanceof ActivityProxy) {
                continue;
            }
            synchronized (records) {
                if (records.containsKey(token)) {
                    continue;
                }
                records.put(token, new ActivityRecord(activity));
            }
            try {
                service.onActivityCreated(vuid(), SandboxClient.getInstance(), token, activity.getComponentName(),
                        Process.myPid(), -1, activity.getPackageName(), null, -1, activity.getIntent(), 0,
                        SandboxClient.getVpid());
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public ActivityRecord getActivityRecord(IBinder token) {
        synchronized (records) {
            return records.get(token);
        }
    }

    /**
     * Forgets a finished activity and lets the host check whether its package has exited.
     */
    public void unregisterToken(IBinder token) {
        ActivityRecord record;
        synchronized (records) {
            record = records.remove(token);
        }
        if (record != null) {
            try {
                service.checkPackageExit(vuid(), SandboxClient.getVpid(), record.activity.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void scheduleActivityFinish(IBinder token) {
        ActivityRecord record = getActivityRecord(token);
        if (record != null) {
            record.activity.finish();
        }
    }

    /**
     * Hands a new intent to a running sandboxed activity.
     */
    public void scheduleNewIntent(String creator, IBinder token, Intent intent) {
        ActivityRecord record = getActivityRecord(token);
        if (record != null) {
            intent.setExtrasClassLoader(record.activity.getClassLoader());
            invoke(record.activity, "onNewIntent", intent);
        }
    }

    public boolean startActivityForToken(IBinder token, Intent intent, Bundle options) {
        ActivityRecord record = getActivityRecord(token);
        if (record == null) {
            return false;
        }
        record.activity.startActivity(intent, options);
        return true;
    }

    public boolean startActivitiesForToken(IBinder token, Intent[] intents, Bundle options) {
        ActivityRecord record = getActivityRecord(token);
        if (record == null) {
            return false;
        }
        record.activity.startActivities(intents, options);
        return true;
    }

    /**
     * Answers a pending startActivityForResult of the activity with RESULT_CANCELED.
     */
    public void sendActivityResult(IBinder token, String resultWho, int requestCode) {
        ActivityRecord record = getActivityRecord(token);
        if (record != null && requestCode >= 0) {
            for (Method m : Activity.class.getDeclaredMethods()) {
                if (m.getName().equals("dispatchActivityResult") && m.getParameterTypes().length >= 4) {
                    try {
                        m.setAccessible(true);
                        Object[] args = new Object[m.getParameterTypes().length];
                        args[0] = resultWho;
                        args[1] = requestCode;
                        args[2] = Activity.RESULT_CANCELED;
                        args[3] = null;
                        m.invoke(record.activity, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
    }

    /**
     * The stub intent that starts the activity for the caller; null when the host started it.
     */
    public Intent resolveActivityIntent(IBinder caller, Intent intent, ActivityInfo info, Bundle options, int requestCode) {
        try {
            return service.prepareActivityStart(vuid(), SandboxClient.getInstance(), caller, intent, info, options, requestCode);
        } catch (RemoteException e) {
            return null;
        }
    }

    public Intent[] resolveActivities(IBinder caller, Intent[] intents, ActivityInfo[] infos, Bundle options) {
        try {
            return service.prepareActivityStarts(vuid(), SandboxClient.getInstance(), caller, intents, infos, options);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * The theme of the activity behind the token, 0 when it has none.
     */
    public int resolveBinderUid(int taskId, IBinder token) {
        ActivityRecord record = getActivityRecord(token);
        if (record == null) {
            return 0;
        }
        try {
            return record.activity.getPackageManager().getActivityInfo(record.activity.getComponentName(), 0).getThemeResource();
        } catch (Exception e) {
            return 0;
        }
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningProcesses() {
        try {
            return new ArrayList<ActivityManager.RunningAppProcessInfo>(list(service.getRunningAppProcesses(vuid())));
        } catch (RemoteException e) {
            return new ArrayList<>();
        }
    }

    public List getRunningServices(int maxNum) {
        try {
            return list(service.getRunningServices(vuid(), maxNum));
        } catch (RemoteException e) {
            return new ArrayList();
        }
    }

    public List getRecentTasks(int maxNum, int flags) {
        try {
            return list(service.getRecentTasks(vuid(), maxNum, flags));
        } catch (RemoteException e) {
            return new ArrayList();
        }
    }

    public List getRunningTasks(int maxNum) {
        try {
            List tasks = list(service.getAppTasks(vuid(), 0));
            return tasks.size() > maxNum ? new ArrayList(tasks.subList(0, maxNum)) : tasks;
        } catch (RemoteException e) {
            return new ArrayList();
        }
    }

    public int checkPermission(String permission, int pid, int uid) {
        try {
            return service.checkPermission(vuid(), permission, pid, uid);
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * The package that made the PendingIntent behind the token.
     */
    public String getTokenPackage(IBinder token) {
        try {
            return service.getPendingIntentCreator(token);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Records the package and type of a PendingIntent the app made.
     */
    public void setActivityState(IBinder token, String packageName, int type) {
        try {
            service.registerPendingIntent(token, packageName, type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type of the PendingIntent behind the token (1 broadcast, 2 activity, 4 service).
     */
    public int getTaskIdForToken(IBinder token) {
        try {
            return service.getPendingIntentType(token);
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * The host's PendingIntent that stands for the app's, or null to keep the app's.
     */
    public PendingIntent redirectPendingIntent(String packageName, int id, String key, PendingIntent pendingIntent) {
        try {
            return service.createPendingIntent(vuid(), packageName, id, key, pendingIntent);
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * The host's icon, which the sandboxed package's notifications show.
     */
    public int getUidForPackage(String packageName) {
        return context.getApplicationInfo().icon;
    }

    /**
     * Posts the app's notification through the host, which keeps its record and shows it under
     * an id of its own; a null notification cancels it.
     */
    public void enqueueNotification(String packageName, int id, String tag, Notification notification) {
        try {
            service.enqueueNotification(vuid(), packageName, id, tag, notification, null, SandboxClient.getInstance().asBinder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void cancelAllNotifications(String packageName) {
        try {
            service.cancelAllNotifications(vuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a package's unread count (from its notifications or launcher badge) to the host.
     */
    public void updateMessageCount(int vuid, String packageName, String className, int count) {
        try {
            service.report(vuid, Process.myPid(), "message_count", packageName + ":" + count);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The slot whose process runs the service, started when needed; below 0 when none can.
     */
    public int allocateProcess(String packageName, String processName, String description) {
        try {
            return service.startProcessIfNeeded(vuid(), packageName, processName, true, description);
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * 1 when the service's process is already running, 0 otherwise.
     */
    public int checkServicePermission(int vpid, String packageName, String processName, String name) {
        try {
            return service.startProcessIfNeeded(vuid(), packageName, processName, false, name) >= 0 ? 1 : 0;
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Stops a started service of its process; true when it stopped.
     */
    public boolean checkServiceBinding(String processName, ComponentName component, int startId) {
        try {
            return service.stopServiceToken(vuid(), processName, component, startId);
        } catch (RemoteException e) {
            return false;
        }
    }

    public void registerConnection(IServiceConnection connection, int vpid, ComponentName component) {
        try {
            service.connectService(vuid(), SandboxClient.getInstance(), connection.asBinder(), vpid, component);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unbindService(IServiceConnection connection) {
        try {
            service.disconnectService(vuid(), SandboxClient.getInstance(), connection.asBinder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sandboxed provider as the app's provider interface; null when the host has none.
     */
    public IInterface acquireProvider(ProviderInfo info) {
        try {
            IBinder binder = service.acquireProvider(vuid(), info);
            return binder != null ? IContentProviderNative.asInterface.invoke(binder) : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public void registerReceiverProxy(IInterface receiver, IntentFilter filter) {
        try {
            service.registerReceiver(vuid(), SandboxClient.getInstance(), receiver.asBinder(), filter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void unregisterReceiver(IInterface receiver) {
        try {
            service.unregisterReceiver(vuid(), SandboxClient.getInstance(), receiver.asBinder());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a receiver of the sandbox takes the implicit broadcast.
     */
    public boolean isIntentAllowed(Intent intent) {
        try {
            return service.hasReceiverFor(vuid(), intent);
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * The app's own intent inside a sticky broadcast the sandbox wrapped; others as they are.
     */
    public Intent unwrapIntent(String packageName, Intent intent) {
        SandboxIntents.ComponentRequest request = intent.hasExtra("_sandbox_|_intent_")
                ? SandboxIntents.unwrapComponentRequest(intent) : null;
        return request != null ? request.intent : intent;
    }

    /**
     * A shortcut install broadcast whose shortcut opens the sandboxed app through the host's
     * ShortcutProxy; null when it has no shortcut intent.
     */
    public Intent filterShortcutIntent(Intent intent) {
        Intent shortcut = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (shortcut == null) {
            return null;
        }
        Intent out = new Intent(intent);
        out.putExtra(Intent.EXTRA_SHORTCUT_INTENT, SandboxIntents.wrapBroadcastIntent(vuid(), shortcut));
        return out;
    }

    private static Object field(Object target, String name) throws Exception {
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object invoke(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private static Object staticCall(String className, String name) {
        try {
            Method m = Class.forName(className).getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A sandboxed activity of this process: appName and appId name the activity that started
     * it, when the sandbox knows it.
     */
    public static class ActivityRecord {
        public String appName;
        public String appId;
        public Activity activity;

        ActivityRecord(Activity activity) {
            this.activity = activity;
        }
    }
}
