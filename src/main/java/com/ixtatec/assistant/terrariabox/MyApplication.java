package com.ixtatec.assistant.terrariabox;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.ConditionVariable;
import android.os.Process;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AppConfig;
import com.ixtatec.assistant.AppUtils;
import com.ixtatec.assistant.GameConstants;
import com.ixtatec.assistant.SettingsProvider;
import com.ixtatec.assistant.SizeProvider;
import com.ixtatec.assistant.AdSdk;
import com.ixtatec.assistant.AdSdkCallback;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.SandboxUtils;
import com.ixtatec.assistant.ad.AdInterstitialHelper;
import com.ixtatec.assistant.ad.AdManager;
import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.config.AdConfigManager;
import com.ixtatec.assistant.ad.config.AdPolicyModel;
import com.ixtatec.assistant.ad.config.PolicyTTLModel;
import com.ixtatec.assistant.ad.event.AdEventTracker;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.sandbox.SandboxHelper;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.terrariabox.startmotor.service.DownloadGGService;
import com.ixtatec.assistant.utilities.ApiClient;
import com.ixtatec.assistant.utilities.PrefsUtil;
import com.ixtatec.assistant.utilities.ToastUtils;
import com.ixtatec.assistant.utilities.event.EventTracker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.job.service.HostApplication;
import com.melvabex.sandbox.job.service.SandboxCallback;
import com.melvabex.sandbox.job.service.SandboxInfo;
import com.melvabex.sandbox.job.service.SandboxListener;
import com.melvabex.sandbox.job.service.SandboxManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Application entry point. It also acts as the sandbox callback and listener, so most sandbox
 * hooks are empty and the value-returning ones supply fixed app identity.
 */
public class MyApplication extends BoxApplication implements HostApplication, SandboxCallback, SandboxListener {

    /**
     * This is the default channel. onCreate replaces it with the gg_channel manifest metadata when
     * that key is present.
     */
    public static String channel = "GP1";
    /**
     * These stay "unknown" unless onCreate reaches the setup past its early return.
     */
    public static String gaid = "unknown";
    public static String imei = "unknown";
    public static String androidId = "unknown";
    public static Boolean wxInstalled = true;
    public static Boolean isFirstRun = true;
    /**
     * onCreate swaps this with maxSize if the provider returns them reversed, so afterwards
     * minSize <= maxSize.
     */
    public static int minSize = 720;
    private static int maxSize;
    
    public static IAd splashAd = null;
    public static IWXAPI wxApi;

    static {
        new HashMap<>();
    }

    /**
     * Created only in the branch where getSandboxProcessIndex() is negative, and opened by the
     * sandbox init thread. Otherwise it stays null.
     */
    ConditionVariable initDone;
    /**
     * Written by the sandbox init thread. A read before initDone opens may still see 0.
     */
    int sandboxUserId;
    /**
     * Cleared only after a policy fetch returns rc 0.
     */
    Boolean policyPending = true;
    /**
     * Registered only when no cached ad policy exists. It is unregistered after the first policy
     * fetch with rc 0.
     */
    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    static MyApplication instance;

    public MyApplication() {
        AppInviteContent.Builder.initSandboxRuntime(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public final int getSandboxUserId() {
        return sandboxUserId;
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Setting instance before onCreate lets getInstance() return this application from
        // onCreate onward.
        instance = this;

        AppInviteContent.Builder.initSandboxClient(MyApplication.this);
    }


    @Override
    public final void onComponentAdded(ComponentName name) {

    }

    @Override
    public final void onComponentRemoved(ComponentName name) {

    }

    @Override
    public final void onPackageAdded(String pkg) {

    }

    @Override
    public final void onPackageRemoved(String pkg) {
    }

    @Override
    public final void onServiceIntent(int code, ComponentName component, Intent intent) {

    }

    @Override
    public final boolean onCheckPermission(int code, String packageName, String permission) {

        // Every permission check from the sandbox is granted.
        return true;
    }

    @Override
    public final void onFlagChanged(String flag, boolean enabled) {

    }

    @Override
    public final void onEvent(int type, int code, String key, String value) {

    }

    @Override
    public final void onStats(int type, Map stats) {

    }

    @Override
    public final void onComponentChanged(ComponentName component) {
        component.getClassName();
    }

    @Override
    public final void onUpdate(String pkg) {

    }

    @Override
    public final void onPrepare(String pkg) {
    }

    @Override
    public final void onInit(String pkg) {

        SandboxUtils.reset();
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final int getFallbackIcon(String packageName) {
        // The same icon is returned for every package name.
        return android.R.drawable.sym_def_app_icon;
    }

    @Override
    public final String getAppName() {
        return "terraria";
    }

    @Override
    public final String getChannelName() {
        return "terraria";
    }

    @Override
    public final String getSuffix() {
        return "(TerrariaBox)";
    }

    @Override
    public final String getDeviceId2() {
        String deviceId;
        // Any exception yields an empty string. A null from getDeviceId is returned as it is.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            deviceId = "";
        }
        return deviceId;
    }

    @Override
    public final int getIconRes() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public final SettingsProvider.Settings createSettings() {
        return new SettingsProvider.Settings();
    }

    /**
     * The sandbox's settings are the ones createSettings makes.
     */
    @Override
    public Object getHostSetting() {
        return createSettings();
    }

    /**
     * The sandbox's providers keep the prefix SandboxConfig sets.
     */
    @Override
    public String getProviderAuthorityPrefix() {
        return SandboxConfig.AUTHORITY_PREFIX;
    }

    @Override
    public Object getHostOption() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        AppInviteContent.Builder.exitIfNotLaunched(MyApplication.this);

        GameConstants.gamePackage = AppInviteContent.Builder.chooseAvailablePackage(MyApplication.this, "com.and.games505.TerrariaPaid", "com.and.games505.Terraria");

        PrefsUtil.setLogEnabled(false);

        // When getSandboxProcessIndex() is non-negative, only the start broadcast is sent. Channel,
        // ads, sandbox, trackers and sizes are all skipped.
        if (AppInviteContent.Builder.getSandboxProcessIndex() >= 0) {
            Intent intent = new Intent("com.ixtatec.assistant.terrariabox.GAME_START_ACTION");
            // Receivers get this process's pid in the "pid" extra.
            intent.putExtra("pid", Process.myPid());
            sendBroadcast(intent);

            return;
        }

        try {
            // If the metadata bundle is absent, the lookup throws and is ignored, keeping the
            // default channel.
            channel = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).applicationInfo.metaData.getString("gg_channel", channel);
        } catch (Exception ex) {
        }
        AppConfig.defaultChannel = channel;

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");

        gaid = com.facebook.DeviceHelper.advertisingId(this);
        imei = com.facebook.DeviceHelper.imei(this);
        androidId = com.facebook.DeviceHelper.androidId(this);
        wxInstalled = wxApi.isWXAppInstalled();
        isFirstRun = AppInviteContent.Builder.isQqInstalled(this);

        AppInviteContent.Builder.initPreferences(this);
        startService(new Intent(this, DownloadService.class));

        SandboxUtils.prepare();
        // Sandbox init runs on a worker thread. Anything waiting on initDone blocks until
        // sandboxUserId is set.
        if (AppInviteContent.Builder.getSandboxProcessIndex() < 0) {
            SandboxUtils.prepare();

            initDone = new ConditionVariable();
            new Thread(new SandboxSetup(this)).start();
            
            // The listener is registered right after the thread starts, so callbacks may arrive
            // before sandboxUserId is set.
            SandboxManager.register((SandboxListener) this);
        }

        EventTracker.init((Context) this);
        EventTracker.init(this);
        AdConfigManager.registerListener(adListener);

        AdManager.init(this);
        final PolicyTTLModel cachedPolicy = AdConfigManager.loadCachedPolicy(MyApplication.getInstance());

        // A cached policy is written back as it is. Only without one does the app listen for
        // connectivity changes to fetch it.
        if (cachedPolicy != null) {
            AdConfigManager.saveCachedPolicy(cachedPolicy);
        } else {
            // Each connectivity broadcast may start a policy fetch, until one returns rc 0.
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }

        AdSdk.init(this);
        AdSdk.getInstance().setCallback(new AdSdkCallback());

        SizeProvider provider = new SizeProvider(this);
        minSize = provider.getMinSize();
        maxSize = provider.getMaxSize();
        provider.close();

        // Keeps minSize <= maxSize; for example 1080 and 720 become 720 and 1080.
        if (minSize > maxSize) {
            int tmp = minSize;
            minSize = maxSize;
            maxSize = tmp;
        }

        //标志首次启动时间
        if (PrefsUtil.getFirstLaunchTime() == 0L) {
            // A stored value of 0 counts as unset, so the time is recorded only while it is 0.
            PrefsUtil.markFirstLaunch();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Ad config callbacks. Download requests go to DownloadGGService carrying the ad's
     * identifiers.
     */
    private AdConfigManager.ConfigListener adListener = new AdConfigManager.ConfigListener() {
        @Override
        public void onDownloadRequested(String url, String packageName, String bid, String pid, AdNativeItem adItem) {
            ToastUtils.showToast(R.string.backgroun_download_please_wait);

            Intent intent = new Intent(AdConfigManager.appContext, DownloadGGService.class);
            intent.putExtra("downloadUrl", url);
            intent.putExtra("packageName", packageName);
            intent.putExtra("isAd", true);
            intent.putExtra("bid", bid);
            intent.putExtra("pid", pid);
            // adItem must be non-null, because its pid, detail and source are all read here.
            intent.putExtra("adPid", adItem.getPid());
            intent.putExtra("adDetail", adItem.getAdDetail());
            // The source is sent as the string form of getFrom().
            intent.putExtra("adSource", String.valueOf(adItem.getAdFromType().getFrom()));
            MyApplication.this.startService(intent);
        }

        @Override
        public void onTrack(@NonNull String eventName, @NonNull String location, String bid, Map<String, String> params) {
            AdEventTracker.track(eventName, location, bid, params);
        }

        @Override
        public void onAdsLoaded(List<IAd> ads) {
            // The helper is initialised before every preload, once per loaded batch.
            AdInterstitialHelper.init(MyApplication.getInstance());
            AdInterstitialHelper.preload(MyApplication.getInstance(), ads);
        }
    };

    /**
     * Connectivity receiver. Each broadcast for which DeviceHelper.isConnected() returns true
     * starts a new fetch thread, so close broadcasts can run several fetches.
     */
    static final class ConnectivityReceiver extends BroadcastReceiver {
        final MyApplication outer;

        ConnectivityReceiver(MyApplication application) {
            this.outer = application;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (com.facebook.DeviceHelper.isConnected(MyApplication.getInstance())) {
                (new Thread(new AdPolicyFetch(this))).start();
            }
        }
    }

    /**
     * Fetches the ad policy from the server on a worker thread started by the connectivity receiver.
     */
    static final class AdPolicyFetch implements Runnable {
        private ConnectivityReceiver outer;

        AdPolicyFetch(ConnectivityReceiver receiver) {
            this.outer = receiver;
        }

        @Override
        public final void run() {
            synchronized(this.outer.outer) {
                if (!this.outer.outer.policyPending.booleanValue()) {
                    return;
                }
                try {
                    JSONObject parms = new JSONObject();
                    String response = ApiClient.post("/api/v1/ad/get_policy", parms.toString());
                    AdPolicyModel gsonPolicy = JsonUtils.fromJson(response, AdPolicyModel.class);

                    // Only rc 0 counts as success. It stops further fetches by unregistering the
                    // receiver. Any other rc, or an exception, leaves the receiver so the next
                    // connectivity change retries.
                    if (gsonPolicy.getRc() == 0) {
                        this.outer.outer.policyPending = Boolean.valueOf(false);
                        this.outer.outer.unregisterReceiver(this.outer.outer.connectivityReceiver);

                        PolicyTTLModel policyTTL = gsonPolicy.getData().getAdPolicy();
                        if (policyTTL != null) {
                            // The fetch time is stored with the policy before it is cached.
                            policyTTL.setLastTimes(System.currentTimeMillis());
                            AdConfigManager.saveCachedPolicy(policyTTL);
                            AdConfigManager.saveCachedPolicy(policyTTL, MyApplication.instance);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Background sandbox setup. It opens initDone when finished.
     */
    static final class SandboxSetup implements Runnable {
        private MyApplication app;


        SandboxSetup(MyApplication app) {
            this.app = app;
        }
    
        @Override
        public void run() {
            synchronized (MyApplication.class) {
                SandboxInfo sandboxInfo = SandboxManager.getInstance((Context) app).getSandboxInfo();
                int[] userIds = sandboxInfo.getUserIds();

                // 初始化沙盒用户id
                if (userIds != null && userIds.length != 0) {
                    app.sandboxUserId = userIds[0];
                } else {
                    app.sandboxUserId = sandboxInfo.getUserId();
                }

                SandboxHelper.init(app.getApplicationContext());
            }

            // Opened after the lock is released, so waiters resume only after SandboxHelper init has
            // completed.
            app.initDone.open();
        }
    }
}
