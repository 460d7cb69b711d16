/*
 * Intercepts calls to the system "activity" service and, for each method name, answers the call
 * locally, rewrites its arguments before the system sees them, or replaces the system's reply.
 * registerHooks fills the inherited hooks map with one MethodHook2 subclass per method. The
 * handlers share one convention: setResult followed by returning true supplies the reply, while
 * returning false or deferring to super lets the call go ahead with whatever arguments were
 * edited. Intents, services and providers that belong to packages known to PackageManagerProxy are
 * routed through SandboxManager and SandboxIntents, and caller package names are replaced with the
 * host's. Several handlers carry state from beforeInvoke to afterInvoke in fields or ThreadLocals.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;

import com.ixtatec.assistant.CpuAbi;
import com.ixtatec.assistant.BadgeIntentRouter;
import com.ixtatec.assistant.SandboxConfig;
import com.ixtatec.assistant.SandboxIntents;
import com.ixtatec.assistant.SandboxWhitelist;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.IntentRedirector;
import com.melvabex.sandbox.core.LocalServiceManager;
import com.melvabex.sandbox.core.NotificationRebuilder;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.core.SandboxManager;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.p.PluginHelper;
import com.melvabex.sandbox.r.android.app.ContentProviderHolderOreo;
import com.melvabex.sandbox.r.android.app.IActivityManager;
import com.melvabex.sandbox.r.android.content.ParceledListSliceJellyBeanMR2;
import com.melvabex.sandbox.r.android.content.pm.UserInfo;
import com.melvabex.sandbox.r.android.os.UserHandle;
import com.melvabex.sandbox.s.acc.AccountIntentMatcher;
import com.melvabex.sandbox.s.acc.ChooseTypeAndAccountActivity;
import com.melvabex.sandbox.s.proxy.ChooserActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 用于监控系统对应用组件的启动和分配
 */
public final class ActivityManagerHook extends ServiceProxyHandler {
    /**
     * SetTaskDescriptionHook appends this suffix to task labels. A label that already ends with it
     * is not suffixed a second time.
     */
    public static final String LABEL_SUFFIX = SandboxConfig.LABEL_SUFFIX;
    /**
     * Static map shared by every hook instance. BindServiceHook checks only whether a component is
     * a key, and a component that is present is bound to the host's DummyService instead of its
     * own service.
     */
    private static HashMap<ComponentName, IBinder> componentBinders = new HashMap<ComponentName, IBinder>();
    /**
     * Written in registerHooks. When it is non-empty, SetTaskDescriptionHook uses it as the whole
     * task label in place of the app label plus LABEL_SUFFIX.
     */
    public static String renamedLabel = null;
    /**
     * Keys are weak, so an entry disappears once its binder is no longer referenced elsewhere.
     * GetPackageForIntentSenderHook prefers the value stored here over the package SandboxManager
     * reports for the same binder.
     */
    private WeakHashMap<IBinder, String> binderPackages = new WeakHashMap<IBinder, String>();

    /**
     * Hands the service name "activity" to ServiceProxyHandler together with the proxied
     * interface.
     */
    protected ActivityManagerHook(Context context, IInterface iInterface) {
        super(context, iInterface, "activity");
    }

    private static String redirectFileUri(Uri uri) {
        String scheme = null;
        if (uri != null) {
            scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                String path = uri.getPath();
                if (path != null) {
                    String newPath = NativeUtils.resolvePath(path);
                    return newPath;
                }
            }
        }
        return null;
    }

    @Override
    protected final boolean isEnabled() {
        return true;
    }

    @Override
    protected final void registerHooks() {
        // Refreshed before any handler is registered, because SetTaskDescriptionHook reads this
        // static value on every call.
        renamedLabel = PluginHelper.getRenamedLabel(SandboxClient.getVuid(), SandboxClient.getInitPackage());
        hooks.put("startActivity", new StartActivityHook());
        hooks.put("startActivityAsUser", new StartActivityAsUserHook());
        hooks.put("startActivityAsCaller", new StartActivityAsCallerHook());
        hooks.put("startActivityAndWait", new StartActivityAndWaitHook());
        hooks.put("startActivityWithConfig", new StartActivityWithConfigHook());
        hooks.put("startActivityIntentSender", new StartActivityIntentSenderHook());
        hooks.put("startVoiceActivity", new StartVoiceActivityHook());
        hooks.put("startNextMatchingActivity", new StartNextMatchingActivityHook());
        hooks.put("startActivityFromRecents", new StartActivityFromRecentsHook());
        hooks.put("finishActivity", new FinishActivityHook());
        hooks.put("registerReceiver", new RegisterReceiverHook());
        hooks.put("unregisterReceiver", new UnregisterReceiverHook());
        hooks.put("finishReceiver", new FinishReceiverHook());
        hooks.put("broadcastIntent", new BroadcastIntentHook());
        hooks.put("unbroadcastIntent", new UnbroadcastIntentHook());
        hooks.put("getCallingPackage", new GetCallingPackageHook());
        hooks.put("getCallingActivity", new GetCallingActivityHook());
        hooks.put("getAppTasks", new GetAppTasksHook());
        hooks.put("addAppTask", new AddAppTaskHook());
        hooks.put("getTasks", new GetTasksHook());
        hooks.put("getRecentTasks", new GetRecentTasksHook());
        hooks.put("getServices", new GetServicesHook());
        hooks.put("getProcessesInErrorState", new GetProcessesInErrorStateHook());
        hooks.put("getContentProvider", new ContentProviderHook());
        hooks.put("getContentProviderExternal", new ContentProviderExternalHook());
        hooks.put("removeContentProvider", new RemoveContentProviderHook());
        hooks.put("removeContentProviderExternal", new RemoveContentProviderExternalHook());
        hooks.put("publishContentProviders", new PublishContentProvidersHook());
        hooks.put("getRunningServiceControlPanel", new GetRunningServiceControlPanelHook());
        hooks.put("startService", new StartServiceHook());
        hooks.put("stopService", new StopServiceHook());
        hooks.put("stopServiceToken", new StopServiceTokenHook());
        hooks.put("setServiceForeground", new SetServiceForegroundHook());
        hooks.put("bindService", new BindServiceHook());
        hooks.put("unbindService", new UnbindServiceHook());
        hooks.put("publishService", new PublishServiceHook());
        hooks.put("unbindFinished", new UnbindFinishedHook());
        hooks.put("peekService", new PeekServiceHook());
        hooks.put("bindBackupAgent", new BindBackupAgentHook());
        hooks.put("backupAgentCreated", new BackupAgentCreatedHook());
        hooks.put("unbindBackupAgent", new UnbindBackupAgentHook());
        hooks.put("killApplicationProcess", new KillApplicationProcessHook());
        hooks.put("startInstrumentation", new StartInstrumentationHook());
        hooks.put("getActivityClassForToken", new GetActivityClassForTokenHook());
        hooks.put("getPackageForToken", new GetPackageForTokenHook());
        hooks.put("getIntentSender", new GetIntentSenderHook());
        hooks.put("clearApplicationUserData", new ClearApplicationUserDataHook());
        hooks.put("handleIncomingUser", new HandleIncomingUserHook());
        hooks.put("grantUriPermission", new GrantUriPermissionHook());
        hooks.put("getPersistedUriPermissions", new GetPersistedUriPermissionsHook());
        hooks.put("killBackgroundProcesses", new KillBackgroundProcessesHook());
        hooks.put("forceStopPackage", new ForceStopPackageHook());
        hooks.put("getRunningAppProcesses", new GetRunningAppProcessesHook());
        hooks.put("getRunningExternalApplications", new GetRunningExternalApplicationsHook());
        hooks.put("getMyMemoryState", new GetMyMemoryStateHook());
        hooks.put("crashApplication", new CrashApplicationHook());
        hooks.put("grantUriPermissionFromOwner", new GrantUriPermissionFromOwnerHook());
        hooks.put("checkGrantUriPermission", new CheckGrantUriPermissionHook());
        hooks.put("startActivities", new StartActivitiesHook());
        hooks.put("getPackageScreenCompatMode", new GetPackageScreenCompatModeHook());
        hooks.put("setPackageScreenCompatMode", new SetPackageScreenCompatModeHook());
        hooks.put("getPackageAskScreenCompat", new GetPackageAskScreenCompatHook());
        hooks.put("setPackageAskScreenCompat", new SetPackageAskScreenCompatHook());
        hooks.put("navigateUpTo", new NavigateUpToHook());
        hooks.put("serviceDoneExecuting", new ServiceDoneExecutingHook());
        hooks.put("setTaskDescription", new SetTaskDescriptionHook());
        hooks.put("getPackageForIntentSender", new GetPackageForIntentSenderHook());
        hooks.put("getIntentForIntentSender", new GetIntentForIntentSenderHook());
        hooks.put("checkPermission", new CheckPermissionHook());
        // Both permission-check methods share one handler type, which intercepts only when the
        // first three arguments are String, Integer and Integer.
        hooks.put("checkPermissionWithToken", new CheckPermissionHook());
        hooks.put("updateConfiguration", new UpdateConfigurationHook());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hooks.put("isUserRunning", new IsUserRunningHook());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            hooks.put("getCurrentUser", new GetCurrentUserHook());
        }
        hooks.put("setAppLockedVerifying", new SetAppLockedVerifyingHook());
        hooks.put("handleApplicationCrash", new HandleApplicationCrashHook());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            hooks.put("addPackageDependency", new AddPackageDependencyHook());
        }
        hooks.put("moveActivityTaskToBack", new MoveActivityTaskToBackHook());
        // From Lollipop on, shouldUpRecreateTask is hooked. Older releases hook
        // targetTaskAffinityMatchesActivity instead, and its handler answers the opposite boolean
        // for tracked activities.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            hooks.put("shouldUpRecreateTask", new ShouldUpRecreateTaskHook());
        } else {
            hooks.put("targetTaskAffinityMatchesActivity", new TargetTaskAffinityMatchesActivityHook());
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            hooks.put("getPackageProcessState", new GetPackageProcessStateHook());
            hooks.put("registerUidObserver", new RegisterUidObserverHook());
            hooks.put("unregisterUidObserver", new UnregisterUidObserverHook());
        }
    }

    /**
     * Answers unregisterUidObserver with null, so the system call is skipped entirely.
     */
    static final class UnregisterUidObserverHook extends MethodHook2 {
        private UnregisterUidObserverHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * Answers registerUidObserver with null without contacting the system, so any observer passed
     * in is not registered with it.
     */
    static final class RegisterUidObserverHook extends MethodHook2 {
        private RegisterUidObserverHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * Answers getPackageProcessState from SandboxManager's process list instead of asking the
     * system. When there are no arguments it returns false and the call is forwarded.
     */
    static final class GetPackageProcessStateHook extends MethodHook2 {
        private GetPackageProcessStateHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0) {
                String pkg = (String) arguments[0];
                // -1 is the reply when the list is null or when no remaining process lists the
                // package.
                int state = -1;
                List<ActivityManager.RunningAppProcessInfo> processInfos = SandboxManager.getInstance().getRunningProcesses();
                if (processInfos != null) {
                    // 对processInfos进行过滤，去掉被拦截的应用
                    ActivityManager.RunningAppProcessInfo curProcess = null;
                    // Removes entries in place from the list SandboxManager returned. Any process
                    // whose pkgList contains a package accepted by
                    // SandboxWhitelist.isPackageAllowed is dropped. Decrementing i makes the
                    // element that slides into slot i get examined on the next pass.
                    for (int i = 0; i < processInfos.size(); i++) {
                        curProcess = processInfos.get(i);
                        if (curProcess != null && curProcess.pkgList != null) {
                            for (String processName : curProcess.pkgList) {
                                if (SandboxWhitelist.isPackageAllowed(processName)) {
                                    processInfos.remove(i);
                                    i--;
                                    break;
                                }
                            }
                        }
                    }
                    // Once find is true, later matches are ignored even though both loops keep
                    // running, so the first matching process in list order decides the state.
                    boolean find = false;
                    for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                        for (int i = processInfo.pkgList.length - 1; i >= 0; i--) {
                            if (!find) {
                                if (processInfo.pkgList[i].equals(pkg)) {
                                    find = true;
                                    state = processInfo.importance;
                                    // Translates importance into a state number: 1000→-1, 400→12,
                                    // 300→10, 170→9, 130→7, 200→6, 150→5, 125→4, 100→0. Any other
                                    // importance is returned unchanged. For example, a process
                                    // with importance 300 makes the reply 10.
                                    if (processInfo.importance == 1000) {
                                        state = -1;
                                    } else if (processInfo.importance == 400) {
                                        state = 12;
                                    } else if (processInfo.importance == 300) {
                                        state = 10;
                                    } else if (processInfo.importance == 170) {
                                        state = 9;
                                    } else if (processInfo.importance == 130) {
                                        state = 7;
                                    } else if (processInfo.importance == 200) {
                                        state = 6;
                                    } else if (processInfo.importance == 150) {
                                        state = 5;
                                    } else if (processInfo.importance == 125) {
                                        state = 4;
                                    } else if (processInfo.importance == 100) {
                                        state = 0;
                                    }
                                }
                            }
                        }
                    }
                }
                // The reply is also set on the not-found path, so once an argument is present this
                // hook never forwards the call.
                this.setResult(state);
                return true;
            }
            return false;
        }
    }

    /**
     * Replaces the crash report with termination of the whole process.
     */
    final class HandleApplicationCrashHook extends MethodHook2 {
        private HandleApplicationCrashHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            setResult(null);
            // Ends the process with exit status 0 instead of reporting the crash through the
            // system.
            System.exit(0);
            return true;
        }
    }

    final class SetAppLockedVerifyingHook extends MethodHook2 {
        private SetAppLockedVerifyingHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            // Finds the first String argument, where -1 means none. That string is overwritten
            // with the host package name before the call proceeds.
            int pkgIndex = indexOfInstance(arguments, String.class, 0);
            if (pkgIndex >= 0) {
                arguments[pkgIndex] = context.getPackageName();
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    /**
     * Configuration updates issued from inside the process are answered with null and never reach
     * the system.
     */
    final class UpdateConfigurationHook extends MethodHook2 {
        private UpdateConfigurationHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * When the arguments are (permission, pid, uid), the result comes from
     * SandboxManager.checkPermission and the system is not asked. Any other argument shape is
     * forwarded.
     */
    final class CheckPermissionHook extends MethodHook2 {
        private CheckPermissionHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            StringBuilder argsStr = new StringBuilder();
            for (int i = 0; i < arguments.length; i++) {
                if (argsStr.length() > 0) {
                    argsStr.append(" , ");
                }
                argsStr.append(arguments[i]);
            }

            if (arguments != null && arguments.length > 2
                    && arguments[0] instanceof String
                    && arguments[1] instanceof Integer
                    && arguments[2] instanceof Integer) {
                // 用于进行兼容，处理插件可能需要的权限问题
                String permission = (String) arguments[0];
                int pid = ((Integer) arguments[1]);
                int uid = ((Integer) arguments[2]);
                // The value SandboxManager returns is used as the reply as it is.
                setResult(SandboxManager.getInstance().checkPermission(permission, pid, uid));
                return true;
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final class GetIntentForIntentSenderHook extends MethodHook2 {
        private GetIntentForIntentSenderHook() {
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] arguments, Object result, Context context) {
            if (result instanceof Intent) {
                Intent intent = (Intent) result;
                SandboxIntents.ResolvedIntent resolved = SandboxIntents.unwrapResolvedRequest(intent, false);
                if (resolved != null) {
                    return resolved.intent;
                }
            }
            return super.afterInvoke(proxy, method, arguments, result, context);
        }
    }

    final class GetPackageForIntentSenderHook extends MethodHook2 {
        private GetPackageForIntentSenderHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof IInterface) {
                IInterface sender = (IInterface) arguments[0];
                IBinder binder = sender.asBinder();
                String pkg = SandboxManager.getInstance().getTokenPackage(binder);
                if (binderPackages.containsKey(binder)) {
                    pkg = binderPackages.get(binder);
                }
                if (pkg != null) {
                    setResult(pkg);
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final class MoveActivityTaskToBackHook extends MethodHook2 {
        private MoveActivityTaskToBackHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final class AddPackageDependencyHook extends MethodHook2 {
        private AddPackageDependencyHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * 插件需要获取UserInfo
     */
    final class GetCurrentUserHook extends MethodHook2 {
        /**
         * Always skips the system call. For calling user id 0 it builds UserInfo(0, "user",
         * FLAG_PRIMARY) through the reflection wrappers. For any other user id, or when the
         * UserInfo or UserHandle classes are unavailable, the reply is null.
         */
        private GetCurrentUserHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            boolean skipOriginalMethod = true;
            Object userInfo = null;
            // 判断用户信息类是否存在
            if (UserInfo.Class != null && UserHandle.Class != null) {
                // The Integer is unboxed when compared with 0 on the next line.
                Integer currentId = UserHandle.getCallingUserId.invoke();
                if (currentId == 0) {
                    // 用户的主分区，因用户可能有多个分区
                    int flag = UserInfo.FLAG_PRIMARY.get();
                    userInfo = UserInfo.ctor.newInstance(0, "user", flag);
                }
            }
            setResult(userInfo);
            return skipOriginalMethod;
        }
    }

    final class IsUserRunningHook extends MethodHook2 {
        private IsUserRunningHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            int userId = -1;
            if (arguments.length > 0 && arguments[0] instanceof Integer) {
                userId = (Integer) arguments[0];
            }

            setResult(userId == 0);
            return true;
        }
    }

    @TargetApi(21)
    final class SetTaskDescriptionHook extends MethodHook2 {
        private SetTaskDescriptionHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 1
                    && arguments[0] instanceof IBinder
                    && arguments[1] instanceof ActivityManager.TaskDescription) {
                ActivityManager.TaskDescription taskDescription = (ActivityManager.TaskDescription) arguments[1];

                // 补全任务描述的标题与图标
                String label = taskDescription.getLabel();
                Bitmap icon = taskDescription.getIcon();
                // Example: label "Notes" with an icon becomes "Notes" + LABEL_SUFFIX. A label that
                // already ends with the suffix and has an icon is not rewritten at all.
                if (label == null || !label.endsWith(LABEL_SUFFIX) || icon == null) {
                    Application app = SandboxManager.getInstance().getInitialApplication();
                    if (app != null) {
                        if (label == null) {
                            // A missing label is built from the initial application's own label
                            // plus the suffix.
                            label = app.getApplicationInfo().loadLabel(app.getPackageManager()) + LABEL_SUFFIX;
                        } else if (!label.endsWith(LABEL_SUFFIX)) {
                            label += LABEL_SUFFIX;
                        }
                        if (icon == null) {
                            Drawable d = app.getApplicationInfo().loadIcon(app.getPackageManager());
                            if (d != null) {
                                if (d instanceof BitmapDrawable) {
                                    icon = ((BitmapDrawable) d).getBitmap();
                                } else {
                                    // A drawable that is not a BitmapDrawable is rendered to a
                                    // Bitmap by SandboxManager.drawableToBitmap using the
                                    // application's base context.
                                    icon = SandboxManager.drawableToBitmap(d, app.getBaseContext());
                                }
                            }
                        }

                        // A non-empty renamedLabel replaces the computed label entirely, and no
                        // suffix is added to it.
                        if (!TextUtils.isEmpty(renamedLabel)) {
                            label = renamedLabel;
                        }

                        // Keeps the original primary color and swaps the new description into the
                        // arguments, so the system receives the patched version.
                        arguments[1] = new ActivityManager.TaskDescription(label, icon, taskDescription.getPrimaryColor());
                    }
                }
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    /**
     * Registered without overrides, so calls follow MethodHook2's default behaviour.
     */
    final static class ServiceDoneExecutingHook extends MethodHook2 {
        private ServiceDoneExecutingHook() {
        }
    }

    final static class NavigateUpToHook extends MethodHook2 {
        private NavigateUpToHook() {
        }

        /**
         * Answers Boolean.FALSE and skips the system call.
         */
        private boolean replyFalse() {
            setResult(Boolean.FALSE);
            return true;
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            // Once SandboxClient.isStarted() is true, every navigateUpTo call is answered false.
            if (SandboxClient.isStarted()) {
                return replyFalse();
            }

            int intentIdx = indexOfInstance(arguments, Intent.class, 0);
            if (intentIdx >= 0 && arguments.length > intentIdx) {
                Intent intent = (Intent) arguments[intentIdx];
                // An intent that already names a stub class in this process (parseStubIndex >= 0)
                // is forwarded as it is.
                if (intent.getComponent() != null
                        && SandboxIntents.isCurrentProcess(intent.getComponent().getPackageName())
                        && SandboxIntents.parseStubIndex(intent.getComponent().getClassName()) >= 0) {
                    return false;
                }

                String type = null;
                Uri data = intent.getData();
                // setDataAndType is used instead of setData because Intent.setData clears the MIME
                // type. This keeps the type while the file path is swapped for the resolved one.
                if (data != null && (type = redirectFileUri(data)) != null && !TextUtils.equals(type, data.getPath())) {
                    data = Uri.fromFile(new File(type));
                    intent.setDataAndType(data, intent.getType());
                }
                // Selects the first result with an enabled activity or enabled service and falls
                // back to the first result when none is enabled. For example, [disabled A, enabled
                // B] selects B, and [disabled A, disabled B] selects A.
                List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 512);
                ResolveInfo componentInfo = null;
                if (resolveInfos != null && resolveInfos.size() != 0) {
                    componentInfo = resolveInfos.get(0);
                    for (ResolveInfo item : resolveInfos) {
                        if (item.activityInfo != null && item.activityInfo.isEnabled()) {
                            componentInfo = item;
                            break;
                        }
                        if (item.serviceInfo != null && item.serviceInfo.isEnabled()) {
                            componentInfo = item;
                            break;
                        }
                    }
                }
                // An intent that resolves to no activity is forwarded for the system to handle.
                if (componentInfo == null || componentInfo.activityInfo == null) {
                    return false;
                }

                // 判断目标Activity是否处于插件管理环境中
                if (PackageManagerProxy.getInstance().hasPackage(componentInfo.activityInfo.packageName)) {
                    // 禁用的Activity不可以打开了
                    if (!componentInfo.activityInfo.isEnabled()) {
                        return replyFalse();
                    }

                    // resolveTargetActivity may fill in the component. If it is still unset, the
                    // resolved activity is named explicitly so that SandboxManager receives an
                    // explicit intent.
                    PackageManagerProxy.resolveTargetActivity(context, intent, componentInfo);
                    if (intent.getComponent() == null) {
                        ComponentName targetComponent = new ComponentName(componentInfo.activityInfo.packageName, componentInfo.activityInfo.name);
                        intent.setComponent(targetComponent);
                    }

                    // 处理caller的参数
                    IBinder binder = null;
                    // The caller token is the first IBinder found from index 1 on. It stays null
                    // when there is none.
                    int callerIdx = indexOfInstance(arguments, IBinder.class, 1);
                    if (callerIdx >= 0) {
                        binder = (IBinder) arguments[callerIdx];
                    }
                    // Called with no options and request code -1. A non-null result replaces the
                    // intent and the system call proceeds with it, while null makes the hook reply
                    // true without calling the system.
                    Intent newIntent = SandboxManager.getInstance().resolveActivityIntent(binder, intent, componentInfo.activityInfo, null, -1);
                    if (newIntent != null) {
                        arguments[intentIdx] = newIntent;
                        return false;
                    } else {
                        setResult(true);
                        return true;
                    }
                } else {
                    // 如果目标Activity与宿主或者核心在同一个进程中
                    // 则不允许启动Activity
                    if (SandboxIntents.isCurrentProcess(componentInfo.activityInfo.packageName)) {
                        return replyFalse();
                    }
                }
            }

            return false;
        }
    }

    /**
     * Registered without overrides, so calls follow MethodHook2's default behaviour. The same
     * applies to the other screen-compat handlers below.
     */
    final static class SetPackageAskScreenCompatHook extends MethodHook2 {
        private SetPackageAskScreenCompatHook() {
        }
    }

    final static class GetPackageAskScreenCompatHook extends MethodHook2 {
        private GetPackageAskScreenCompatHook() {
        }
    }

    final static class SetPackageScreenCompatModeHook extends MethodHook2 {
        private SetPackageScreenCompatModeHook() {
        }
    }

    final static class GetPackageScreenCompatModeHook extends MethodHook2 {
        private GetPackageScreenCompatModeHook() {
        }
    }

    /**
     * 通过startActivities启动插件
     */
    final static class StartActivitiesHook extends MethodHook2 {
        /**
         * Handles batch launches the way StartActivityHook handles single ones. Each intent is
         * resolved, intents that cannot be launched are dropped, and the survivors are passed
         * together to SandboxManager.resolveActivities, which produces the array the system
         * finally receives.
         */
        private StartActivitiesHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            // After the client has started, every batch launch is answered 0 without being sent.
            if (SandboxClient.isStarted()) {
                setResult(0);
                return true;
            }

            // Expects the Intent[] to be immediately followed by the String[] of resolved types,
            // and both slots are replaced together later. The length check makes sure the types
            // slot exists.
            int intentIdx = indexOfInstance(arguments, Intent[].class, 0);
            if (intentIdx >= 0 && arguments.length > intentIdx + 1) {
                Intent[] intents = (Intent[]) arguments[intentIdx];
                String[] types = (String[]) arguments[intentIdx + 1];
                // The batch is forwarded untouched only when its first intent already targets a
                // stub in this process. Otherwise each intent is examined on its own.
                if (intents == null || intents.length <= 0 || !(intents[0].getComponent() != null
                        && SandboxIntents.isCurrentProcess(intents[0].getComponent().getPackageName())
                        && SandboxIntents.parseStubIndex(intents[0].getComponent().getClassName()) >= 0)) {

                    // 处理caller的参数
                    IBinder binder = null;
                    int callerIdx = indexOfInstance(arguments, IBinder.class, 1);
                    if (callerIdx >= 0) {
                        binder = (IBinder) arguments[callerIdx];
                    }
                    // 处理options的参数
                    Bundle options = null;
                    int optionsIdx = indexOfInstance(arguments, Bundle.class, 1);
                    if (optionsIdx >= 0) {
                        options = (Bundle) arguments[optionsIdx];
                    }

                    List<Intent> newIntents = new ArrayList<Intent>();
                    List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>();
                    // 进行重定向
                    for (int i = 0; i < intents.length; i++) {
                        // 过滤可能是内部发送的Intent
                        if (intents[i].getComponent() != null
                                && SandboxIntents.isCurrentProcess(intents[i].getComponent().getPackageName())
                                && SandboxIntents.parseStubIndex(intents[i].getComponent().getClassName()) >= 0) {
                            continue;
                        }

                        // The types array is indexed by i, so it has to stay aligned with the
                        // intents array.
                        if (types != null && types[i] != null) {
                            intents[i].setDataAndType(intents[i].getData(), types[i]);
                        }

                        String type = null;
                        Uri data = intents[i].getData();
                        // Remaps a file data Uri through redirectFileUri and keeps the MIME type,
                        // as in the single-launch path.
                        if (data != null && (type = redirectFileUri(data)) != null && !TextUtils.equals(type, data.getPath())) {
                            data = Uri.fromFile(new File(type));
                            intents[i].setDataAndType(data, intents[i].getType());
                        }
                        // Uses the same enabled-first selection as NavigateUpToHook: the first
                        // enabled activity or service, otherwise the first result.
                        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intents[i], 512);
                        ResolveInfo componentInfo = null;
                        if (resolveInfos != null && resolveInfos.size() != 0) {
                            componentInfo = resolveInfos.get(0);
                            for (ResolveInfo item : resolveInfos) {
                                if (item.activityInfo != null && item.activityInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                                if (item.serviceInfo != null && item.serviceInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                            }
                        }
                        if (componentInfo == null || componentInfo.activityInfo == null) {
                            continue;
                        }

                        // 判断目标Activity是否处于插件管理环境中
                        if (PackageManagerProxy.getInstance().hasPackage(componentInfo.activityInfo.packageName)) {
                            // 禁用的Activity不可以打开了
                            if (!componentInfo.activityInfo.isEnabled()) {
                                continue;
                            }

                            PackageManagerProxy.resolveTargetActivity(context, intents[i], componentInfo);
                            // When resolveTargetActivity leaves the component unset, the resolved
                            // activity is named explicitly so the entry handed to SandboxManager
                            // is explicit.
                            if (intents[i].getComponent() == null) {
                                ComponentName targetComponent = new ComponentName(componentInfo.activityInfo.packageName, componentInfo.activityInfo.name);
                                intents[i].setComponent(targetComponent);
                            }

                            newIntents.add(intents[i]);
                            activityInfos.add(componentInfo.activityInfo);
                        } else {
                            // 如果目标Activity与宿主或者核心在同一个进程中
                            // 则不允许启动Activity
                            if (SandboxIntents.isCurrentProcess(componentInfo.activityInfo.packageName)) {
                                continue;
                            }

                            // An activity from a package outside the sandbox is still collected,
                            // as long as it does not live in the current process.
                            newIntents.add(intents[i]);
                            activityInfos.add(componentInfo.activityInfo);
                        }
                    }

                    // Example: with three input intents of which one is dropped, two are resolved.
                    // The types array is rebuilt from the returned intents so it lines up with
                    // them, whatever length SandboxManager returns.
                    if (newIntents.size() > 0) {
                        intents = SandboxManager.getInstance().resolveActivities(binder, newIntents.toArray(new Intent[0]),
                                activityInfos.toArray(new ActivityInfo[0]), options);
                        if (intents != null) {
                            types = new String[intents.length];
                            for (int i = 0; i < intents.length; i++) {
                                types[i] = intents[i].getType();
                            }

                            arguments[intentIdx] = intents;
                            arguments[intentIdx + 1] = types;
                            return false;
                        }
                    }
                    // When every intent was dropped or resolveActivities returned null, the hook
                    // answers 0 and nothing is launched.
                    setResult(0);
                    return true;
                } else {
                    // 过滤可能是内部发送的Intent
                    return false;
                }
            }
            return false;
        }
    }

    final static class CheckGrantUriPermissionHook extends MethodHook2 {
        private CheckGrantUriPermissionHook() {
        }

        /**
         * When argument 1 names a package known to PackageManagerProxy, the host package name is
         * put in its place. Other packages pass unchanged, and the call is then forwarded.
         */
        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 1 && arguments[1] instanceof String) {
                // 进行宿主转换
                String pkg = (String) arguments[1];
                if (PackageManagerProxy.getInstance().hasPackage(pkg)) {
                    arguments[1] = context.getPackageName();
                }
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class GrantUriPermissionFromOwnerHook extends MethodHook2 {
        private GrantUriPermissionFromOwnerHook() {
        }

        /**
         * Same substitution as CheckGrantUriPermissionHook, applied to argument 2.
         */
        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 2 && arguments[2] instanceof String) {
                // 进行宿主转换
                String pkg = (String) arguments[2];
                if (PackageManagerProxy.getInstance().hasPackage(pkg)) {
                    arguments[2] = context.getPackageName();
                }
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class CrashApplicationHook extends MethodHook2 {
        private CrashApplicationHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 2 && arguments[2] instanceof String) {
                // 进行宿主转换
                arguments[2] = context.getPackageName();
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    /**
     * Registered without overrides. The same holds for the external-applications handler below.
     */
    final static class GetMyMemoryStateHook extends MethodHook2 {
        private GetMyMemoryStateHook() {
        }
    }

    final static class GetRunningExternalApplicationsHook extends MethodHook2 {
        private GetRunningExternalApplicationsHook() {
        }
    }

    final static class GetRunningAppProcessesHook extends MethodHook2 {
        private GetRunningAppProcessesHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = SandboxManager.getInstance().getRunningProcesses();
            setResult(processInfos);
            return true;
        }
    }

    /**
     * Registered without overrides, so calls follow MethodHook2's default behaviour. The same
     * holds for the next handler.
     */
    final static class ForceStopPackageHook extends MethodHook2 {
        private ForceStopPackageHook() {
        }
    }

    final static class KillBackgroundProcessesHook extends MethodHook2 {
        private KillBackgroundProcessesHook() {
        }
    }

    final static class GetPersistedUriPermissionsHook extends MethodHook2 {
        private GetPersistedUriPermissionsHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof String) {
                // 进行宿主转换
                arguments[0] = context.getPackageName();
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class GrantUriPermissionHook extends MethodHook2 {
        private GrantUriPermissionHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            setResult(null);
            return true;
        }
    }

    final static class HandleIncomingUserHook extends MethodHook2 {
        private HandleIncomingUserHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (arguments != null && arguments.length > 6 && arguments[6] instanceof String) {
                    arguments[6] = context.getPackageName();
                }
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    /**
     * Registered without overrides, so calls follow MethodHook2's default behaviour.
     */
    final static class ClearApplicationUserDataHook extends MethodHook2 {
        private ClearApplicationUserDataHook() {
        }
    }

    /**
     * Rewrites getIntentSender so that the system creates the sender under the host package with
     * one wrapped intent. Afterwards it records which package and uid the returned sender really
     * belongs to.
     */
    public final static class GetIntentSenderHook extends MethodHook2 {
        /**
         * Fetched lazily the first time a cancellation is needed, then reused.
         */
        private AlarmManager alarmManager;
        /**
         * originalPackage and callingUid are plain fields written by beforeInvoke and read by
         * afterInvoke, so the two phases of one call need to run back to back on the same hook
         * instance.
         */
        private String originalPackage;
        private int callingUid;

        /**
         * Invokes the same method reflectively with the current arguments to obtain the sender,
         * then writes its binder into a Parcel and reads a PendingIntent back through
         * PendingIntent.CREATOR. Reflection failures are printed and lead to a null return. The
         * Parcel is recycled in finally even if reading throws.
         */
        private static PendingIntent toPendingIntent(Object proxy, Method method, Object[] arguments) {
            IInterface sender = null;
            try {
                sender = (IInterface) method.invoke(proxy, arguments);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            if (sender == null) {
                return null;
            } else {
                Parcel parcel = Parcel.obtain();
                PendingIntent pendingIntent;
                try {
                    parcel.writeStrongBinder(sender.asBinder());
                    // Rewinds the Parcel so CREATOR reads the binder that was just written.
                    parcel.setDataPosition(0);
                    pendingIntent = PendingIntent.CREATOR.createFromParcel(parcel);
                } finally {
                    parcel.recycle();
                }

                return pendingIntent;
            }
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] arguments, Object result, Context context) {
            // Runs only when beforeInvoke recorded a package. It links the new sender's binder to
            // that package and uid through SandboxManager.setActivityState.
            if (result instanceof IInterface && originalPackage != null) {
                IInterface sender = (IInterface) result;
                IBinder binder = sender.asBinder();

                // 进行关联PendingIntent
                SandboxManager.getInstance().setActivityState(binder, originalPackage, callingUid);
            }
            return super.afterInvoke(proxy, method, arguments, result, context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            // Cleared first, so when the argument layout does not match, afterInvoke records
            // nothing.
            originalPackage = null;
            // Expected layout: [0] Integer uid, [1] String package, [5] Intent[], [6] String[] or
            // null, [7] Integer flags.
            if (arguments != null && arguments.length > 7
                    && arguments[0] instanceof Integer
                    && arguments[1] instanceof String
                    && arguments[5] instanceof Intent[]
                    && (arguments[6] == null || arguments[6] instanceof String[])
                    && arguments[7] instanceof Integer) {
                callingUid = (Integer) arguments[0];
                Intent[] intents = (Intent[]) arguments[5];
                String[] types = (String[]) arguments[6];
                int flagsOptions = (Integer) arguments[7];

                originalPackage = (String) arguments[1];
                // From here on the system sees the host as the creating package.
                arguments[1] = context.getPackageName();

                if (intents.length > 0) {
                    // Only the last intent survives. Example: with three intents, intents[2] is
                    // wrapped, and types[2] is applied to it only when the types array has at
                    // least three entries.
                    Intent intent = intents[intents.length - 1];
                    if (types != null && types.length >= intents.length) {
                        intent.setDataAndType(intent.getData(), types[intents.length - 1]);
                    }
                    // 进行包装
                    int oldFlags = flagsOptions & ~0x58;
                    // Single-element arrays replace the originals. The type slot is null because
                    // any type was already folded into the intent above.
                    arguments[5] = new Intent[]{SandboxIntents.wrapIntentForCreator(callingUid, intent, originalPackage)};
                    arguments[6] = new String[]{null};

                    // 更新已有PendingIntent的请求改为取消后重建
                    if ((0x8000000 & oldFlags) != 0) {
                        // Masking with 0xd7ffffff clears bits 0x20000000 and 0x08000000, and
                        // 0x10000000 is then set. For example, 0x08000000 becomes 0x10000000.
                        oldFlags = oldFlags & 0xd7ffffff | 0x10000000;
                    }
                    // 三星 5.0 以上先取出已有的PendingIntent，并从AlarmManager中取消
                    if ((0x10000000 & oldFlags) != 0 && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A temporary flag value used only for the lookup call inside
                            // toPendingIntent. It is overwritten with the computed flags further
                            // down, whichever branch runs.
                            arguments[7] = 536870912;
                            PendingIntent pendingIntent = toPendingIntent(proxy, method, arguments);
                            if (pendingIntent != null) {
                                if (this.alarmManager == null) {
                                    this.alarmManager = (AlarmManager) context.getSystemService("alarm");
                                }
                                if (this.alarmManager != null) {
                                    // Cancels the looked-up PendingIntent in AlarmManager before
                                    // the real call runs.
                                    this.alarmManager.cancel(pendingIntent);
                                }
                            }
                        }
                    }

                    // The system call proceeds with the flags computed above.
                    arguments[7] = oldFlags;
                }
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    /**
     * Registered without overrides. The same applies to the backup, token, instrumentation and
     * kill handlers that follow.
     */
    final static class BindBackupAgentHook extends MethodHook2 {
        private BindBackupAgentHook() {
        }
    }

    final static class GetPackageForTokenHook extends MethodHook2 {
        private GetPackageForTokenHook() {
        }
    }

    final static class StartInstrumentationHook extends MethodHook2 {
        private StartInstrumentationHook() {
        }
    }

    final static class KillApplicationProcessHook extends MethodHook2 {
        private KillApplicationProcessHook() {
        }
    }

    final static class UnbindBackupAgentHook extends MethodHook2 {
        private UnbindBackupAgentHook() {
        }
    }

    final static class BackupAgentCreatedHook extends MethodHook2 {
        private BackupAgentCreatedHook() {
        }
    }

    final static class GetActivityClassForTokenHook extends MethodHook2 {
        private GetActivityClassForTokenHook() {
        }
    }

    final static class PeekServiceHook extends ServiceStartHook {
        private PeekServiceHook() {
        }

        /**
         * Wraps the intent with the permission value that SandboxManager.checkServicePermission
         * returns for the target's package, process and name.
         */
        @Override
        protected final Intent buildServiceIntent(int plugin, Intent raw, ServiceInfo service) {
            int permission = SandboxManager.getInstance().checkServicePermission(plugin, service.packageName, service.processName, service.name);
            return SandboxIntents.wrapServiceIntentForFlags(plugin, raw, service, permission);
        }

        @Override
        protected final boolean isBindRequest() {
            return false;
        }

        @Override
        protected final boolean replyWithDefault() {
            setResult(null);
            return true;
        }
    }

    /**
     * Registered without overrides. The same holds for PublishServiceHook.
     */
    final static class UnbindFinishedHook extends MethodHook2 {
        private UnbindFinishedHook() {
        }
    }

    final static class PublishServiceHook extends MethodHook2 {
        private PublishServiceHook() {
        }
    }

    final static class UnbindServiceHook extends MethodHook2 {
        private UnbindServiceHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments == null || arguments.length <= 0 || !(arguments[0] instanceof IServiceConnection)) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }

            IServiceConnection connection = (IServiceConnection) arguments[0];
            if (connection != null) {
                arguments[0] = LocalServiceManager.getInstance().unwrapConnection(connection);

                SandboxManager.getInstance().unbindService((IServiceConnection) arguments[0]);
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class BindServiceHook extends ServiceStartHook {
        private BindServiceHook() {
        }

        @Override
        protected final Intent buildServiceIntent(int plugin, Intent raw, ServiceInfo service) {
            Intent out;
            if (componentBinders.containsKey(raw.getComponent())) {
                raw.getComponent();
                // 已登记的组件改绑到占位服务
                out = new Intent().setComponent(new ComponentName(SandboxClient.getHostPackage(), "com.lantevik.ui.proxy.DummyService"));
            } else {
                int permission = SandboxManager.getInstance().checkServicePermission(plugin, service.packageName, service.processName, service.name);
                out = SandboxIntents.wrapServiceIntentForFlags(plugin, raw, service, permission);
            }
            return out;
        }

        @Override
        protected final boolean isBindRequest() {
            return true;
        }

        @Override
        protected final boolean replyWithDefault() {
            setResult(0);
            return true;
        }
    }

    final static class SetServiceForegroundHook extends MethodHook2 {
        private SetServiceForegroundHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 4) {
                // Layout: [0] ComponentName, [1] RunningService token, [2] Integer id, [3]
                // Notification or null, [4] Boolean, or from N on possibly an Integer flags value.
                if (arguments[0] instanceof ComponentName
                        && arguments[1] instanceof LocalServiceManager.RunningService
                        && arguments[2] instanceof Integer
                        && (arguments[3] == null || arguments[3] instanceof Notification)
                        && (arguments[4] instanceof Boolean
                        || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && arguments[4] instanceof Integer))) {
                    ComponentName target = (ComponentName) arguments[0];
                    int vpid = (int) arguments[2];
                    Notification notification = (Notification) arguments[3];
                    boolean foreground;

                    if (arguments[4] instanceof Integer) {
                        int flags = (Integer) arguments[4];
                        // Only flags equal to exactly 1 mean foreground. For example, 0 or 3 gives
                        // false.
                        foreground = flags == 1;
                    } else {
                        foreground = (Boolean) arguments[4];
                    }

                    if (TextUtils.equals(target.getPackageName(), SandboxClient.getHostPackage())) {
                        // 过滤内部服务
                        return false;
                    }

                    // valid requires a non-zero id and a notification. From KitKat on it also
                    // needs a content view or the rebuild extra, or from N on the appInfo extra,
                    // and finally a non-zero icon. Example: on KitKat, no contentView and no such
                    // extras gives false.
                    boolean valid = vpid != 0 && notification != null;
                    if (valid) {
                        boolean set = true;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            set = notification.contentView != null || notification.extras.getBoolean("android.rebuild.contentView");
                            if (!set) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    if (notification.extras.getParcelable("android.appInfo") != null) {
                                        set = true;
                                    }
                                }
                            }
                        }

                        valid = set && notification.icon != 0;
                    }

                    // 对Notification进行重建
                    Notification notificationData = null;
                    // SandboxConfig.usePreparedNotification selects between the prepare path and
                    // the full rebuild. A null notification stays null.
                    if (notification != null) {
                        if (SandboxConfig.usePreparedNotification) {
                            notificationData = NotificationRebuilder.prepareNotification(context, target.getPackageName(), notification, true);
                        } else {
                            notificationData = NotificationRebuilder.rebuildNotification(context, target.getPackageName(), vpid, null, notification, true);
                        }
                    } else {
                        notificationData = notification;
                    }

                    // 将状态放入队列中
                    LocalServiceManager.getInstance().queueServiceState(target, valid, vpid, notificationData, foreground);
                    setResult(null);
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class StopServiceTokenHook extends MethodHook2 {
        private StopServiceTokenHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments == null || arguments.length <= 2
                    || !(arguments[0] instanceof ComponentName)
                    || !(arguments[1] instanceof LocalServiceManager.RunningService)
                    || !(arguments[2] instanceof Integer)) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }

            ComponentName component = (ComponentName) arguments[0];
            int startId = (int) arguments[2];

            Intent intent = new Intent().setComponent(component);
            // Resolves the explicit component and uses the same enabled-first selection as the
            // activity paths.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 512);
            ResolveInfo componentInfo = null;
            if (resolveInfos != null && resolveInfos.size() != 0) {
                componentInfo = resolveInfos.get(0);
                for (ResolveInfo item : resolveInfos) {
                    if (item.activityInfo != null && item.activityInfo.isEnabled()) {
                        componentInfo = item;
                        break;
                    }
                    if (item.serviceInfo != null && item.serviceInfo.isEnabled()) {
                        componentInfo = item;
                        break;
                    }
                }
            }
            if (componentInfo == null || componentInfo.serviceInfo == null) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }

            // 判断目标是否属于插件环境
            if (PackageManagerProxy.getInstance().hasPackage(component.getPackageName())) {
                if (!componentInfo.serviceInfo.isEnabled()) {
                    setResult(false);
                    return true;
                }

                // 检查是否允许Stop服务
                boolean result = SandboxManager.getInstance().checkServiceBinding(componentInfo.serviceInfo.processName, component, startId);
                setResult(result);
                return true;
            } else {
                // 如果目标进程在宿主或核心的进程中，则不允许
                if (SandboxIntents.isCurrentProcess(componentInfo.serviceInfo.packageName) && !SandboxClient.isStarted()) {
                    setResult(false);
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class StopServiceHook extends MethodHook2 {
        private StopServiceHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments == null || arguments.length <= 2
                    || !(arguments[1] instanceof Intent)
                    || !(arguments[2] == null || arguments[2] instanceof String)) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }

            // 进行重定向
            Intent intent = (Intent) arguments[1];
            String resolvedType = (String) arguments[2];
            String type = null;
            ServiceInfo componentInfo = null;
            if (resolvedType != null) {
                // Folds the resolved type into the intent before resolving it, so type-based
                // matching sees it.
                intent.setDataAndType(intent.getData(), resolvedType);
            }
            Uri data = intent.getData();
            if (data != null && (type = redirectFileUri(data)) != null && !TextUtils.equals(type, data.getPath())) {
                data = Uri.fromFile(new File(type));
                intent.setDataAndType(data, intent.getType());
            }
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 512);
            ResolveInfo temp = null;
            if (resolveInfos != null && resolveInfos.size() != 0) {
                temp = resolveInfos.get(0);
                for (ResolveInfo item : resolveInfos) {
                    if (item.activityInfo != null && item.activityInfo.isEnabled()) {
                        temp = item;
                        break;
                    }
                    if (item.serviceInfo != null && item.serviceInfo.isEnabled()) {
                        temp = item;
                        break;
                    }
                }
            }
            if (temp == null || temp.serviceInfo == null) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }
            componentInfo = temp.serviceInfo;

            // 判断目标是否属于插件环境
            if (PackageManagerProxy.getInstance().hasPackage(componentInfo.packageName)) {
                if (!componentInfo.isEnabled()) {
                    setResult(0);
                    return true;
                }

                // 检查是否允许Stop服务
                boolean result = SandboxManager.getInstance().checkServiceBinding(componentInfo.processName, new ComponentName(componentInfo.packageName, componentInfo.name), -1);
                setResult(result ? 1 : 0);
                return true;
            } else {
                // 如果目标进程在宿主或核心的进程中，则不允许
                if (SandboxIntents.isCurrentProcess(componentInfo.packageName)) {
                    setResult(-1);
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class StartServiceHook extends ServiceStartHook {
        private StartServiceHook() {
        }

        @Override
        protected final Intent buildServiceIntent(int plugin, Intent raw, ServiceInfo service) {
            return SandboxIntents.wrapServiceIntent(plugin, raw, service);
        }

        @Override
        protected final boolean isBindRequest() {
            return false;
        }

        @Override
        protected final boolean replyWithDefault() {
            setResult(null);
            return true;
        }
    }

    /**
     * startService、bindService、peekService 的公共处理
     */
    abstract static class ServiceStartHook extends MethodHook2 {
        /**
         * Set by beforeInvoke and read by afterInvoke. It is reset on every call and left non-null
         * only for sandboxed targets.
         */
        private ServiceInfo targetService = null;

        private ServiceStartHook() {
        }

        /**
         * The first parameter receives the process id returned by allocateProcess.
         */
        protected abstract Intent buildServiceIntent(int plugin, Intent raw, ServiceInfo service);

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] arguments, Object result, Context context) {
            // Replaces the system's ComponentName, which names the component that actually ran,
            // with the sandboxed service the caller asked for. Any other result, including null,
            // is returned unchanged.
            return result instanceof ComponentName && targetService != null
                    ? new ComponentName(targetService.packageName, targetService.name) : result;
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            targetService = null;
            // After the client has started, the subclass's default reply is given and the system
            // is not asked.
            if (SandboxClient.isStarted()) {
                return replyWithDefault();
            }

            if (arguments != null) {
                StringBuilder argsStr = new StringBuilder();
                for (int i = 0; i < arguments.length; i++) {
                    if (argsStr.length() > 0) {
                        argsStr.append(" , ");
                    }
                    argsStr.append(arguments[i]);
                }

                int intentIdx = indexOfInstance(arguments, Intent.class, 0);
                // Requires a resolved-type slot after the intent and, for binds, a connection slot
                // after that. For example, a bind with the intent at index 1 needs more than 3
                // arguments.
                if (arguments.length > (isBindRequest() ? 2 : 1) + intentIdx
                        && (arguments[intentIdx + 1] == null || arguments[intentIdx + 1] instanceof String)) {
                    Intent intent = (Intent) arguments[intentIdx];
                    // bindService 的调用方包名改为宿主包名
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isBindRequest() && arguments.length >= 8
                            && arguments[6] instanceof String
                            && !TextUtils.equals(SandboxClient.getHostPackage(), (String) arguments[6])) {
                        arguments[6] = SandboxClient.getHostPackage();
                    }

                    String resolvedType = (String) arguments[intentIdx + 1];
                    if (resolvedType != null) {
                        intent.setDataAndType(intent.getData(), resolvedType);
                    }

                    String type = null;
                    Uri data = intent.getData();
                    // Remaps a file data Uri and keeps the MIME type, as in the other hooks.
                    if (data != null && (type = redirectFileUri(data)) != null && !TextUtils.equals(type, data.getPath())) {
                        data = Uri.fromFile(new File(type));
                        intent.setDataAndType(data, intent.getType());
                    }

                    // The connection is wrapped before the local/remote decision, so both paths
                    // register the wrapper. UnbindServiceHook unwraps it again.
                    if (isBindRequest()) {
                        IServiceConnection connection = (IServiceConnection) arguments[intentIdx + 2];
                        if (connection != null) {
                            arguments[intentIdx + 2] = LocalServiceManager.getInstance().wrapConnection(connection);
                        }
                    }

                    IBinder localBinder = LocalServiceManager.getInstance().findLocalService(intent);
                    if (localBinder != null) {
                        // 本地服务转由占位服务承接
                        ComponentName dummy = new ComponentName(SandboxClient.getHostPackage(), "com.lantevik.ui.proxy.DummyService");
                        // The target component is also stored in the "ComponentName" extra, and
                        // the package is set to the host, so the intent resolves inside the host.
                        intent.setComponent(dummy).putExtra("ComponentName", dummy);
                        intent.setPackage(SandboxClient.getHostPackage());
                        if (arguments[intentIdx + 2] instanceof IServiceConnection) {
                            IServiceConnection connection = (IServiceConnection) arguments[intentIdx + 2];
                            // The proxy connection receives the local binder directly.
                            if (connection instanceof LocalServiceManager.ServiceConnectionProxy) {
                                ((LocalServiceManager.ServiceConnectionProxy) connection).setBinder(localBinder);
                            }
                            // Registers the connection under the current process's vpid with the
                            // dummy component. A flags slot that is present is recorded for that
                            // component.
                            SandboxManager.getInstance().registerConnection((IServiceConnection) arguments[intentIdx + 2], SandboxClient.getVpid(), dummy);
                            if (arguments[intentIdx + 3] != null) {
                                LocalServiceManager.getInstance().updateServiceFlags(dummy, ((Integer) arguments[intentIdx + 3]).intValue());
                            }
                        }
                    } else {
                        // Uses the same enabled-first selection over the service query results.
                        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 512);
                        ResolveInfo componentInfo = null;
                        if (resolveInfos != null && resolveInfos.size() != 0) {
                            componentInfo = resolveInfos.get(0);
                            for (ResolveInfo item : resolveInfos) {
                                if (item.activityInfo != null && item.activityInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                                if (item.serviceInfo != null && item.serviceInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                            }
                        }
                        if (componentInfo != null && componentInfo.serviceInfo != null) {
                            targetService = componentInfo.serviceInfo;
                            // 判断目标是否属于插件环境
                            if (PackageManagerProxy.getInstance().hasPackage(targetService.packageName)) {
                                if (!targetService.isEnabled()) {
                                    targetService = null;
                                    return replyWithDefault();
                                }

                                // A negative process id means no process could be allocated for
                                // the service, so the default reply is returned.
                                int vpid = SandboxManager.getInstance().allocateProcess(targetService.packageName, targetService.processName, SandboxIntents.describeService(targetService, intent));
                                if (vpid < 0) {
                                    return replyWithDefault();
                                }

                                // The subclass builds the intent the system will actually receive.
                                arguments[intentIdx] = buildServiceIntent(vpid, intent, targetService);
                                if (isBindRequest()) {
                                    SandboxManager.getInstance().registerConnection((IServiceConnection) arguments[intentIdx + 2], vpid,
                                            new ComponentName(targetService.packageName, targetService.name));
                                    if (arguments[intentIdx + 3] != null) {
                                        ComponentName component = intent.getComponent();
                                        ComponentName name = component == null
                                                ? new ComponentName(targetService.packageName, targetService.name) : component;
                                        // The original flags are recorded before the top bit is
                                        // cleared, so LocalServiceManager sees the caller's value.
                                        // Example: 0x80000001 is recorded as is, while from N on
                                        // the system receives 0x00000001.
                                        LocalServiceManager.getInstance().updateServiceFlags(name, ((Integer) arguments[intentIdx + 3]).intValue());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // 清除最高位的标志
                                            int flags = (Integer) arguments[intentIdx + 3];
                                            if ((0x80000000 & flags) != 0) {
                                                arguments[intentIdx + 3] = flags & 0x7fffffff;
                                            }
                                        }
                                    }
                                } else {
                                    ComponentName component = intent.getComponent();
                                    ComponentName name = component == null
                                            ? new ComponentName(targetService.packageName, targetService.name) : component;
                                    // Start and peek requests always record the flag value 1 for
                                    // the component.
                                    LocalServiceManager.getInstance().updateServiceFlags(name, 1);
                                }
                            } else if (SandboxWhitelist.isBlockedService(targetService.packageName, intent)) {
                                targetService = null;
                                return replyWithDefault();
                            }
                        }
                    }
                }
            }
            // Clears non-sandboxed targets, so afterInvoke returns the system's ComponentName for
            // them unchanged.
            if (targetService != null && !PackageManagerProxy.getInstance().hasPackage(targetService.packageName)) {
                targetService = null;
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }

        protected abstract boolean isBindRequest();

        protected abstract boolean replyWithDefault();
    }

    /**
     * Registered without overrides. The same holds for the publish and remove provider handlers
     * below.
     */
    final static class GetRunningServiceControlPanelHook extends MethodHook2 {
        private GetRunningServiceControlPanelHook() {
        }
    }

    final static class PublishContentProvidersHook extends MethodHook2 {
        private PublishContentProvidersHook() {
        }
    }

    final static class RemoveContentProviderExternalHook extends MethodHook2 {
        private RemoveContentProviderExternalHook() {
        }
    }

    final static class RemoveContentProviderHook extends MethodHook2 {
        private RemoveContentProviderHook() {
        }
    }

    /**
     * Inherits all of ContentProviderHook's behaviour for the external variant.
     */
    final static class ContentProviderExternalHook extends ContentProviderHook {
        private ContentProviderExternalHook() {
        }
    }

    /**
     * beforeInvoke decides whether a provider request is answered with null, forwarded as is, or
     * rewritten to a stub authority for an allocated process. afterInvoke then patches the
     * returned holder: a sandboxed provider gets the binder acquired from SandboxManager, and
     * other providers get a wrapped binder.
     */
    static class ContentProviderHook extends MethodHook2 {
        /**
         * ThreadLocals keep each binder thread's before/after state apart when several threads
         * request providers at once.
         */
        private ThreadLocal<ProviderInfo> providerInfo = new ThreadLocal<ProviderInfo>();
        private ThreadLocal<String> providerName = new ThreadLocal<String>();

        private ContentProviderHook() {
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] arguments, Object result, Context context) {
            ProviderInfo providerInfo = this.providerInfo.get();
            String providerName = this.providerName.get();
            // From Oreo on the holder is a separate class. The two branches apply the same logic
            // through different reflection accessors.
            if (CpuAbi.isAndroidOreoOrLater()) {
                IInterface provider = ContentProviderHolderOreo.provider.get(result);
                // For a sandboxed provider, the binder from SandboxManager.acquireProvider
                // replaces the system's and is wrapped by hookNamedProvider under the initial
                // package. The holder's info is set to the sandboxed ProviderInfo. If
                // acquireProvider returns null, the holder keeps the system's binder and info.
                if (providerInfo != null && result != null) {
                    if (provider != null) {
                        String initPackage = SandboxClient.getInitPackage();
                        IInterface oldBinder = SandboxManager.getInstance().acquireProvider(providerInfo);
                        if (oldBinder != null) {
                            provider = oldBinder;
                            provider = SystemServiceHook.hookNamedProvider(context, initPackage, provider);
                            ContentProviderHolderOreo.provider.set(result, provider);
                            ContentProviderHolderOreo.info.set(result, providerInfo);
                        }
                    } else {
                        // With no provider binder in the holder, only the info is replaced.
                        ContentProviderHolderOreo.info.set(result, providerInfo);
                    }
                } else if (provider != null) {
                    provider = SystemServiceHook.hookProvider(context, providerName, provider);
                    ContentProviderHolderOreo.provider.set(result, provider);
                }
            } else {
                IInterface provider = IActivityManager.ContentProviderHolder.provider.get(result);
                if (providerInfo != null && result != null) {
                    if (provider != null) {
                        String initPackage = SandboxClient.getInitPackage();
                        IInterface oldBinder = SandboxManager.getInstance().acquireProvider(providerInfo);
                        if (oldBinder != null) {
                            provider = oldBinder;
                            provider = SystemServiceHook.hookNamedProvider(context, initPackage, provider);
                            IActivityManager.ContentProviderHolder.provider.set(result, provider);
                            IActivityManager.ContentProviderHolder.info.set(result, providerInfo);
                        }
                    } else {
                        IActivityManager.ContentProviderHolder.info.set(result, providerInfo);
                    }
                } else if (provider != null) {
                    provider = SystemServiceHook.hookProvider(context, providerName, provider);
                    IActivityManager.ContentProviderHolder.provider.set(result, provider);
                }
            }

            return super.afterInvoke(proxy, method, arguments, result, context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            // Reset first, so values left on this thread by an earlier call cannot reach
            // afterInvoke.
            providerInfo.set(null);
            providerName.set(null);

            // After the client has started, every provider request is answered with null.
            if (SandboxClient.isStarted()) {
                setResult(null);
                return true;
            }

            if (arguments != null && arguments.length > 1 && arguments[1] != null && arguments[1] instanceof String) {
                String providerName = (String) arguments[1];
                this.providerName.set(providerName);
                // The init authority is forwarded unchanged. Its name has already been stored, so
                // afterInvoke still wraps the returned binder with hookProvider.
                if (TextUtils.equals(providerName, SandboxConfig.getInitProviderAuthority())) {
                    return false;
                }

                // 检查是否为例外名单
                if (SandboxWhitelist.isExempt(providerName)) {
                    setResult(null);
                    return true;
                }

                ProviderInfo provider = context.getPackageManager().resolveContentProvider(providerName, 512);
                if (provider != null) {
                    if (PackageManagerProxy.getInstance().hasPackage(provider.packageName)) {
                        // 禁止的Provider无法访问
                        if (!provider.isEnabled()) {
                            setResult(null);
                            return true;
                        }

                        // A disabled sandboxed provider, or one for which no process can be
                        // allocated (negative vpid), is answered with null.
                        int vpid = SandboxManager.getInstance().allocateProcess(provider.packageName, provider.processName, SandboxIntents.describeProvider(provider));
                        if (vpid < 0) {
                            setResult(null);
                            return true;
                        }

                        // 对Provider的名称进行转换
                        providerInfo.set(provider);
                        // The authority becomes SandboxIntents.buildStubAuthority(vpid), so the
                        // system returns the stub provider of that process. The stored
                        // ProviderInfo lets afterInvoke swap in the real provider.
                        arguments[1] = SandboxIntents.buildStubAuthority(vpid);
                    } else {
                        // A non-plugin provider in the current process is allowed only when its
                        // authority starts with the host, core, "com.ixtatec.assistant." or its own
                        // package name; an empty authority is refused.
                        if (SandboxIntents.isCurrentProcess(provider.packageName)) {
                            // 检查权限认证与包名是否一致
                            if (TextUtils.isEmpty(provider.authority)
                                    || (!provider.authority.startsWith(SandboxClient.getHostPackage())
                                    && !provider.authority.startsWith(SandboxClient.getCorePackage())
                                    && !provider.authority.startsWith("com.ixtatec.assistant.")
                                    && !provider.authority.startsWith(provider.packageName))) {
                                setResult(null);
                                return true;
                            }
                        }
                    }
                }
            }

            // Every path that does not return earlier forwards the call, possibly with a rewritten
            // authority.
            return false;
        }
    }

    /**
     * Registered without overrides, so calls follow MethodHook2's default behaviour.
     */
    final static class GetProcessesInErrorStateHook extends MethodHook2 {
        private GetProcessesInErrorStateHook() {
        }
    }

    final static class GetServicesHook extends MethodHook2 {
        private GetServicesHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments == null || arguments.length <= 1
                    || !(arguments[0] instanceof Integer)
                    || !(arguments[1] instanceof Integer)) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }
            int maxNum = (Integer) arguments[0];
            int fore = (Integer) arguments[1];
            setResult(SandboxManager.getInstance().getRunningServices(maxNum));
            return true;
        }
    }

    final static class GetRecentTasksHook extends MethodHook2 {
        private GetRecentTasksHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 1
                    && arguments[0] instanceof Integer
                    && arguments[1] instanceof Integer) {
                int maxNum = (Integer) arguments[0];
                int flags = (Integer) arguments[1];

                // From N on, the list is wrapped in a ParceledListSlice through the reflection
                // constructor before it is returned as the reply.
                Object output = SandboxManager.getInstance().getRecentTasks(maxNum, flags);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    output = ParceledListSliceJellyBeanMR2.ctor.newInstance(output);
                }
                setResult(output);

                return true;
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class GetTasksHook extends MethodHook2 {
        private GetTasksHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 1
                    && arguments[0] instanceof Integer
                    && arguments[1] instanceof Integer) {
                int maxNum = (Integer) arguments[0];
                int flags = (Integer) arguments[1];
                setResult(SandboxManager.getInstance().getRunningTasks(maxNum));
                return true;
            }
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    /**
     * Registered without overrides. The same holds for GetAppTasksHook.
     */
    final static class AddAppTaskHook extends MethodHook2 {
        private AddAppTaskHook() {
        }
    }

    final static class GetAppTasksHook extends MethodHook2 {
        private GetAppTasksHook() {
        }
    }

    final static class GetCallingActivityHook extends MethodHook2 {
        private GetCallingActivityHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof IBinder) {
                IBinder binder = (IBinder) arguments[0];
                final SandboxManager.ActivityRecord targetActivityRecord = SandboxManager.getInstance().getActivityRecord(binder);

                if (targetActivityRecord != null && targetActivityRecord.appName != null && targetActivityRecord.appId != null) {
                    setResult(new ComponentName(targetActivityRecord.appName, targetActivityRecord.appId));
                    return true;
                }
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class GetCallingPackageHook extends MethodHook2 {
        private GetCallingPackageHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof IBinder) {
                IBinder binder = (IBinder) arguments[0];
                SandboxManager.ActivityRecord targetActivityRecord = SandboxManager.getInstance().getActivityRecord(binder);
                if (targetActivityRecord == null) {
                    return super.beforeInvoke(proxy, method, arguments, context);
                }

                setResult(targetActivityRecord.appName);
                return true;
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class UnbroadcastIntentHook extends MethodHook2 {
        private UnbroadcastIntentHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 1 && arguments[1] instanceof Intent) {
                Intent intent = (Intent) arguments[1];
                String type = null;
                Uri data = intent.getData();
                if (data != null && (type = redirectFileUri(data)) != null && !TextUtils.equals(type, data.getPath())) {
                    data = Uri.fromFile(new File(type));
                    intent.setDataAndType(data, intent.getType());
                }

                // 从ShortcutManager中过滤Intent
                Intent out = SandboxManager.getInstance().filterShortcutIntent(intent);
                if (out != null) {
                    arguments[1] = out;
                } else {
                    ComponentName component = intent.getComponent();
                    String dstPkg = intent.getPackage();
                    if (component != null) {
                        if (PackageManagerProxy.getInstance().hasPackage(component.getPackageName())) {
                            arguments[1] = SandboxIntents.wrapComponentIntent(component, intent);
                        }
                    } else if (dstPkg != null) {
                        if (PackageManagerProxy.getInstance().hasPackage(dstPkg)) {
                            arguments[1] = SandboxIntents.wrapIntentForProcess(dstPkg, intent);
                        }
                    } else {
                        // An implicit intent that SandboxManager allows is wrapped with a null
                        // target package.
                        if (SandboxManager.getInstance().isIntentAllowed(intent)) {
                            arguments[1] = SandboxIntents.wrapIntentForProcess(dstPkg, intent);
                        }
                    }
                }
            }

            return false;
        }
    }

    final static class BroadcastIntentHook extends MethodHook2 {
        private BroadcastIntentHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            // After the client has started, every broadcast is answered 0 without being sent.
            if (SandboxClient.isStarted()) {
                setResult(0);
                return true;
            }

            // Layout: [1] Intent, [2] resolved type or null, [7] receiver permission.
            if (arguments != null && arguments.length > 7
                    && arguments[1] instanceof Intent
                    && (arguments[2] == null || arguments[2] instanceof String)) {
                // 进行重定向
                Intent intent = (Intent) arguments[1];
                String resolvedType = (String) arguments[2];
                String type = null;
                Uri data = intent.getData();

                if (resolvedType != null) {
                    intent.setDataAndType(intent.getData(), resolvedType);
                }

                // The data Uri is re-read because the resolved type may have just been applied to
                // the intent.
                type = null;
                data = intent.getData();
                if (data != null && (type = redirectFileUri(data)) != null && !TextUtils.equals(type, data.getPath())) {
                    data = Uri.fromFile(new File(type));
                    intent.setDataAndType(data, intent.getType());
                }

                // 去掉接收方权限限制
                if (arguments[7] instanceof String
                        || arguments[7] instanceof String[]) {
                    arguments[7] = null;
                }

                // A broadcast that BadgeIntentRouter handles is consumed and answered 0.
                if (BadgeIntentRouter.handleIntent(intent)) {
                    setResult(0);
                    return true;
                }

                // 从ShortcutManager中过滤Intent
                Intent out = SandboxManager.getInstance().filterShortcutIntent(intent);
                if (out != null) {
                    // SandboxConfig.forwardShortcutBroadcasts decides whether the filtered intent
                    // is sent on or the broadcast is answered 0 and dropped.
                    if (SandboxConfig.forwardShortcutBroadcasts) {
                        arguments[1] = out;
                    } else {
                        setResult(0);
                        return true;
                    }
                } else {
                    ComponentName component = intent.getComponent();
                    String dstPkg = intent.getPackage();
                    if (component != null) {
                        if (PackageManagerProxy.getInstance().hasPackage(component.getPackageName())) {
                            // When the intent has a selector, its package is set to the
                            // component's package before wrapping.
                            if (intent.getSelector() != null) {
                                intent.setPackage(component.getPackageName());
                            }
                            arguments[1] = SandboxIntents.wrapComponentIntent(component, intent);
                        }
                    } else if (dstPkg != null) {
                        if (PackageManagerProxy.getInstance().hasPackage(dstPkg)) {
                            arguments[1] = SandboxIntents.wrapIntentForProcess(dstPkg, intent);
                        }
                    } else {
                        if (SandboxManager.getInstance().isIntentAllowed(intent)) {
                            arguments[1] = SandboxIntents.wrapIntentForProcess(dstPkg, intent);
                        } else {
                            // Implicit broadcasts that are not allowed are still sent unless their
                            // action is protected.
                            String action = intent.getAction();
                            if (action != null && SandboxWhitelist.isProtected(action)) {
                                setResult(0);
                                return true; // 拦截不需要对外发送的广播
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    final static class FinishReceiverHook extends MethodHook2 {
        private FinishReceiverHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments == null || arguments.length <= 0 || !(arguments[0] instanceof IBinder)) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }
            IBinder receiver = (IBinder) arguments[0];
            if (SandboxManager.getInstance().completePendingResult(receiver)) {
                setResult(null);
                return true;
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class UnregisterReceiverHook extends MethodHook2 {
        private UnregisterReceiverHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments == null || arguments.length <= 0 || !(arguments[0] instanceof IInterface)) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }

            IInterface receiver = (IInterface) arguments[0];
            SandboxManager.getInstance().unregisterReceiver(receiver);
            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class RegisterReceiverHook extends MethodHook2 {
        /**
         * Set in beforeInvoke and used by afterInvoke to unwrap a sticky intent for the right
         * package. It is a plain field shared across calls.
         */
        private String callerPackage;

        private RegisterReceiverHook() {
        }

        @Override
        @SuppressWarnings("deprecation")
        protected final Object afterInvoke(Object proxy, Method method, Object[] arguments, Object result, Context context) {
            if (result instanceof Intent) {
                Intent sticky = (Intent) result;
                // The sticky intent comes back wrapped. unwrapIntent restores the caller's form
                // using callerPackage.
                sticky = SandboxManager.getInstance().unwrapIntent(callerPackage, sticky);

                // 解开包装后，必须交回给调用方
                result = sticky;
            }

            return super.afterInvoke(proxy, method, arguments, result, context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            IInterface receiver = null;
            IntentFilter filter = null;

            // From ICS MR1 on the layout is [1] package, [2] receiver, [3] filter, [4] permission.
            // Earlier releases have no package slot, so every index is one lower.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (arguments == null || arguments.length <= 4) {
                    return false;
                }

                this.callerPackage = (String) arguments[1];
                // 进行宿主转换
                arguments[1] = context.getPackageName();
                receiver = (IInterface) arguments[2];
                filter = (IntentFilter) arguments[3];
                // 屏蔽权限限制
                arguments[4] = null;
            } else {
                if (arguments == null || arguments.length <= 3) {
                    return false;
                }

                // Without a package argument, the caller is taken to be the initial package.
                this.callerPackage = SandboxClient.getInitPackage();
                receiver = (IInterface) arguments[1];
                filter = (IntentFilter) arguments[2];
                // 屏蔽权限限制
                arguments[3] = null;
            }

            if (receiver != null) {
                // SandboxManager records the receiver with its original filter, before any
                // rewriting.
                SandboxManager.getInstance().registerReceiverProxy(receiver, filter);

                // 进行过滤处理
                if (filter.countActions() > 0) {
                    filter = PackageManagerProxy.getInstance().resolveIntentFilter(filter);
                    if (filter != null) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            arguments[3] = filter;
                        } else {
                            arguments[2] = filter;
                        }
                    }
                }
            }
            return false;
        }
    }

    final static class FinishActivityHook extends MethodHook2 {
        private FinishActivityHook() {
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] arguments, Object result, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof IBinder) {
                IBinder binder = (IBinder) arguments[0];
                if (binder != null) {
                    SandboxManager instance = SandboxManager.getInstance();
                    SandboxManager.ActivityRecord activityRecord = instance.getActivityRecord(binder);
                    // 对Activity进行关闭动画设定操作
                    if (activityRecord != null && activityRecord.activity != null) {
                        int theme1 = instance.resolveBinderUid(activityRecord.activity.getTaskId(), binder);
                        if (theme1 > 0) {
                            TypedValue typedValue = new TypedValue();
                            Resources.Theme theme = activityRecord.activity.getResources().newTheme();
                            theme.applyStyle(theme1, true);
                            if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                                // A missing close animation attribute yields resource id 0 through
                                // getResourceId's default.
                                TypedArray array = theme.obtainStyledAttributes(typedValue.data, new int[]{
                                        android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation,
                                });

                                activityRecord.activity.overridePendingTransition(array.getResourceId(0, 0), array.getResourceId(1, 0));
                                array.recycle();
                            }
                        }
                    }
                }
            }

            return super.afterInvoke(proxy, method, arguments, result, context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof IBinder) {
                IBinder binder = (IBinder) arguments[0];

                // 通知SandboxManager解注册Token
                SandboxManager.getInstance().unregisterToken(binder);
            }
            return false;
        }
    }

    /**
     * Registered without overrides, so calls follow MethodHook2's default behaviour.
     */
    final static class StartActivityFromRecentsHook extends MethodHook2 {
        private StartActivityFromRecentsHook() {
        }
    }

    final static class StartNextMatchingActivityHook extends MethodHook2 {
        private StartNextMatchingActivityHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            setResult(false);
            return true;
        }
    }

    final static class StartVoiceActivityHook extends StartActivityHook {
        private StartVoiceActivityHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof String) {
                // 进行宿主转换
                arguments[0] = context.getPackageName();
            }

            return false;
        }
    }

    final static class StartActivityIntentSenderHook extends MethodHook2 {
        private StartActivityIntentSenderHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            int callerIdx = 4;
            int intentIdx = 2;
            int optionsIdx = 9;
            if (CpuAbi.isAndroidOreoOrLater()) {
                intentIdx = 3;
                callerIdx = 5;
                optionsIdx = 10;
            }

            // Requires at least 5 arguments, an IBinder caller, and an Intent or null in the
            // intent slot. Anything else is forwarded.
            if (arguments == null || arguments.length <= 4
                    || !(arguments[intentIdx] == null || arguments[intentIdx] instanceof Intent)
                    || !(arguments[callerIdx] instanceof IBinder)) {
                return super.beforeInvoke(proxy, method, arguments, context);
            }

            IBinder caller = (IBinder) arguments[callerIdx];
            Intent target = (Intent) arguments[intentIdx];
            // A null fill-in intent is replaced with an empty one so attachCallerAndOptions has a
            // target.
            if (target == null) {
                target = new Intent();
                arguments[intentIdx] = target;
            }

            Bundle options = null;
            // Options are handled only when there are at least 10 arguments and the release is
            // Jelly Bean or later.
            if (arguments.length >= 10 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                if (arguments[optionsIdx] == null) {
                    SandboxManager.ActivityRecord activityRecord = SandboxManager.getInstance().getActivityRecord(caller);

                    if (activityRecord != null && activityRecord.activity != null) {
                        TypedValue typedValue = new TypedValue();
                        // When no options were given, builds custom open animations from the
                        // caller activity's theme. This needs SandboxManager to know the caller
                        // and its activity.
                        if (activityRecord.activity.getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                            TypedArray array = activityRecord.activity.getTheme().obtainStyledAttributes(typedValue.data, new int[]{
                                    android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation,
                            });

                            arguments[optionsIdx] = ActivityOptions.makeCustomAnimation(SandboxManager.getInstance().getInitialApplication().getBaseContext(), array.getResourceId(0, 0), array.getResourceId(1, 0)).toBundle();
                            array.recycle();
                        }
                    }
                }

                if (arguments[optionsIdx] instanceof Bundle) {
                    options = (Bundle) arguments[optionsIdx];
                }
            }

            // The caller token and options, which may be null, are attached to the fill-in intent.
            SandboxIntents.attachCallerAndOptions(target, caller, options);

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    /**
     * Inherits StartActivityHook unchanged. The same holds for the next three variants.
     */
    static final class StartActivityWithConfigHook extends StartActivityHook {
        private StartActivityWithConfigHook() {
        }
    }

    final static class StartActivityAndWaitHook extends StartActivityHook {
        private StartActivityAndWaitHook() {
        }
    }

    static final class StartActivityAsCallerHook extends StartActivityHook {
        private StartActivityAsCallerHook() {
        }
    }

    static final class StartActivityAsUserHook extends StartActivityHook {
        private StartActivityAsUserHook() {
        }
    }

    /**
     * 开始启动activity
     */
    static class StartActivityHook extends MethodHook2 {
        /**
         * Per-thread caller and target, set in beforeInvoke and read by applyOpenAnimation after
         * the call.
         */
        private ThreadLocal<IBinder> pendingBinder = new ThreadLocal<IBinder>();
        private ThreadLocal<ActivityInfo> pendingActivityInfo = new ThreadLocal<ActivityInfo>();

        public StartActivityHook() {
        }

        /**
         * 在启动实体界面前进行动画设置
         */
        private void applyOpenAnimation(Object[] arguments) {
            boolean applied = false;
            if (arguments != null && arguments[arguments.length - 1] instanceof Bundle) {
                applied = true;
            }

            // 动画可以跳过
            if (arguments != null && !applied) {
                // 未设置动画前进行设置
                IBinder caller = pendingBinder.get();
                ActivityInfo targetActivity = pendingActivityInfo.get();
                if (caller != null && targetActivity != null) {
                    SandboxManager instance = SandboxManager.getInstance();
                    SandboxManager.ActivityRecord activityRecord = instance.getActivityRecord(caller);
                    if (activityRecord != null && activityRecord.activity != null
                            && TextUtils.equals(targetActivity.packageName, activityRecord.activity.getPackageName())) {
                        if (targetActivity.getThemeResource() > 0) {
                            TypedValue typedValue = new TypedValue();
                            Resources.Theme theme = activityRecord.activity.getResources().newTheme();
                            theme.applyStyle(targetActivity.getThemeResource(), true);
                            if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                                TypedArray array = theme.obtainStyledAttributes(typedValue.data, new int[]{
                                        android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation,
                                });

                                activityRecord.activity.overridePendingTransition(array.getResourceId(0, 0), array.getResourceId(1, 0));
                                array.recycle();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Answers -1 and skips the system call.
         */
        private boolean replyMinusOne() {
            setResult(-1);
            return true;
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] arguments, Object result, Context context) {
            applyOpenAnimation(arguments);
            return super.afterInvoke(proxy, method, arguments, result, context);
        }

        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            // Cleared first so afterInvoke cannot animate with data from an earlier launch on this
            // thread.
            pendingBinder.set(null);
            pendingActivityInfo.set(null);

            // After the client has started, every launch is answered -1.
            if (SandboxClient.isStarted()) {
                return replyMinusOne();
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 查找出Intent的位置
                int intentIdx = indexOfInstance(arguments, Intent.class, 0);
                // Requires a String or null just before the intent, the calling package, and just
                // after it, the resolved type, so intentIdx must be at least 1.
                if (intentIdx > 0 && arguments.length > intentIdx + 1
                        && (arguments[intentIdx - 1] == null || arguments[intentIdx - 1] instanceof String)
                        && (arguments[intentIdx + 1] == null || arguments[intentIdx + 1] instanceof String)) {
                    // 调用方包名改为宿主包名
                    arguments[intentIdx - 1] = context.getPackageName();

                    Intent intent = (Intent) arguments[intentIdx];
                    // Works on a copy. The caller's intent object is left as it was, and only the
                    // arguments slot is replaced later.
                    Intent raw = new Intent(intent);
                    if (raw.getComponent() != null && SandboxIntents.isCurrentProcess(raw.getComponent().getPackageName())) {
                        if (SandboxIntents.parseStubIndex(raw.getComponent().getClassName()) >= 0) {
                            return false;
                        }
                    }

                    // Intents accepted by SandboxWhitelist.isIntentAllowed are answered 0 and not
                    // launched.
                    if (SandboxWhitelist.isIntentAllowed(raw)) {
                        setResult(0);
                        return true;
                    }

                    String type = (String) arguments[intentIdx + 1];
                    if (type != null) {
                        raw.setDataAndType(raw.getData(), type);
                    }

                    int callerIdx = indexOfInstance(arguments, IBinder.class, 1);

                    IBinder binder = null;
                    String resultWho = null;
                    int requestCode = -1;
                    int requestCodeIdx = -1;

                    // Expects binder, resultWho (String or null) and an Integer request code in
                    // consecutive slots. For example, [binder, "who", 7] gives requestCode 7 at
                    // callerIdx + 2.
                    if (callerIdx >= 0 && callerIdx + 2 < arguments.length) {
                        if (arguments[callerIdx + 1] == null || arguments[callerIdx + 1] instanceof String) {
                            if (arguments[callerIdx + 2] instanceof Integer) {
                                binder = (IBinder) arguments[callerIdx];
                                resultWho = (String) arguments[callerIdx + 1];
                                requestCodeIdx = callerIdx + 2;
                                requestCode = (int) arguments[requestCodeIdx];
                            }
                        }
                    }

                    if (ChooseTypeAndAccountActivity.isAccountChooser(raw)) {
                        arguments[intentIdx] = SandboxIntents.attachCallerAndComponent(raw, ChooseTypeAndAccountActivity.class.getName(), binder);
                    } else if (ChooserActivity.isChooser(raw)) {
                        // The chooser intent is passed through IntentRedirector.redirectIntent
                        // before being sent to the internal ChooserActivity.
                        IntentRedirector.redirectIntent(SandboxClient.getVuid(), context, raw);

                        arguments[intentIdx] = SandboxIntents.attachCallerAndComponent(raw, ChooserActivity.class.getName(), binder);
                    } else {
                        // The match only sets the arguments slot. Resolution still continues
                        // below, and a later branch may overwrite that slot.
                        if (AccountIntentMatcher.matches(raw)) {
                            arguments[intentIdx] = SandboxIntents.attachCallerAndComponent(raw, AccountIntentMatcher.class.getName(), binder);
                        }

                        // Uses the same enabled-first selection: the first enabled activity or
                        // service, otherwise the first result.
                        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(raw, 512);
                        ResolveInfo componentInfo = null;
                        if (resolveInfos != null && resolveInfos.size() != 0) {
                            componentInfo = resolveInfos.get(0);
                            for (ResolveInfo item : resolveInfos) {
                                if (item.activityInfo != null && item.activityInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                                if (item.serviceInfo != null && item.serviceInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                            }
                        }
                        if (componentInfo == null || componentInfo.activityInfo == null) {
                            return false;
                        } else if (PackageManagerProxy.getInstance().hasPackage(componentInfo.activityInfo.packageName)) {
                            // 禁用的Activity不可以打开了
                            if (!componentInfo.activityInfo.isEnabled()) {
                                // A disabled sandboxed activity is not launched. The open
                                // animation is applied directly and the reply is 0.
                                applyOpenAnimation(arguments);
                                setResult(0);
                                return true;
                            }

                            PackageManagerProxy.resolveTargetActivity(context, raw, componentInfo);
                            if (raw.getComponent() == null) {
                                ComponentName targetComponent = new ComponentName(componentInfo.activityInfo.packageName, componentInfo.activityInfo.name);
                                raw.setComponent(targetComponent);
                            }

                            // Recorded only for sandboxed targets, so afterInvoke animates only
                            // those launches.
                            pendingBinder.set(binder);
                            pendingActivityInfo.set(componentInfo.activityInfo);

                            // 解析Bundle数据
                            Bundle options = null;
                            int optionsIdx = indexOfInstance(arguments, Bundle.class, 1);
                            if (optionsIdx >= 0) {
                                options = (Bundle) arguments[optionsIdx];
                            }

                            // Example: requestCode 5 with FLAG_ACTIVITY_NEW_TASK sends the caller
                            // a result for 5 immediately and continues with -1.
                            if (requestCode >= 0 && raw != null && (raw.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                                // 在新任务中启动时，先向调用方返回结果
                                if (binder != null) {
                                    SandboxManager.getInstance().sendActivityResult(binder, resultWho, requestCode);
                                }
                                requestCode = -1;
                            }

                            // 对Activity进行重定向操作
                            Intent redirect = SandboxManager.getInstance().resolveActivityIntent(binder, raw, componentInfo.activityInfo, options, requestCode);
                            if (redirect == null && requestCode >= 0 && binder != null) {
                                SandboxManager.getInstance().sendActivityResult(binder, resultWho, requestCode);
                            }

                            if (redirect == null) {
                                applyOpenAnimation(arguments);
                                setResult(0);
                                return true;
                            }

                            arguments[intentIdx] = redirect;
                            // The request code written back may be -1 when the new-task rule above
                            // cleared it.
                            if (requestCodeIdx >= 0) {
                                arguments[requestCodeIdx] = requestCode;
                            }
                        } else if (SandboxIntents.isCurrentProcess(componentInfo.activityInfo.packageName)) {
                            return replyMinusOne();
                        } else {
                            raw = new Intent(raw);

                            // 拍照输出路径映射
                            if ("android.media.action.IMAGE_CAPTURE".equals(raw.getAction())) {
                                // A file Uri in EXTRA_OUTPUT is replaced with the path from
                                // redirectFileUri. Other Uris are left as they are.
                                Uri out = (Uri) raw.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                                String path = redirectFileUri(out);
                                if (path != null) {
                                    raw.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                                }

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    ClipData clip = raw.getClipData();
                                    if (clip != null && clip.getItemCount() > 0) {
                                        // Rebuilds uri-list clip data item by item, swapping only
                                        // file Uris that resolve. The first item seeds the new
                                        // ClipData and the rest are appended in order.
                                        if (clip.getDescription().hasMimeType("text/uri-list")) {
                                            ClipData.Item[] items = new ClipData.Item[clip.getItemCount()];
                                            for (int i = 0; i < clip.getItemCount(); i++) {
                                                ClipData.Item item = clip.getItemAt(i);
                                                path = redirectFileUri(item.getUri());
                                                if (path != null) {
                                                    // 替换被重定向的Uri
                                                    items[i] = new ClipData.Item(
                                                            item.getText(),
                                                            item.getHtmlText(),
                                                            item.getIntent(),
                                                            Uri.fromFile(new File(path)));
                                                } else {
                                                    items[i] = item;
                                                }
                                            }

                                            ClipData newClip = new ClipData(clip.getDescription(), items[0]);
                                            for (int i = 1; i < clip.getItemCount(); i++) {
                                                newClip.addItem(items[i]);
                                            }
                                            raw.setClipData(newClip);
                                        }
                                    }
                                }
                            }

                            // 分享媒体文件时映射为真实路径
                            boolean share = "android.intent.action.SEND".equals(raw.getAction());
                            // The MIME type is lowercased before being compared with each prefix
                            // in SandboxConfig.MEDIA_MIME_PREFIXES.
                            if (share && raw.getType() != null) {
                                // 需要进行路径映射
                                boolean media = false;
                                for (String prefix : SandboxConfig.MEDIA_MIME_PREFIXES) {
                                    if (raw.getType().toLowerCase().startsWith(prefix)) {
                                        media = true;
                                        break;
                                    }
                                }

                                if (media) {
                                    Parcelable stream = raw.getParcelableExtra(Intent.EXTRA_STREAM);
                                    if (stream instanceof Uri) {
                                        String newPath = redirectFileUri(((Uri) stream));
                                        if (newPath != null) {
                                            // Only a stream Uri that resolves to a path is
                                            // replaced and marked as coming from inside.
                                            raw.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(newPath)));
                                            // 标志来自插件
                                            SandboxIntents.markFromInner(raw);
                                        }
                                    }
                                }
                            }

                            // First adjusts the intent for the target package, then applies the
                            // general redirect for this virtual uid.
                            IntentRedirector.redirectForPackage(componentInfo.activityInfo.packageName, raw);

                            // 进行重定向到对方进程中
                            IntentRedirector.redirectIntent(SandboxClient.getVuid(), context, raw);

                            // 来源于外部的请求
                            arguments[intentIdx] = raw;
                        }
                    }
                } else {
                    // Any other argument layout is forwarded untouched.
                    return false;
                }
            } else {
                // 查找出Intent的位置
                int intentIdx = indexOfInstance(arguments, Intent.class, 0);
                if (intentIdx >= 0 && arguments.length > intentIdx + 1) {
                    Intent intent = (Intent) arguments[intentIdx];
                    Intent raw = new Intent(intent);

                    if (raw.getComponent() != null && SandboxIntents.isCurrentProcess(raw.getComponent().getPackageName())) {
                        if (SandboxIntents.parseStubIndex(raw.getComponent().getClassName()) >= 0) {
                            return false;
                        }
                    }

                    // Whitelisted intents are answered 0 and not launched, as in the newer branch.
                    if (SandboxWhitelist.isIntentAllowed(raw)) {
                        setResult(0);
                        return true;
                    }

                    String type = (String) arguments[intentIdx + 1];
                    if (type != null) {
                        raw.setDataAndType(raw.getData(), type);
                    }

                    int callerIdx = indexOfInstance(arguments, IBinder.class, 1);

                    IBinder binder = null;
                    String resultWho = null;
                    int requestCode = -1;
                    int requestCodeIdx = -1;

                    // Reads binder, resultWho and request code from consecutive slots, as in the
                    // newer branch.
                    if (callerIdx >= 0 && callerIdx + 2 < arguments.length) {
                        if (arguments[callerIdx + 1] == null || arguments[callerIdx + 1] instanceof String) {
                            if (arguments[callerIdx + 2] instanceof Integer) {
                                binder = (IBinder) arguments[callerIdx];
                                resultWho = (String) arguments[callerIdx + 1];
                                requestCodeIdx = callerIdx + 2;
                                requestCode = (int) arguments[requestCodeIdx];
                            }
                        }
                    }

                    if (ChooseTypeAndAccountActivity.isAccountChooser(raw)) {
                        arguments[intentIdx] = SandboxIntents.attachCallerAndComponent(raw, ChooseTypeAndAccountActivity.class.getName(), binder);
                    } else if (ChooserActivity.isChooser(raw)) {
                        arguments[intentIdx] = SandboxIntents.attachCallerAndComponent(raw, ChooserActivity.class.getName(), binder);
                    } else {
                        if (AccountIntentMatcher.matches(raw)) {
                            arguments[intentIdx] = SandboxIntents.attachCallerAndComponent(raw, AccountIntentMatcher.class.getName(), binder);
                        }

                        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(raw, 512);
                        ResolveInfo componentInfo = null;
                        if (resolveInfos != null && resolveInfos.size() != 0) {
                            componentInfo = resolveInfos.get(0);
                            for (ResolveInfo item : resolveInfos) {
                                if (item.activityInfo != null && item.activityInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                                if (item.serviceInfo != null && item.serviceInfo.isEnabled()) {
                                    componentInfo = item;
                                    break;
                                }
                            }
                        }
                        if (componentInfo == null || componentInfo.activityInfo == null) {
                            return false;
                        } else if (PackageManagerProxy.getInstance().hasPackage(componentInfo.activityInfo.packageName)) {
                            // 禁用的Activity不可以打开了
                            if (!componentInfo.activityInfo.isEnabled()) {
                                applyOpenAnimation(arguments);
                                setResult(0);
                                return true;
                            }

                            PackageManagerProxy.resolveTargetActivity(context, raw, componentInfo);
                            if (raw.getComponent() == null) {
                                ComponentName targetComponent = new ComponentName(componentInfo.activityInfo.packageName, componentInfo.activityInfo.name);
                                raw.setComponent(targetComponent);
                            }

                            pendingBinder.set(binder);
                            pendingActivityInfo.set(componentInfo.activityInfo);

                            // 解析Bundle数据
                            Bundle options = null;
                            int optionsIdx = indexOfInstance(arguments, Bundle.class, 1);
                            if (optionsIdx >= 0) {
                                options = (Bundle) arguments[optionsIdx];
                            }

                            // The same new-task rule applies: the result is sent early and the
                            // request code becomes -1.
                            if (requestCode >= 0 && raw != null && (raw.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                                // 在新任务中启动时，先向调用方返回结果
                                if (binder != null) {
                                    SandboxManager.getInstance().sendActivityResult(binder, resultWho, requestCode);
                                }
                                requestCode = -1;
                            }

                            // 对Activity进行重定向操作
                            Intent redirect = SandboxManager.getInstance().resolveActivityIntent(binder, raw, componentInfo.activityInfo, options, requestCode);
                            // A null redirect still sends the caller a result for an outstanding
                            // request code.
                            if (redirect == null && requestCode >= 0 && binder != null) {
                                SandboxManager.getInstance().sendActivityResult(binder, resultWho, requestCode);
                            }

                            if (redirect == null) {
                                applyOpenAnimation(arguments);
                                setResult(0);
                                return true;
                            }

                            arguments[intentIdx] = redirect;
                            if (requestCodeIdx >= 0) {
                                arguments[requestCodeIdx] = requestCode;
                            }
                        } else if (SandboxIntents.isCurrentProcess(componentInfo.activityInfo.packageName)) {
                            return replyMinusOne();
                        } else {
                            raw = new Intent(raw);

                            // 拍照输出路径映射
                            if ("android.media.action.IMAGE_CAPTURE".equals(raw.getAction())) {
                                Uri out = (Uri) raw.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                                String path = redirectFileUri(out);
                                if (path != null) {
                                    raw.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
                                }

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    ClipData clip = raw.getClipData();
                                    if (clip != null && clip.getItemCount() > 0) {
                                        if (clip.getDescription().hasMimeType("text/uri-list")) {
                                            ClipData.Item[] items = new ClipData.Item[clip.getItemCount()];
                                            for (int i = 0; i < clip.getItemCount(); i++) {
                                                ClipData.Item item = clip.getItemAt(i);
                                                path = redirectFileUri(item.getUri());
                                                if (path != null) {
                                                    // 替换被重定向的Uri
                                                    items[i] = new ClipData.Item(
                                                            item.getText(),
                                                            item.getHtmlText(),
                                                            item.getIntent(),
                                                            Uri.fromFile(new File(path)));
                                                } else {
                                                    items[i] = item;
                                                }
                                            }

                                            ClipData newClip = new ClipData(clip.getDescription(), items[0]);
                                            for (int i = 1; i < clip.getItemCount(); i++) {
                                                newClip.addItem(items[i]);
                                            }
                                            raw.setClipData(newClip);
                                        }
                                    }
                                }
                            }

                            // 分享媒体文件时映射为真实路径
                            boolean share = "android.intent.action.SEND".equals(raw.getAction());
                            if (share && raw.getType() != null) {
                                // 需要进行路径映射
                                boolean media = false;
                                for (String prefix : SandboxConfig.MEDIA_MIME_PREFIXES) {
                                    if (raw.getType().toLowerCase().startsWith(prefix)) {
                                        media = true;
                                        break;
                                    }
                                }

                                if (media) {
                                    Parcelable stream = raw.getParcelableExtra(Intent.EXTRA_STREAM);
                                    if (stream instanceof Uri) {
                                        String newPath = redirectFileUri(((Uri) stream));
                                        if (newPath != null) {
                                            raw.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(newPath)));
                                            // 标志来自插件
                                            SandboxIntents.markFromInner(raw);
                                        }
                                    }
                                }
                            }

                            IntentRedirector.redirectForPackage(componentInfo.activityInfo.packageName, raw);

                            // 进行重定向到对方进程中
                            IntentRedirector.redirectIntent(SandboxClient.getVuid(), context, raw);

                            // 来源于外部的请求
                            arguments[intentIdx] = raw;
                        }
                    }
                } else {
                    return false;
                }
            }

            // Every path that reaches this line forwards the call with the rewritten arguments.
            return false;
        }
    }

    final static class ShouldUpRecreateTaskHook extends MethodHook2 {
        private ShouldUpRecreateTaskHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof IBinder) {
                IBinder binder = (IBinder) arguments[0];
                if (SandboxManager.getInstance().getActivityRecord(binder) != null) {
                    setResult(false);
                    return true;
                }
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }

    final static class TargetTaskAffinityMatchesActivityHook extends MethodHook2 {
        private TargetTaskAffinityMatchesActivityHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] arguments, Context context) {
            if (arguments != null && arguments.length > 0 && arguments[0] instanceof IBinder) {
                IBinder binder = (IBinder) arguments[0];
                if (SandboxManager.getInstance().getActivityRecord(binder) != null) {
                    setResult(true);
                    return true;
                }
            }

            return super.beforeInvoke(proxy, method, arguments, context);
        }
    }
}
