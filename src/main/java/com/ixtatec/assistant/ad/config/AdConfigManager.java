package com.ixtatec.assistant.ad.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.ad.common.AdNativeItem;
import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.utilities.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the ad policy from the server (kept in preferences until its TTL runs out), answers the
 * policy of each ad slot by pid, and hands downloads, events and loaded ads to the app's
 * listeners.
 */
public class AdConfigManager {
    private static final String PREFS_NAME = "ad_config";
    private static final String KEY_POLICY = "policy";

    /** The application, set by init. */
    public static Context appContext;
    /** True while a policy with at least one slot is in force. */
    public static boolean adEnabled;

    private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, PolicyModel> policies = new HashMap<>();

    /**
     * What the app does with the ads' requests: start a download, record an event, keep loaded
     * ads.
     */
    public interface ConfigListener {
        void onDownloadRequested(String url, String packageName, String bid, String pid, AdNativeItem adItem);

        void onTrack(String eventName, String location, String bid, Map<String, String> params);

        void onAdsLoaded(List<IAd> ads);
    }

    /**
     * Keeps the application and counts this start of the app, which the slots' start-count rule
     * reads.
     */
    public static void init(Application application) {
        appContext = application;
        PrefsUtil.countLaunch();
    }

    public static void registerListener(ConfigListener listener) {
        listeners.add(listener);
    }

    /**
     * The stored policy, or null when none is stored or it is older than its TTL (seconds since
     * lastTimes).
     */
    public static PolicyTTLModel loadCachedPolicy(Context context) {
        String json = prefs(context).getString(KEY_POLICY, null);
        PolicyTTLModel model = JsonUtils.fromJson(json, PolicyTTLModel.class);
        if (model == null || System.currentTimeMillis() - model.getLastTimes() > model.getPolicyTTL() * 1000L) {
            return null;
        }
        return model;
    }

    /**
     * Puts the policy in force: its slots answer getPolicyModel from now on.
     */
    public static synchronized void saveCachedPolicy(PolicyTTLModel model) {
        policies.clear();
        if (model != null && model.getPolicy() != null) {
            for (PolicyModel policy : model.getPolicy()) {
                policies.put(policy.getPid(), policy);
            }
        }
        adEnabled = !policies.isEmpty();
    }

    /**
     * Stores the policy for the next starts.
     */
    public static void saveCachedPolicy(PolicyTTLModel model, Context context) {
        prefs(context).edit().putString(KEY_POLICY, JsonUtils.toJson(model)).apply();
    }

    /**
     * The policy of slot pid, null when the policy in force has none.
     */
    public static synchronized PolicyModel getPolicyModel(String pid) {
        return policies.get(pid);
    }

    /**
     * Hands an ad event to the listeners.
     */
    public static void logEvent(String event, String pid, String bid, Map<String, String> params) {
        for (ConfigListener listener : listeners) {
            listener.onTrack(event, pid, bid, params);
        }
    }

    /**
     * Hands an ad's download to the listeners.
     */
    public static void requestDownload(String url, String packageName, String bid, String pid, AdNativeItem item) {
        for (ConfigListener listener : listeners) {
            listener.onDownloadRequested(url, packageName, bid, pid, item);
        }
    }

    /**
     * Hands newly loaded ads to the listeners.
     */
    public static void notifyAdsLoaded(List<IAd> ads) {
        for (ConfigListener listener : listeners) {
            listener.onAdsLoaded(ads);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
