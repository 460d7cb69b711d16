/*
 * Receives plugin ad messages as started-service intents and routes each one by its ACTION_CODE
 * extra. Codes 2 and 11 forward events or exposure results to ActionReporter and CommonService,
 * codes 4 and 6 rebroadcast the JSON inside the app, and code 5 hands the ad list to the
 * registered callback. Code 3 records ad packages in this class's static sets and map and in
 * CommonService's task tables. Code 9 confirms a package only if an earlier code 3 tracked it, so
 * the two must arrive in that order. All of this state is static, so it outlives any one service
 * instance.
 */
package com.ixtatec.assistant.sdk.biz.mine.task.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixtatec.assistant.ActionReporter;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.biz.common.CommonService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PluginAdService extends Service {

    /**
     * 广告插件包名
     */
    public static Map<String, String> adPluginPkgMap = new HashMap<>();

    /**
     * 确认安装广告成功的包名
     */
    public static Set<String> confirmedPkgs = new HashSet<>();

    /**
     * 广告包名用于判断
     */
    public static Set<String> trackedPkgs = new HashSet<>();

    /**
     * Receives the ad list a plugin sends with code 5; null when no ad page waits for it.
     */
    private static Callback callback;

    /**
     * Replaces any earlier callback. A code 5 intent that arrives while this is null is dropped,
     * not queued.
     */
    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    /**
     * The ad page's hook for the plugin's ad list (JSON).
     */
    public interface Callback {
        void onResult(String json);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients reach this service only through startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips all handling and goes straight to the default return.
        if (intent != null) {
            // A missing ACTION_CODE gives -1, which falls through to the default branch and does
            // nothing.
            int actionCode = intent.getIntExtra("ACTION_CODE", -1);
            String pkgName;
            switch (actionCode) {
                case 2: {
                    String action = intent.getStringExtra("action");
                    HashMap eventModel = (HashMap) intent.getSerializableExtra("EXTRA_MAP");
                    ActionReporter.reportMapEvent(action, eventModel);
                    Logger.log("<ad_event_action %s>", JsonUtils.toJson(eventModel));
                    break;
                }
                case 3:
                    try {
                        // A missing or malformed extraJson throws here and is caught below, so
                        // nothing from this message is recorded, not even the tracked package.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extraJson"));
                        Logger.log("<ad_event_action %s>", jsonObject.toString());
                        String adPkgName = jsonObject.optString("adPkgName");
                        String pluginPkgName = jsonObject.optString("pluginPkgName");
                        int taskType = jsonObject.optInt("taskType", 0);
                        if (taskType == 2) {
                            // uniqueId must be numeric text. For example, "abc" throws
                            // NumberFormatException, which also skips the trackedPkgs step.
                            int taskId = Integer.parseInt(jsonObject.optString("uniqueId"));
                            CommonService.AdTaskInfo adTaskInfo = new CommonService.AdTaskInfo(adPkgName, taskId, pluginPkgName, false);
                            // Keyed by ad package, so a later message for the same package
                            // replaces the earlier task info.
                            CommonService.adTasks.put(adPkgName, adTaskInfo);
                        } else if (taskType == 4) {
                            // Unlike the optString reads, getString throws when uniqueId is
                            // absent, which aborts this message.
                            String prestrainId = jsonObject.getString("uniqueId");
                            String adPluginPkg = jsonObject.optString("adPluginPkgName");
                            if (!TextUtils.isEmpty(prestrainId) && !TextUtils.isEmpty(adPluginPkg)) {
                                adPluginPkgMap.put(prestrainId, adPluginPkg);
                            }
                            // Groups ad packages under their uniqueId. Two messages with uniqueId
                            // "7" and packages a and b leave the set {a, b}; the first one creates
                            // the set.
                            if (prestrainId != null && !TextUtils.isEmpty(adPkgName)) {
                                if (CommonService.groupAdPackages.containsKey(prestrainId)) {
                                    CommonService.groupAdPackages.get(prestrainId).add(adPkgName);
                                } else {
                                    Set<String> pkgSet = new HashSet<>();
                                    pkgSet.add(adPkgName);
                                    CommonService.groupAdPackages.put(prestrainId, pkgSet);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(adPkgName)) {
                            trackedPkgs.add(adPkgName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        // Any parse error is swallowed, and no broadcast is sent.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extraJson"));
                        Intent lintent = new Intent();
                        lintent.setAction("action_ad_notify_status");
                        lintent.putExtra("ad_download_status", jsonObject.toString());
                        // The broadcast is local, so only receivers registered in this app with
                        // LocalBroadcastManager see it.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(lintent);
                    } catch (Exception ignored) {
                    }
                    break;
                // The plugin's ad list, handed to the waiting ad page.
                case 5:
                    if (callback != null) {
                        callback.onResult(intent.getStringExtra("extraJson"));
                    }
                    break;
                // Same rebroadcast as code 4, but under the trial action name.
                case 6:
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extraJson"));
                        Intent lintent = new Intent();
                        lintent.setAction("action_trial_ad_notify_status");
                        lintent.putExtra("ad_download_status", jsonObject.toString());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(lintent);
                    } catch (Exception ignored) {
                    }
                    break;
                case 9:
                    // Reset so that a parse failure leaves null and nothing is confirmed.
                    pkgName = null;
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extraJson"));
                        // A null default, so an absent key yields null instead of an empty string.
                        pkgName = jsonObject.optString("pkgName", null);
                    } catch (Exception e) {

                    }

                    if (!TextUtils.isEmpty(pkgName) && trackedPkgs.contains(pkgName)) {
                        confirmedPkgs.add(pkgName);
                    }
                    break;
                case 11:
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("extraJson"));
                        int taskType = jsonObject.optInt("taskType", 0);
                        // getJSONObject throws if exposureResult is absent. A missing nested
                        // extraJson makes optJSONObject return null, and the exception that
                        // follows is caught below.
                        JSONObject exposureResult = jsonObject.getJSONObject("exposureResult");
                        int taskId = Integer.parseInt(jsonObject.optJSONObject("extraJson").optString("uniqueId"));
                        Bundle bundle = new Bundle();
                        bundle.putInt("taskId", taskId);
                        bundle.putString("exposureResult", exposureResult.toString());
                        // taskType 3 goes out as action 13 and taskType 1 as action 14. Any other
                        // type is parsed but nothing is sent.
                        if (taskType == 3) {
                            CommonService.sendActionWithData(13, bundle);
                        } else if (taskType == 1) {
                            CommonService.sendActionWithData(14, bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
