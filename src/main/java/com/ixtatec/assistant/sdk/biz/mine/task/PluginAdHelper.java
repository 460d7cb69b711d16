package com.ixtatec.assistant.sdk.biz.mine.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.sdk.sandbox.PluginManager2;

/**
 * Talks to an ad plugin from its ad page, by broadcasts that carry the plugin's package name
 * (the plugin answers through PluginAdService).
 */
public class PluginAdHelper {
    /**
     * Asks the plugin for its ad list; it answers with PluginAdService code 5.
     */
    public static final String ACTION_LOAD_ADS = "action_ad_load_list";
    /**
     * Tells the plugin which of its ads was tapped (extra position), so that it downloads it.
     */
    public static final String ACTION_AD_CLICK = "action_ad_item_click";
    /**
     * Tells the plugin the state of its ad page (extra status, 3 when the page is closed).
     */
    public static final String ACTION_PAGE_STATUS = "action_ad_page_status";

    /**
     * Whether the plugin is installed in the app's sandbox; when it is, it is asked for its ads.
     */
    public static boolean checkPluginInstalled(Context context, PluginManager2 pluginManager, String pkgName) {
        if (TextUtils.isEmpty(pkgName) || !ApkUtils.isGameDownloaded(pkgName)) {
            return false;
        }
        send(context, ACTION_LOAD_ADS, pkgName, null, 0);
        return true;
    }

    /**
     * The user tapped the ad at position on the plugin's page.
     */
    public static void onAdItemClick(Activity activity, String pkgName, int position) {
        send(activity, ACTION_AD_CLICK, pkgName, "position", position);
    }

    /**
     * Reports the state of the plugin's ad page to the plugin.
     */
    public static void updateStatus(Context context, String pkgName, int status) {
        send(context, ACTION_PAGE_STATUS, pkgName, "status", status);
    }

    private static void send(Context context, String action, String pkgName, String key, int value) {
        Intent intent = new Intent(action);
        intent.putExtra("pkgName", pkgName);
        if (key != null) {
            intent.putExtra(key, value);
        }
        context.sendBroadcast(intent);
    }
}
