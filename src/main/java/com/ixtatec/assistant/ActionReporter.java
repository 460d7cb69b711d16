/*
 * Turns UI, download, request and plugin events into flat string maps and hands them to Analytics,
 * choosing one of three sinks per method. Methods that call Analytics.reportEvent go to the
 * primary tracker and TCAgent and are dropped until Analytics.init has run. Methods that call
 * logActionEvent or logSessionEvent go to the secondary tracker, nest their data under "data" and
 * add the event name as "action". No state is kept here; each call builds a fresh HashMap, which
 * the sink may extend with its own keys.
 */
package com.ixtatec.assistant;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class ActionReporter {
    /**
     * Sends under the fixed name "action_download", with the caller's event as the action type;
     * the payload is identical to the one reportGameDownload builds.
     */
    public static void reportGameDownloadAction(String event, String taskTag) {
        Map<String, String> params = new HashMap<>();
        params.put("param_task_object_type", "game");
        params.put("param_task_action_type", event);
        params.put("param_task_tag", taskTag);
        Analytics.reportEvent("action_download", params);
    }

    /**
     * Goes through logActionEvent, so the event name becomes the tracker event and is also stored
     * as "action" inside the map.
     */
    public static void reportPageEvent(String event, String page, String param) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        params.put("param", param);
        Analytics.logActionEvent(event, params);
    }

    /**
     * data is passed as raw JSON object text; Analytics parses it and silently drops the event if
     * it does not parse.
     */
    public static void reportEvent(String eventName, String data) {
        Analytics.logSessionEvent(eventName, data);
    }

    public static void reportPageResume(@NonNull String page) {
        Map<String, String> params = new HashMap<>();
        params.put("param_current_page", page);
        Analytics.reportEvent("action_page_show_resume", params);
    }

    public static void reportDataRequest(@NonNull String page, String tag, String requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("param_current_page", page);
        params.put("param_task_tag", tag);
        params.put("param_page_request_id", requestId);
        Analytics.reportEvent("action_request_data", params);
    }

    public static void reportRequestResultWithId(@NonNull String page, boolean result, String requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("param_current_page", page);
        // String.valueOf gives "true" or "false" for the result flag.
        params.put("param_page_request_result", String.valueOf(result));
        params.put("param_page_request_id", requestId);
        Analytics.reportEvent("action_request_result", params);
    }

    /**
     * Same event as reportRequestResultWithId but without the request id key, so this result
     * cannot be matched to a reportDataRequest call.
     */
    public static void reportRequestResult(@NonNull String page, boolean result) {
        Map<String, String> params = new HashMap<>();
        params.put("param_current_page", page);
        params.put("param_page_request_result", String.valueOf(result));
        Analytics.reportEvent("action_request_result", params);
    }

    public static void reportPluginInstall(String event, String pkgName, boolean successInstall, boolean successReceived) {
        Map<String, String> params = new HashMap<>();
        params.put("pkgName", pkgName);
        // Both outcomes are sent as the words "success" or "fail" rather than as booleans.
        params.put("installInSystem", successInstall ? "success" : "fail");
        params.put("pluginReceivedStatus", successReceived ? "success" : "fail");
        Analytics.logActionEvent(event, params);
    }

    public static void reportStartGame(String event, String gameTag) {
        Map<String, String> params = new HashMap<>();
        params.put("param_task_object_type", "game");
        params.put("param_task_action_type", event);
        params.put("param_task_tag", gameTag);
        Analytics.reportEvent("action_start_game", params);
    }

    public static void reportAdPageLoad(@NonNull int adPageId, @NonNull String page) {
        Map<String, String> params = new HashMap<>();
        // Concatenation renders the id in decimal, e.g. 7 becomes "7".
        params.put("param_ad_page_id", adPageId + "");
        params.put("param_current_page", page);
        Analytics.reportEvent("action_before_ad_load_biz", params);
    }

    public static void reportGameDownload(String event, String taskTag) {
        Map<String, String> params = new HashMap<>();
        params.put("param_task_object_type", "game");
        params.put("param_task_action_type", event);
        params.put("param_task_tag", taskTag);
        Analytics.reportEvent("action_download", params);
    }

    /**
     * The map is forwarded as is; logActionEvent adds "action" to this same map object.
     */
    public static void reportMapEvent(String str, HashMap map) {
        Analytics.logActionEvent(str, map);
    }
}
