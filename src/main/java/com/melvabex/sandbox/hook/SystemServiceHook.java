/*
 * Replaces the process's references to Android system services and content providers with
 * java.lang.reflect.Proxy objects whose invocation handlers wrap the real interfaces.
 * hookSystemServices does the bulk of the work. For each service it builds a handler, proxies the
 * matching AIDL interface, calls wrapBinder and stores hook.getBinder() in ServiceManager.sCache.
 * Where the framework keeps its own reference to the service, it also overwrites that field.
 * Content providers are wrapped on demand by hookProvider, which looks up per-authority
 * HookFactory objects and caches their proxies in sCachedInterfaces. Until hookSystemServices has
 * registered those factories, every provider gets the generic ContentProviderHook.
 */
package com.melvabex.sandbox.hook;

import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.DropBoxManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.support.v4.util.ArrayMap;
import android.view.inputmethod.InputMethodManager;

import com.ixtatec.assistant.CpuAbi;
import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.p.PluginHelper;
import com.melvabex.sandbox.r.android.accounts.IAccountManager;
import com.melvabex.sandbox.r.android.app.ActivityManagerNative;
import com.melvabex.sandbox.r.android.app.ActivityManagerNativeOreo;
import com.melvabex.sandbox.r.android.app.ActivityManagerOreo;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.ApplicationPackageManager;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.android.app.IActivityManager;
import com.melvabex.sandbox.r.android.app.IAlarmManager;
import com.melvabex.sandbox.r.android.app.INotificationManager;
import com.melvabex.sandbox.r.android.app.ISearchManager;
import com.melvabex.sandbox.r.android.app.JobSchedulerImpl;
import com.melvabex.sandbox.r.android.app.NotificationManager;
import com.melvabex.sandbox.r.android.app.admin.IDevicePolicyManager;
import com.melvabex.sandbox.r.android.app.backup.IBackupManager;
import com.melvabex.sandbox.r.android.app.job.IJobScheduler;
import com.melvabex.sandbox.r.android.appwidget.AppWidgetHost;
import com.melvabex.sandbox.r.android.appwidget.AppWidgetManagerLollipop;
import com.melvabex.sandbox.r.android.bluetooth.IBluetooth;
import com.melvabex.sandbox.r.android.bluetooth.IBluetoothManager;
import com.melvabex.sandbox.r.android.content.ClipboardManagerOreo;
import com.melvabex.sandbox.r.android.content.ContentResolver;
import com.melvabex.sandbox.r.android.content.IClipboard;
import com.melvabex.sandbox.r.android.content.IContentProvider;
import com.melvabex.sandbox.r.android.content.IContentService;
import com.melvabex.sandbox.r.android.content.IRestrictionsManager;
import com.melvabex.sandbox.r.android.content.pm.IPackageManager;
import com.melvabex.sandbox.r.android.content.pm.IShortcutService;
import com.melvabex.sandbox.r.android.hardware.display.DisplayManagerGlobal;
import com.melvabex.sandbox.r.android.hardware.display.IDisplayManager;
import com.melvabex.sandbox.r.android.hardware.location.IContextHubService;
import com.melvabex.sandbox.r.android.location.ILocationManager;
import com.melvabex.sandbox.r.android.media.AudioManager;
import com.melvabex.sandbox.r.android.media.IAudioService;
import com.melvabex.sandbox.r.android.media.IMediaRouterService;
import com.melvabex.sandbox.r.android.media.MediaRouter;
import com.melvabex.sandbox.r.android.media.session.ISessionManager;
import com.melvabex.sandbox.r.android.net.wifi.IWifiManager;
import com.melvabex.sandbox.r.android.os.IPowerManager;
import com.melvabex.sandbox.r.android.os.IUserManager;
import com.melvabex.sandbox.r.android.os.IVibratorService;
import com.melvabex.sandbox.r.android.os.ServiceManager;
import com.melvabex.sandbox.r.android.os.storage.IMountService;
import com.melvabex.sandbox.r.android.os.storage.IStorageManager;
import com.melvabex.sandbox.r.android.service.persistentdata.IPersistentDataBlockService;
import com.melvabex.sandbox.r.android.util.Singleton;
import com.melvabex.sandbox.r.android.view.Display;
import com.melvabex.sandbox.r.android.view.IGraphicsStats;
import com.melvabex.sandbox.r.android.view.IWindowManager;
import com.melvabex.sandbox.r.android.view.WindowManagerGlobal;
import com.melvabex.sandbox.r.android.widget.Toast;
import com.melvabex.sandbox.r.com.android.internal.app.IAppOpsService;
import com.melvabex.sandbox.r.com.android.internal.appwidget.IAppWidgetService;
import com.melvabex.sandbox.r.com.android.internal.os.IDropBoxManagerService;
import com.melvabex.sandbox.r.com.android.internal.policy.PhoneWindow;
import com.melvabex.sandbox.r.com.android.internal.telephony.IMms;
import com.melvabex.sandbox.r.com.android.internal.telephony.IPhoneSubInfo;
import com.melvabex.sandbox.r.com.android.internal.telephony.ISms;
import com.melvabex.sandbox.r.com.android.internal.telephony.ITelephony;
import com.melvabex.sandbox.r.com.android.internal.telephony.ITelephonyRegistry;
import com.melvabex.sandbox.r.com.android.internal.telephony.PhoneConstantsMtk;
import com.melvabex.sandbox.r.com.android.internal.view.IInputMethodManager;

import java.lang.reflect.Proxy;

public final class SystemServiceHook
{
    /**
     * Used by createServiceProxy to turn the raw service binder into the invocation handler that
     * the new proxy dispatches to; the implementations here first convert the binder through
     * asInterface.
     */
    interface HookCreator
    {
        ServiceProxyHandler create(Context context, IBinder iBinder);
    }

    /**
     * Per-authority builder of content-provider proxies; each instance owns one slot of
     * sCachedInterfaces and rebuilds the proxy in it whenever a different real provider interface
     * is passed in.
     */
    abstract static class HookFactory
    {
        /**
         * 在缓存数组中的索引
         */
        private final int                                     index;
        /**
         * Real provider interface the cached proxy was last built around; it is compared by
         * reference only, so an equal but distinct instance still causes a rebuild.
         */
        private IInterface                                    hook;

        public HookFactory()
        {
            // Slots are handed out in construction order: the first factory made gets 0 and the
            // sixth gets 5. sCachedInterfaces must be allocated after the last factory exists so
            // that every index is in range.
            this.index = factoryCount++;
        }

        public abstract IInterface createHook(Context paramContext, IInterface paramIInterface);

        /**
         * Returns the cached proxy for this factory and calls createHook only when the slot is
         * empty or the real interface differs from the previous one. For example, two calls with
         * the same provider object yield the same proxy, while a call with a new provider object
         * replaces it for every later caller.
         */
        public final IInterface getHook(Context paramContext, IInterface iInterface)
        {
            // Reads the static array once, so the lock and the array indexed below are the same
            // object even if hookSystemServices reassigns the field meanwhile.
            final IInterface[] cached = sCachedInterfaces;
            synchronized (cached)
            {
                if (cached[this.index] == null || iInterface != this.hook)
                {
                    this.hook = iInterface;
                    cached[this.index] = createHook(paramContext,this.hook);
                }
                return cached[this.index];
            }
        }
    }

    /**
     * Maps an authority string to its factory; filled by registerFactory and read by hookProvider.
     */
    private static ArrayMap<String,HookFactory>           factories;
    /**
     * Number of HookFactory instances ever constructed; it is never reset and is also used to size
     * sCachedInterfaces.
     */
    private static int                                    factoryCount;
    /**
     * One cached provider proxy per factory index, guarded by synchronizing on the array itself;
     * null until hookSystemServices allocates it.
     */
    public static IInterface[]                            sCachedInterfaces;
    /**
     * Starts at 1 and grows by one at the end of each hookSystemServices run.
     */
    private static volatile int                   generation = 1;

    static
    {
        factories = new ArrayMap<>();
        factoryCount = 0;
    }

    /**
     * 获取代理IInterface
     * @param context
     * @param authority
     * @param real IContentProvider
     * @return IContentProvider代理
     */
    public static IInterface hookProvider(Context context, String authority, IInterface real)
    {
        // A registered authority reuses that factory's cached proxy; a null or unregistered
        // authority falls through to a new generic proxy built on every call.
        if (authority != null) {
            HookFactory factory = SystemServiceHook.factories.get(authority);
            if (factory != null) {
                return factory.getHook(context, real);
            }
        }
        // real must be non-null, since its class loader is used to define the proxy class.
        ContentProviderHook hook = new ContentProviderHook(context, real);
        IInterface iProvider = (IInterface) Proxy.newProxyInstance(real.getClass().getClassLoader(),
                new Class[] { IContentProvider.Class, IInterface.class }, hook);
        hook.wrapBinder(iProvider);
        return iProvider;
    }

    /**
     * Wraps the named service from ServiceManager and returns the proxy. It returns null when the
     * service is absent or its binder is already a BinderProxy.
     */
    private static IInterface createServiceProxy(final Context context, String name, Class<?> clazz, HookCreator hookCreator)
    {
        final IInterface proxy;
        final IBinder service = ServiceManager.checkService.invoke(name);
        if ((service != null) && (!(service instanceof BinderProxy)))
        {
            ServiceProxyHandler hook = hookCreator.create(context, service);
            // The proxy's class loader comes from the binder object, and the proxy implements only
            // the AIDL interface class passed in.
            proxy = ((android.os.IInterface) Proxy.newProxyInstance(service.getClass().getClassLoader(), new Class[] { clazz }, hook));
            hook.wrapBinder(proxy);
            // Replacing the ServiceManager cache entry makes later lookups of this service name in
            // the process return the wrapped binder instead of the real one.
            ServiceManager.sCache.get().put(name, hook.getBinder());
            return proxy;
        }
        else
        {
            return null;
        }
    }

    /**
     * Installs an ActivityManagerHook2 proxy in the activity-manager singleton and in the
     * ServiceManager cache. hookSystemServices writes the same singleton and the same "activity"
     * entry with an ActivityManagerHook, so whichever of the two runs last is the one in effect.
     */
    public static void hookActivityManager(final Context context)
    {
        android.os.IInterface iActivityManager;
        if (CpuAbi.isAndroidOreoOrLater()) {
            iActivityManager = ActivityManagerNativeOreo.getDefault.invoke();
        } else {
            iActivityManager = ActivityManagerNative.getDefault.invoke();
        }
        if (iActivityManager != null)
        {
            ActivityManagerHook2 hook = new ActivityManagerHook2(context, iActivityManager);
            android.os.IInterface proxy = (android.os.IInterface) Proxy.newProxyInstance(iActivityManager.getClass().getClassLoader(), new Class[] { IActivityManager.Class }, hook);
            hook.wrapBinder(proxy);
            // On Oreo and later the interface is kept in ActivityManager's
            // IActivityManagerSingleton. From Ice Cream Sandwich up to, but not including, Oreo,
            // gDefault is a Singleton whose mInstance is replaced. Before that, gDefault holds the
            // interface directly.
            if (CpuAbi.isAndroidOreoOrLater())
            {
                Object mInstance = ActivityManagerOreo.IActivityManagerSingleton.get();
                Singleton.mInstance.set(mInstance, proxy);
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    Object mInstance = ActivityManagerNative.gDefault.get();
                    Singleton.mInstance.set(mInstance, proxy);
                }
                else
                {
                    ActivityManagerNative.gDefault.set(proxy);
                }
            }
            ServiceManager.sCache.get().put("activity", hook.getBinder());
        }
    }

    /**
     * Registering an authority twice keeps only the newer factory, though the older factory's slot
     * still counts in factoryCount.
     */
    private static void registerFactory(String authority, HookFactory factory)
    {
        factories.put(authority,factory);
    }

    /**
     * Unlike hookProvider, no factory or cache is consulted: every call builds a fresh
     * ProviderHook2 that is given the authority, plus a fresh proxy.
     */
    public static IInterface hookNamedProvider(Context context, String authority, IInterface real)
    {
        ProviderHook2 hook = new ProviderHook2(context, real, authority);
        IInterface iProvider = (IInterface) Proxy.newProxyInstance(real.getClass().getClassLoader(),
                new Class[] { IContentProvider.Class, IInterface.class }, hook);
        hook.wrapBinder(iProvider);
        return iProvider;
    }

    /**
     * Hooks the supported system services in a fixed order, then registers the provider factories
     * and sizes their cache. Version checks choose which services are wrapped and which framework
     * fields hold their references. A service routed through createServiceProxy whose binder is
     * missing is simply skipped.
     */
    public static void hookSystemServices(Context context1)
    {
        // Works on the underlying ContextImpl when the given context wraps one, so the
        // system-service and package-manager lookups below go through it.
        Context context2 = ContextImpl.getImpl.invoke(context1);
        if (context2 != null) {
            context1 = context2;
        }
        HookEnvironment.prepare();
        PackageManager pmWrapper = context1.getPackageManager();
        android.os.IInterface mPM = ApplicationPackageManager.mPM.get(pmWrapper);
        if (mPM != null)
        {
            PackageManagerHook hook = new PackageManagerHook(context1, mPM);
            android.os.IInterface iProvider = (android.os.IInterface) Proxy.newProxyInstance(mPM.getClass().getClassLoader(), new Class[] { IPackageManager.Class }, hook);
            // Both the per-context ApplicationPackageManager and ActivityThread's process-wide
            // sPackageManager are pointed at the proxy, so code reaching the package manager by
            // either route goes through PackageManagerHook.
            ApplicationPackageManager.mPM.set(pmWrapper, iProvider);
            ActivityThread.sPackageManager.set(iProvider);
            hook.wrapBinder(iProvider);
            ServiceManager.sCache.get().put("package", hook.getBinder());
        }
        // Fetching the audio service and calling AudioManager.getService first ensures that the
        // static sService read next has been filled in.
        context1.getSystemService("audio");
        AudioManager.getService.invoke();
        android.os.IInterface sService = AudioManager.sService.get();
        if (sService != null)
        {
            AudioServiceHook hook = new AudioServiceHook(context1, sService);
            android.os.IInterface iProvider = (android.os.IInterface) Proxy.newProxyInstance(sService.getClass().getClassLoader(), new Class[] { IAudioService.Class }, hook);
            hook.wrapBinder(iProvider);
            ServiceManager.sCache.get().put("audio", hook.getBinder());
            AudioManager.sService.set(iProvider);
        }
        android.os.IInterface iInterface;
        android.os.IInterface iProvider;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // On KitKat and later the display manager interface lives in the DisplayManagerGlobal
            // singleton's mDm field, which is swapped for the proxy.
            Object object = DisplayManagerGlobal.getInstance.invoke();
            iInterface = DisplayManagerGlobal.mDm.get(object);
            DisplayHook hook = new DisplayHook(context1, iInterface);
            iProvider = (android.os.IInterface) Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[] { IDisplayManager.Class }, hook);
            hook.wrapBinder(iProvider);
            ServiceManager.sCache.get().put("display", hook.getBinder());
            DisplayManagerGlobal.mDm.set(object, iProvider);
        }
        // Clipboard hooking may have to happen on the main thread, so it runs in its own method
        // that can repost itself there.
        hookClipboard(context1);
        createServiceProxy(context1, "graphicsstats", IGraphicsStats.Class, new GraphicsStatsHookCreator());
        InputMethodManager imm = (InputMethodManager) context1.getSystemService("input_method");
        // The input method interface is read from, and written back to, the mService field of the
        // InputMethodManager instance returned here.
        iInterface = com.melvabex.sandbox.r.android.view.inputmethod.InputMethodManager.mService.get(imm);
        if (iInterface != null)
        {
            InputMethodHook hook = new InputMethodHook(context1, iInterface);
            IInterface proxy = (IInterface) Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[] { IInputMethodManager.Class }, hook);
            hook.wrapBinder(proxy);
            ServiceManager.sCache.get().put("input_method", hook.getBinder());
            com.melvabex.sandbox.r.android.view.inputmethod.InputMethodManager.mService.set(imm, proxy);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Requesting the media_router service creates MediaRouter so that its static sStatic
            // state exists. The router service is read from the Lollipop field layout only above
            // KitKat Watch.
            context1.getSystemService("media_router");
            Object object = MediaRouter.sStatic.get();
            if (object != null)
            {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                {
                    iInterface = MediaRouter.StaticLollipop.mMediaRouterService.get(object);
                    if (iInterface != null)
                    {
                        MediaRouterHook hook = new MediaRouterHook(context1, iInterface);
                        IInterface proxy = (IInterface) Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[] { IMediaRouterService.Class }, hook);
                        hook.wrapBinder(proxy);
                        ServiceManager.sCache.get().put("media_router", hook.getBinder());
                        MediaRouter.StaticLollipop.mMediaRouterService.set(object, proxy);
                    }
                }
            }
        }
        // The mount service is proxied as IStorageManager on Oreo and later and as IMountService
        // before that; both creators give HostServiceHook the name mount.
        if (CpuAbi.isAndroidOreoOrLater()) {
            createServiceProxy(context1, "mount", IStorageManager.Class, new StorageMountHookCreator());
        } else {
            createServiceProxy(context1, "mount", IMountService.Class, new LegacyMountHookCreator());
        }
        createServiceProxy(context1, "media_session", ISessionManager.Class, new MediaSessionHookCreator());
        createServiceProxy(context1, "wifi", IWifiManager.Class, new WifiHookCreator());
        // The window service does not go through createServiceProxy: its binder is turned into an
        // IWindowManager through the Stub class directly, and the proxy is then written into each
        // static holder.
        IBinder binder = ServiceManager.checkService.invoke("window");
        iProvider = IWindowManager.Stub.asInterface.invoke(binder);
        if (iProvider != null)
        {
            WindowManagerHook hook = new WindowManagerHook(context1, iProvider);
            iInterface = (android.os.IInterface) Proxy.newProxyInstance(iProvider.getClass().getClassLoader(), new Class[] { IWindowManager.Class }, hook);
            hook.wrapBinder(iInterface);
            ServiceManager.sCache.get().put("window", hook.getBinder());
            // JB MR1 and later read the window manager from WindowManagerGlobal, earlier releases
            // read it from Display; PhoneWindow's holder is patched on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                WindowManagerGlobal.sWindowManagerService.set(iInterface);
            } else {
                Display.sWindowManager.set(iInterface);
            }
            PhoneWindow.WindowManagerHolder.sWindowManager.set(iInterface);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            createServiceProxy(context1, "appops", IAppOpsService.Class, new AppOpsHookCreator());
        }
        // The LocationManager's mService is set to the proxy only when one was created.
        iInterface = createServiceProxy(context1, "location", ILocationManager.Class, new LocationHookCreator());
        LocationManager locationManager = (LocationManager) context1.getSystemService("location");
        if (iInterface != null) {
            com.melvabex.sandbox.r.android.location.LocationManager.mService.set(locationManager, iInterface);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            iInterface = createServiceProxy(context1, "jobscheduler", IJobScheduler.Class, new JobSchedulerHookCreator());
            if (iInterface != null)
            {
                JobScheduler jobScheduler = (JobScheduler) context1.getSystemService("jobscheduler");
                // The field is set only when the JobScheduler's mBinder does not already point at
                // this proxy.
                if (JobSchedulerImpl.mBinder.get(jobScheduler) != iInterface) {
                    JobSchedulerImpl.mBinder.set(jobScheduler, iInterface);
                }
            }
        }
        iInterface = createServiceProxy(context1, "appwidget", IAppWidgetService.Class, new AppWidgetHookCreator());
        if (iInterface != null)
        {
            // AppWidgetHost's static service is always replaced. The manager keeps its own
            // reference per instance on Lollipop and later, and statically before that.
            AppWidgetHost.sService.set(iInterface);
            android.appwidget.AppWidgetManager appWidgetManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                appWidgetManager = (android.appwidget.AppWidgetManager) context1.getSystemService("appwidget");
                AppWidgetManagerLollipop.mService.set(appWidgetManager, iInterface);
            }
            else
            {
                com.melvabex.sandbox.r.android.appwidget.AppWidgetManager.sService.set(iInterface);
            }
        }
        createServiceProxy(context1, "phone", ITelephony.Class, new PhoneHookCreator());
        createServiceProxy(context1, "iphonesubinfo", IPhoneSubInfo.Class, new PhoneSubInfoHookCreator());
        createServiceProxy(context1, "telephony.registry", ITelephonyRegistry.Class, new TelephonyRegistryHookCreator());
        createServiceProxy(context1, "isms", ISms.Class, new SmsHookCreator());
        // When PhoneConstantsMtk.Class is non-null, each extra SIM slot gets its own isms service.
        // With GEMINI_SIM_NUM 3 the loop runs for i equal to 1 and 2, wrapping isms2 and isms3;
        // isms itself was already wrapped above.
        if (PhoneConstantsMtk.Class != null)
        {
            int simNum = PhoneConstantsMtk.GEMINI_SIM_NUM.get();
            if (simNum > 1) {
                for (int i = 1; i < simNum; i++) {
                    createServiceProxy(context1, "isms" + (i + 1), ISms.Class, new MultiSimSmsHookCreator());
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createServiceProxy(context1, "imms", IMms.Class, new MmsHookCreator());
        }
        // Account, user, restrictions, power and device policy follow one pattern: wrap the
        // binder, then store the proxy in the manager's mService field only when wrapping
        // succeeded.
        iInterface = createServiceProxy(context1, "account", IAccountManager.Class, new AccountHookCreator());
        AccountManager accountManager = (AccountManager) context1.getSystemService("account");
        if (iInterface != null) {
            com.melvabex.sandbox.r.android.accounts.AccountManager.mService.set(accountManager, iInterface);
        }
        iInterface = createServiceProxy(context1, "content", IContentService.Class, new ContentServiceHookCreator());
        ContentResolver.sContentService.set(iInterface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            iInterface = createServiceProxy(context1, "user", IUserManager.Class, new UserHookCreator());
            UserManager userManager = (UserManager) context1.getSystemService("user");
            if (iInterface != null) {
                com.melvabex.sandbox.r.android.os.UserManager.mService.set(userManager, iInterface);
            }
        }
        /**
         * Android L以上
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            iInterface = createServiceProxy(context1, "restrictions", IRestrictionsManager.Class, new RestrictionsHookCreator());
            RestrictionsManager restrictionsManager = (RestrictionsManager) context1.getSystemService("restrictions");
            if (iInterface != null) {
                com.melvabex.sandbox.r.android.content.RestrictionsManager.mService.set(restrictionsManager, iInterface);
            }
        }
        // The vibrator is wrapped only from JB MR2 on, and only when IVibratorService.Class is
        // non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && IVibratorService.Class != null) {
            createServiceProxy(context1, "vibrator", IVibratorService.Class, new VibratorHookCreator());
        }
        /**
         * Android 4.2以上
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Both branches register under BluetoothHook.SERVICE_NAME; only the proxied interface
            // changes, IBluetoothManager from JB MR1 on and IBluetooth before that.
            createServiceProxy(context1, BluetoothHook.SERVICE_NAME, IBluetoothManager.Class, new BluetoothManagerHookCreator());
        } else {
            createServiceProxy(context1, BluetoothHook.SERVICE_NAME, IBluetooth.Class, new BluetoothHookCreator());
        }
        // Any Throwable while hooking dropbox is swallowed, which leaves that service unwrapped
        // but lets the remaining services still be hooked.
        try
        {
            DropBoxManager dropBoxManager = (DropBoxManager) context1.getSystemService("dropbox");
            // The dropbox interface is read from, and written back to, the DropBoxManager's
            // mService field.
            android.os.IInterface service = com.melvabex.sandbox.r.android.os.DropBoxManager.mService.get(dropBoxManager);
            DropBoxHook hook = new DropBoxHook(context1, service);
            android.os.IInterface proxy = (android.os.IInterface) Proxy.newProxyInstance(service.getClass().getClassLoader(), new Class[] { IDropBoxManagerService.Class }, hook);
            hook.wrapBinder(proxy);
            ServiceManager.sCache.get().put("dropbox", hook.getBinder());
            com.melvabex.sandbox.r.android.os.DropBoxManager.mService.set(dropBoxManager, proxy);
        }
        catch(Throwable localThrowable)
        {
        }
        /**
         * Android L以上
         * */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createServiceProxy(context1, "persistent_data_block", IPersistentDataBlockService.Class, new PersistentDataBlockHookCreator());
        }
        createServiceProxy(context1, "backup", IBackupManager.Class, new BackupHookCreator());
        iInterface = createServiceProxy(context1, "power", IPowerManager.Class, new PowerHookCreator());
        if (iInterface != null)
        {
            PowerManager powerManager = (PowerManager) context1.getSystemService("power");
            com.melvabex.sandbox.r.android.os.PowerManager.mService.set(powerManager, iInterface);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            createServiceProxy(context1, "alarm", IAlarmManager.Class, new AlarmHookCreator());
        }
        createServiceProxy(context1, "search", ISearchManager.Class, new SearchHookCreator());
        iInterface = createServiceProxy(context1, "device_policy", IDevicePolicyManager.Class, new DevicePolicyHookCreator());
        DevicePolicyManager dpm = (DevicePolicyManager) context1.getSystemService("device_policy");
        if (iInterface != null) {
            com.melvabex.sandbox.r.android.app.admin.DevicePolicyManager.mService.set(dpm, iInterface);
        }
        // Performs the same activity-manager installation as hookActivityManager but with an
        // ActivityManagerHook handler, overwriting any proxy that method may have put in place.
        android.os.IInterface iActivityManager;
        if (CpuAbi.isAndroidOreoOrLater()) {
            iActivityManager = ActivityManagerNativeOreo.getDefault.invoke();
        } else {
            iActivityManager = ActivityManagerNative.getDefault.invoke();
        }
        if (iActivityManager != null)
        {
            ActivityManagerHook hook = new ActivityManagerHook(context1, iActivityManager);
            android.os.IInterface proxy = (android.os.IInterface) Proxy.newProxyInstance(iActivityManager.getClass().getClassLoader(), new Class[] { IActivityManager.Class }, hook);
            hook.wrapBinder(proxy);
            if (CpuAbi.isAndroidOreoOrLater())
            {
                Object mInstance = ActivityManagerOreo.IActivityManagerSingleton.get();
                Singleton.mInstance.set(mInstance, proxy);
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    Object mInstance = ActivityManagerNative.gDefault.get();
                    Singleton.mInstance.set(mInstance, proxy);
                }
                else
                {
                    ActivityManagerNative.gDefault.set(proxy);
                }
            }
            ServiceManager.sCache.get().put("activity", hook.getBinder());
        }
        // The static notification interface is wrapped and then replaced in
        // NotificationManager.sService.
        iInterface = NotificationManager.getService.invoke();
        if (iInterface != null)
        {
            NotificationServiceHook hook = new NotificationServiceHook(context1, iInterface);
            android.os.IInterface proxy = (android.os.IInterface) Proxy.newProxyInstance(iInterface.getClass().getClassLoader(), new Class[] { INotificationManager.Class }, hook);
            hook.wrapBinder(proxy);
            ServiceManager.sCache.get().put("notification", hook.getBinder());
            NotificationManager.sService.set(proxy);
            // Below Lollipop, Toast's static sService is also pointed at the same notification
            // proxy.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Toast.sService.set(proxy);
            }
        }
        /**
         * Android N以上
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            String serviceName;
            // Oreo and later register the context hub as contexthub; N and N MR1 register it as
            // contexthub_service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serviceName = "contexthub";
            } else {
                serviceName = "contexthub_service";
            }
            createServiceProxy(context1, serviceName, IContextHubService.Class, new ContextHubHookCreator());
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)) {
            createServiceProxy(context1, "shortcut", IShortcutService.Class, new ShortcutHookCreator());
        }
        // Factories are registered only after all services are wrapped. Each construction takes
        // the next index, so the first run of this method yields indices 0 to 5 and a factoryCount
        // of 6.
        registerFactory("downloads", new DownloadsHookFactory());
        registerFactory("com.teslacoilsw.notifier", new TeslaNotifierHookFactory());
        registerFactory("com.sec.badge", new SamsungBadgeHookFactory());
        registerFactory("com.huawei.android.launcher.settings", new HuaweiBadgeHookFactory());
        registerFactory("settings", new SettingsHookFactory());
        registerFactory("media", new MediaHookFactory());

        // Sized from factoryCount after registration so every index fits. A repeat run creates six
        // new factories with indices 6 to 11 and a fresh array of 12 slots, dropping every cached
        // proxy.
        sCachedInterfaces = new android.os.IInterface[factoryCount];
        generation += 1;
        // Notifications are marked disabled when PluginHelper reports them off for the current
        // vuid and initial package.
        SandboxConfig.notificationsDisabled = !PluginHelper.getNotifEnabled(SandboxClient.getVuid(),SandboxClient.getInitPackage());
    }
    
    /**
     * Wraps the clipboard service and stores the proxy in the ClipboardManager instance field on
     * Oreo and later, or in the static sService before that.
     */
    private static void hookClipboard(final Context context)
    {
        ClipboardManager clipboardManager = null;
        /**
         * 如果不是主线程，调用系统方法会导致抛出异常，所以需要再主线程中执行
         */
        try
        {
            clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
        }
        catch (Throwable localThrowable)
        {
            // Off the main thread, a failed lookup is retried by posting this same method to the
            // main looper and returning. On the main thread the failure is ignored and hooking
            // continues with clipboardManager still null.
            if (Thread.currentThread() != Looper.getMainLooper().getThread())
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        SystemServiceHook.hookClipboard(context);
                    }
                });
                return;
            }
        }
        android.os.IInterface clipboardService;
        if (CpuAbi.isAndroidOreoOrLater()) {
            clipboardService = ClipboardManagerOreo.mService.get(clipboardManager);
        } else {
            // Before Oreo, calling getService fills the static sService that is read next.
            com.melvabex.sandbox.r.android.content.ClipboardManager.getService.invoke();
            clipboardService = com.melvabex.sandbox.r.android.content.ClipboardManager.sService.get();
        }

        if (clipboardService != null)
        {
            ClipboardHook hook = new ClipboardHook(context, clipboardService);
            android.os.IInterface proxy = (android.os.IInterface) Proxy.newProxyInstance(clipboardService.getClass().getClassLoader(), new Class[] { IClipboard.Class }, hook);
            hook.wrapBinder(proxy);
            ServiceManager.sCache.get().put("clipboard", hook.getBinder());
            if (CpuAbi.isAndroidOreoOrLater()) {
                ClipboardManagerOreo.mService.set(clipboardManager, proxy);
            } else {
                com.melvabex.sandbox.r.android.content.ClipboardManager.sService.set(proxy);
            }

        }
    }

    /**
     * Turns a service binder into its interface through the Stub class that its descriptor
     * names; null when that fails.
     */
    private static IInterface asInterface(IBinder binder)
    {
        try {
            // For example, a binder with descriptor android.os.IPowerManager leads to
            // android.os.IPowerManager$Stub.asInterface(binder). A missing Stub class or a
            // RemoteException from the descriptor call both end in the catch below.
            Class<?> stub = Class.forName(binder.getInterfaceDescriptor() + "$Stub");
            return (IInterface) stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a HostServiceHook for the named service, so the sandboxed app's calls to it go out
     * under the host package.
     */
    static class HostHookCreator implements HookCreator
    {
        private final String name;

        HostHookCreator(String name)
        {
            this.name = name;
        }

        @Override
        public ServiceProxyHandler create(Context context, IBinder binder)
        {
            // HostServiceHook receives the creator's fixed name, not the name the binder was
            // looked up under: MultiSimSmsHookCreator passes isms even for isms2.
            return new HostServiceHook(context, asInterface(binder), name);
        }
    }

    /**
     * Each subclass below only fixes the name handed to HostServiceHook.
     */
    static final class GraphicsStatsHookCreator extends HostHookCreator
    {
        GraphicsStatsHookCreator() { super("graphicsstats"); }
    }

    static final class StorageMountHookCreator extends HostHookCreator
    {
        StorageMountHookCreator() { super("mount"); }
    }

    static final class LegacyMountHookCreator extends HostHookCreator
    {
        LegacyMountHookCreator() { super("mount"); }
    }

    static final class MediaSessionHookCreator extends HostHookCreator
    {
        MediaSessionHookCreator() { super("media_session"); }
    }

    static final class WifiHookCreator extends HostHookCreator
    {
        WifiHookCreator() { super("wifi"); }
    }

    static final class LocationHookCreator extends HostHookCreator
    {
        LocationHookCreator() { super("location"); }
    }

    static final class JobSchedulerHookCreator extends HostHookCreator
    {
        JobSchedulerHookCreator() { super("jobscheduler"); }
    }

    static final class AppWidgetHookCreator extends HostHookCreator
    {
        AppWidgetHookCreator() { super("appwidget"); }
    }

    static final class PhoneHookCreator extends HostHookCreator
    {
        PhoneHookCreator() { super("phone"); }
    }

    static final class PhoneSubInfoHookCreator extends HostHookCreator
    {
        PhoneSubInfoHookCreator() { super("iphonesubinfo"); }
    }

    static final class TelephonyRegistryHookCreator extends HostHookCreator
    {
        TelephonyRegistryHookCreator() { super("telephony.registry"); }
    }

    static final class SmsHookCreator extends HostHookCreator
    {
        SmsHookCreator() { super("isms"); }
    }

    static final class MultiSimSmsHookCreator extends HostHookCreator
    {
        MultiSimSmsHookCreator() { super("isms"); }
    }

    static final class MmsHookCreator extends HostHookCreator
    {
        MmsHookCreator() { super("imms"); }
    }

    static final class ContentServiceHookCreator extends HostHookCreator
    {
        ContentServiceHookCreator() { super("content"); }
    }

    static final class UserHookCreator extends HostHookCreator
    {
        UserHookCreator() { super("user"); }
    }

    static final class RestrictionsHookCreator extends HostHookCreator
    {
        RestrictionsHookCreator() { super("restrictions"); }
    }

    static final class VibratorHookCreator extends HostHookCreator
    {
        VibratorHookCreator() { super("vibrator"); }
    }

    static final class PersistentDataBlockHookCreator extends HostHookCreator
    {
        PersistentDataBlockHookCreator() { super("persistent_data_block"); }
    }

    static final class BackupHookCreator extends HostHookCreator
    {
        BackupHookCreator() { super("backup"); }
    }

    static final class PowerHookCreator extends HostHookCreator
    {
        PowerHookCreator() { super("power"); }
    }

    static final class AlarmHookCreator extends HostHookCreator
    {
        AlarmHookCreator() { super("alarm"); }
    }

    static final class SearchHookCreator extends HostHookCreator
    {
        SearchHookCreator() { super("search"); }
    }

    static final class ContextHubHookCreator extends HostHookCreator
    {
        ContextHubHookCreator() { super("contexthub_service"); }
    }

    static final class ShortcutHookCreator extends HostHookCreator
    {
        ShortcutHookCreator() { super("shortcut"); }
    }

    /**
     * The creators below build service-specific handlers instead of HostServiceHook and pass no
     * service name.
     */
    static final class AppOpsHookCreator implements HookCreator
    {
        @Override
        public ServiceProxyHandler create(Context context, IBinder binder)
        {
            return new AppOpsHook(context, asInterface(binder));
        }
    }

    static final class AccountHookCreator implements HookCreator
    {
        @Override
        public ServiceProxyHandler create(Context context, IBinder binder)
        {
            return new AccountServiceHook(context, asInterface(binder));
        }
    }

    static final class DevicePolicyHookCreator implements HookCreator
    {
        @Override
        public ServiceProxyHandler create(Context context, IBinder binder)
        {
            return new DevicePolicyHook(context, asInterface(binder));
        }
    }

    /**
     * Both Bluetooth creators return a BluetoothHook; the interface class given to
     * createServiceProxy decides which interface the proxy implements.
     */
    static final class BluetoothManagerHookCreator implements HookCreator
    {
        @Override
        public ServiceProxyHandler create(Context context, IBinder binder)
        {
            return new BluetoothHook(context, asInterface(binder));
        }
    }

    static final class BluetoothHookCreator implements HookCreator
    {
        @Override
        public ServiceProxyHandler create(Context context, IBinder binder)
        {
            return new BluetoothHook(context, asInterface(binder));
        }
    }
}
