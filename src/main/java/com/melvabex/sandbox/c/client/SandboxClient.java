package com.melvabex.sandbox.c.client;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.ixtatec.assistant.AltJobRegistry;
import com.ixtatec.assistant.ProviderCaller;
import com.ixtatec.assistant.SandboxConfig;
import com.ixtatec.assistant.SandboxWhitelist;
import com.melvabex.sandbox.core.ContentServiceHolder;
import com.melvabex.sandbox.core.IntentRouter;
import com.melvabex.sandbox.core.LocalServiceManager;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.core.SandboxManager;
import com.melvabex.sandbox.hook.SystemServiceHook;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.ddm.DdmHandleAppName;
import com.melvabex.sandbox.r.android.ddm.DdmHandleAppNameJBMR1;
import com.melvabex.sandbox.r.android.net.ProxyJB;
import com.melvabex.sandbox.r.android.net.ProxyKK;
import com.melvabex.sandbox.r.android.net.ProxyLP;
import com.melvabex.sandbox.r.android.os.Process;
import com.melvabex.sandbox.service.AltClientConfig;
import com.melvabex.sandbox.service.AltUser;
import com.melvabex.sandbox.service.PendingResultInfo;
import com.melvabex.sandbox.service.ResourcesManager;

import java.util.List;

public final class SandboxClient extends ClientInterface.ClientBase {
    private static SandboxClient sInstance;
    private int vpid;
    private int vuid;
    private int appId;
    private String processName;
    private String hostPackage;
    private String initPackage;
    private int sigFlag;
    private Signature hostSignature;
    private boolean supportGms = true;
    private String corePackage;
    private Context context;
    private ContentProviderClient provider;
    private boolean started;
    private AltUser altUser;
    private Object activityThread;
    private volatile boolean initialized;
    private boolean hostedPackageDiffers = false;

    private SandboxClient(int vpid) {
        this.vpid = vpid;
    }

    public static SandboxClient create(int vpid) {
        sInstance = new SandboxClient(vpid);
        if (vpid >= 0) {
            sInstance.activityThread = ActivityThread.currentActivityThread.invoke();
        }
        return sInstance;
    }

    private void checkInitialized() {
        synchronized (this) {
            if (!initialized) {
                throw new RuntimeException("Alt Process not initialized!");
            }
        }
    }
    private void configure(int vuid, int vpid, int appId, String processName,
                           String hostPackage, String initPackage, boolean supportGms,
                           int sigFlag, Signature signature) {
        this.vuid = vuid;
        this.vpid = vpid;
        this.appId = appId;
        this.processName = processName;
        this.hostPackage = hostPackage;
        this.initPackage = initPackage;
        this.supportGms = supportGms;
        this.sigFlag = sigFlag;
        this.hostSignature = signature;
        if (SandboxConfig.appendVpidToProcessName) {
            processName += ("_p" + vpid);
        }
        if (this.vuid >= 0) {
            Process.setArgV0.invoke(processName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DdmHandleAppNameJBMR1.setAppName.invoke(processName, 0);
            } else {
                DdmHandleAppName.setAppName.invoke(processName);
            }
        }
        if (!supportGms) {
            SandboxWhitelist.addGooglePlayServices();
        }
    }

    public static SandboxClient getInstance() {
        return sInstance;
    }

    public static int getVuid() {
        return sInstance.vuid;
    }

    public static int getVpid() {
        return sInstance.vpid;
    }

    public static int getAppId() {
        return sInstance.appId;
    }

    public static String getProcessName() {
        return sInstance.processName;
    }

    public static String getHostPackage() {
        return sInstance.hostPackage;
    }

    public static String getInitPackage() {
        return sInstance.initPackage;
    }

    public static boolean isStarted() {
        return sInstance.started;
    }

    public static AltUser getAltUser() {
        return sInstance.altUser;
    }

    public static Object getActivityThread() {
        return sInstance.activityThread;
    }

    public static boolean isSupportGms() {
        return sInstance.supportGms;
    }

    public static String getCorePackage(){
        return sInstance.corePackage;
    }

    public static Context getContext() {
        if (sInstance == null) {
            return null;
        }
        return sInstance.context;
    }

    public static int getSigFlag() {
        return sInstance.sigFlag;
    }

    public static Signature getHostSignature() {
        return sInstance.hostSignature;
    }

    @Override
    public final int startServices() {
        checkInitialized();
        started = true;
        LocalServiceManager.getInstance().stopService();
        return 0;
    }

    @Override
    public final int getStartCount(String processName) {
        checkInitialized();
        return LocalServiceManager.getInstance().getStartCount(processName);
    }

    public final Intent startActivity(Context context, int vuid, Intent intent) {
        Uri uri = Uri.parse("content://" + SandboxConfig.AUTHORITY_PREFIX);
        Bundle args = new Bundle();
        args.putInt("vuid", vuid);
        args.putParcelable("intent", intent);
        Bundle r;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && provider != null) {
            try {
                r = provider.call("_sandbox_|_start_activity_", null, args);
            } catch (Exception e) {
                e.printStackTrace();
                r = ProviderCaller.call(context, uri, "_sandbox_|_start_activity_", null, args);
            }
        } else {
            r = ProviderCaller.call(context, uri, "_sandbox_|_start_activity_", null, args);
        }
        if (r != null) {
            r.setClassLoader(context.getClassLoader());
            return r.getParcelable("intent");
        }
        return null;
    }

    @Override
    public final IBinder getProviderBinder(ProviderInfo providerInfo) {
        checkInitialized();
        return SandboxManager.getInstance().getProviderBinder(providerInfo);
    }

    @Override
    public final void dispatchReceiver(ComponentName component, PendingResultInfo prInfo, Intent intent) {
        checkInitialized();
        SandboxManager.getInstance().dispatchReceiver(component, prInfo, intent);
    }

    public final void attachContext(Context c) {
        context = c;
        corePackage = c.getPackageName();
        configure(-1, -1, -1, c.getPackageName(), c.getPackageName(), c.getPackageName(), true, -1, null);
        ResourcesManager.initialize(c.getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemServiceHook.hookActivityManager(c);
        }
        initialized = true;
    }

    @Override
    public final void scheduleActivityFinish(IBinder activityToken) {
        checkInitialized();
        SandboxManager.getInstance().scheduleActivityFinish(activityToken);
    }

    @Override
    public final void queueClientDeath(ClientInterface proc, IBinder binder) {
        checkInitialized();
        LocalServiceManager.getInstance().queueClientDeath(proc, binder);
    }

    @Override
    public final void queueConnected(ClientInterface proc, IBinder binder, ComponentName component) {
        checkInitialized();
        LocalServiceManager.getInstance().queueConnected(component, proc, binder);
    }

    @Override
    public final void scheduleNewIntent(String creator, IBinder token, Intent intent) {
        checkInitialized();
        SandboxManager.getInstance().scheduleNewIntent(creator, token, intent);
    }

    @Override
    public final void setHttpProxy(String host, String port, String exclList, Uri pacFileUrl) {
        try {
            Object[] proxyArgs = {host, port};
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                ProxyJB.setHttpProxySystemProperty.invoke(host, port, exclList);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                ProxyKK.setHttpProxySystemProperty.invoke(host, port, exclList, "");
            } else {
                ProxyLP.setHttpProxySystemProperty.invoke(host, port, exclList, pacFileUrl);
            }
            new StringBuilder("<setHttpProxy> system host is ").append(System.getProperty("http.proxyHost"));
        } catch (Exception ignored){
        }
    }

    @Override
    public final boolean stopSelfResult(ComponentName component, int startId) {
        checkInitialized();
        return LocalServiceManager.getInstance().stopSelfResult(component, startId);
    }

    public final boolean initProcess(Context context, int vuid, String hostPkg, String processName) {
        synchronized (this) {
            if (!initialized) {
                Uri uri = Uri.parse("content://" + SandboxConfig.AUTHORITY_PREFIX);
                Bundle args = new Bundle();
                args.putInt("vpid", vpid);
                if (vuid >= 0 && processName != null && hostPkg != null) {
                    args.putInt("vuid", vuid);
                    args.putString("process_name", processName);
                    args.putString("package_name", hostPkg);
                }
                AltClientInfo info = new AltClientInfo(android.os.Process.myPid(), sInstance);
                args.putParcelable("info", info);
                Bundle r = ProviderCaller.call(context, uri, "_sandbox_|_initprocess_", null, args);
                AltClientConfig config = null;
                if (r != null) {
                    r.setClassLoader(context.getClassLoader());
                    if (r.getInt("err_code", 0) == -1) {
                        System.exit(0);
                    } else {
                        config = r.getParcelable("config");
                    }
                }
                if (config != null) {
                    try {
                        if (config.capabilities != null) {
                            PackageManagerProxy.setCapabilities(config.capabilities);
                        }
                        if (!TextUtils.equals(config.hostedPackage, config.corePackage)) {
                            hostedPackageDiffers = true;
                        }
                        corePackage = config.corePackage;
                        this.context = context;
                        altUser = config.altUser;
                        provider = ProviderCaller.acquireClient(context, SandboxConfig.AUTHORITY_PREFIX);
                        configure(config.vuid, config.vpid, appId, config.processName,
                                config.hostedPackage, config.initPackage, config.isSupportGms,
                                config.sigFlag, config.hostSignature);
                        SandboxManager.init(context, config.altActivityManager);
                        IntentRouter.getInstance().setServiceManager(config.altServiceManager);
                        PackageManagerProxy.init(config.altPackageManager);
                        LocalServiceManager.init(context);
                        com.getkeepsafe.relinker.AccountStore.setService(config.altAccountManager);
                        ContentServiceHolder.setContentService(config.altContentService);
                        SystemServiceHook.hookSystemServices(context);
                        SandboxManager.getInstance().fixProviders(context);
                        config.altActivityManager.asBinder().linkToDeath(new DeathHandler(), 0);
                        AltJobRegistry.installSelectorProvider();
                    } catch (Exception ignored) {
                    } finally {
                        initialized = true;
                    }
                }
            }
            return initialized;
        }
    }

    @Override
    public final boolean startActivityForToken(IBinder token, Intent target, Bundle options) {
        checkInitialized();
        return SandboxManager.getInstance().startActivityForToken(token, target, options);
    }

    @Override
    public final boolean startActivitiesForToken(IBinder token, Intent[] intents, Bundle options) {
        checkInitialized();
        return SandboxManager.getInstance().startActivitiesForToken(token, intents, options);
    }

    @Override
    public final void exit() {
        System.exit(0);
    }

    public final void startService(Context context, int vuid, Intent target) {
        Uri uri = Uri.parse("content://" + SandboxConfig.AUTHORITY_PREFIX);
        Bundle args = new Bundle();
        args.putInt("vuid", vuid);
        args.putParcelable("intent", target);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && provider != null) {
            try {
                provider.call("_sandbox_|_start_service_", null, args);
            } catch (Exception e) {
                e.printStackTrace();
                ProviderCaller.call(context, uri, "_sandbox_|_start_service_", null, args);
            }
        } else {
            ProviderCaller.call(context, uri, "_sandbox_|_start_service_", null, args);
        }
    }

    @Override
    public final List getRunningServices() {
        checkInitialized();
        return LocalServiceManager.getInstance().getRunningServices();
    }

    public final boolean launchActivityFromHistory(Context context, int vuid, String pkg, ResultReceiver resultReceiver) {
        Uri uri = Uri.parse("content://" + SandboxConfig.AUTHORITY_PREFIX);
        Bundle args = new Bundle();
        args.putInt("vuid", vuid);
        args.putString("package_name", pkg);
        if (resultReceiver != null) {
            args.putParcelable("receiver", resultReceiver);
        }
        Bundle r;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && provider != null) {
            try {
                r = provider.call("_sandbox_|_launch_activity_from_history_", null, args);
            } catch (Exception e) {
                e.printStackTrace();
                r = ProviderCaller.call(context, uri, "_sandbox_|_launch_activity_from_history_", null, args);
            }
        } else {
            r = ProviderCaller.call(context, uri, "_sandbox_|_launch_activity_from_history_", null, args);
        }
        return r != null && r.getBoolean("result", false);
    }
    static final class DeathHandler implements IBinder.DeathRecipient {
        private DeathHandler() {
        }

        @Override
        public final void binderDied() {
            System.exit(0);
        }
    }

    public final boolean isInitialized() {
        synchronized (this) {
            return initialized;
        }
    }
}
