/*
 * Wraps two tracker clients and TCAgent behind static methods and keeps page and game timing state
 * in two shared maps. init configures the primary tracker and TCAgent and must run first, because
 * reportEvent drops every event until it has. initSecondaryTracker configures the secondary
 * tracker, which logActionEvent and logSessionEvent feed with {"data": {..., "action": name},
 * "callerInfo", "deviceInfo", "token"} built from AppConfig. recordPageEnter and recordGameStart
 * stamp a start time, and recordPageLeave and recordGameEnd read it back, add an end time and
 * report through reportEvent. Only one page and one game are tracked at a time; a new enter or
 * start overwrites the previous one.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;
import com.melvabex.tracker.ext.TrackerClientExt;
import com.melvabex.tracker.ext.TrackerExt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {
    /**
     * Holds the last entered page under targetPage, targetParam and startTime, the time being
     * epoch milliseconds as text; recordPageLeave reads it but never clears it.
     */
    public static Map<String, String> pageInfo = new HashMap<>();
    /**
     * Holds the last started game under packageName, activityComponentName and startTime;
     * recordGameEnd adds more keys and then reports this very map.
     */
    public static Map<String, String> activityInfo = new HashMap<>();
    private static TrackerClientExt primaryTracker;
    private static TrackerClientExt secondaryTracker;
    /**
     * Set only by init; it gates reportEvent but not the secondary-tracker methods.
     */
    private static boolean initialized = false;
    private static Context appContext;

    /**
     * Stays "default" when init gets a null map; a map without CHANNEL_ID sets it to null.
     */
    public static String channelId = "default";

    static {
        // Both clients are created at class load, so the fields are never null; their initialize
        // calls come later from init and initSecondaryTracker.
        primaryTracker = TrackerExt.newTrackerClientExt();
        secondaryTracker = TrackerExt.newTrackerClientExt();
    }

    public static void initSecondaryTracker(Context context, String trackerId, String channel, String urlExt) {
        secondaryTracker.initialize(context, trackerId);
        secondaryTracker.injectUrl(urlExt);
        secondaryTracker.injectDbHelper("com.melvabex.tracker.addb");

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("[yyhd]channel", channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        secondaryTracker.setUserProperties(jsonObject);
    }

    public static void init(Context context, Map<String, String> idMap) {
        String trackerId = "";
        String talkingDataId = "";

        // With a null map both ids stay empty strings and channelId keeps its current value.
        if (idMap != null) {
            trackerId = idMap.get("TRACKER_ID");
            talkingDataId = idMap.get("TALKINGDATA_ID");
            channelId = idMap.get("CHANNEL_ID");
        }
        primaryTracker.initialize(context, trackerId);

        primaryTracker.injectUrl("http://events.tracker.example/events");
        primaryTracker.injectDbHelper("com.melvabex.tracker.db");
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("[yyhd]channel", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        primaryTracker.setUserProperties(jsonObject);
        // TCAgent gets the same channel as the tracker's channel user property.
        TCAgent.init(context, talkingDataId, channelId);
        TCAgent.setReportUncaughtExceptions(true);
        appContext = context;
        // Set last, after both SDKs are configured, so reportEvent starts sending only once the
        // rest of init has run.
        initialized = true;
    }

    /**
     * Nests the map under a single "data" key, e.g. {a=1} becomes {"data":{"a":"1"}}; a null or
     * empty map gives {"data":{}}, and entries that fail to convert are skipped silently.
     */
    private static JSONObject toDataJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                } catch (JSONException e) {
                }
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("data", jsonObject);
        } catch (JSONException e) {
        }

        return json;
    }

    /**
     * The caller's map is changed: "action" is added to it before conversion, so a map reused for
     * a later call still carries that key.
     */
    public static void logActionEvent(String eventName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap();
        }
        params.put("action", eventName);
        JSONObject json = toDataJson(params);
        try {
            if (AppConfig.callerInfo != null) {
                json.put("callerInfo", AppConfig.callerInfo);
            }
            if (AppConfig.deviceInfo != null) {
                json.put("deviceInfo", AppConfig.deviceInfo);
            }

        } catch (Exception e) {
        }
        // Put in its own try so that a failure while adding the info objects above cannot stop the
        // token from being added.
        try {
            json.put("token", AppConfig.token);
        } catch (Exception e) {
        }

        secondaryTracker.logEvent(eventName, json);
    }

    /**
     * A non-empty dataStr must parse as a JSON object; its fields are kept and "action" is added
     * beside them, so "{\"k\":1}" with name "e" yields data {"k":1,"action":"e"}. Any exception, a
     * parse failure included, drops the event without a trace.
     */
    public static void logSessionEvent(String eventName, String dataStr) {
        try {
            JSONObject json = new JSONObject();

            JSONObject data = new JSONObject();
            if (!TextUtils.isEmpty(dataStr)) {
                data = new JSONObject(dataStr);
            }
            data.put("action", eventName);

            json.put("data", data);

            if (AppConfig.callerInfo != null) {
                json.put("callerInfo", AppConfig.callerInfo);
            }
            if (AppConfig.deviceInfo != null) {
                json.put("deviceInfo", AppConfig.deviceInfo);
            }
            json.put("token", AppConfig.token);
            secondaryTracker.logEvent(eventName, json);
        } catch (Exception e) {
        }
    }

    /**
     * Same conversion as toDataJson but without the "data" wrapper, so reportEvent's payload
     * reaches the primary tracker flat.
     */
    private static JSONObject toJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    jsonObject.put(entry.getKey().toString(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * 记录页面进入时的页面、参数和时间
     */
    public static void recordPageEnter(String targetPage, String targetParam) {
        pageInfo.put("targetPage", targetPage);
        pageInfo.put("targetParam", targetParam);
        long startTime = System.currentTimeMillis();
        pageInfo.put("startTime", startTime + "");
    }

    /**
     * Does nothing until init has run. Like logActionEvent, it changes the caller's map, here by
     * adding CHANNEL_ID from AppConfig.
     */
    public static void reportEvent(String eventName, Map<String, String> params) {
        if (!initialized) {
            return;
        }

        if (params == null) params = new HashMap<>();
        params.put("CHANNEL_ID", AppConfig.defaultChannel);
        JSONObject json = toJson(params);

        // The channel user property is set again before every event, so a channelId changed after
        // init still reaches the tracker.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("[yyhd]channel", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        primaryTracker.setUserProperties(jsonObject);
        primaryTracker.logEvent(eventName, json);

        // TCAgent receives the same map, including the added CHANNEL_ID.
        TCAgent.onEvent(appContext, eventName, null, params);
    }

    /**
     * 获取对应的app及activity信息上报消息
     */
    public static void recordPageLeave(String targetPage, String targetParam) {
        String initPage = pageInfo.get("targetPage");//初始化某个页面标识
        String initParam = pageInfo.get("targetParam");//初始化该页面传入的某个参数标识 --可能为null
        String startTime = pageInfo.get("startTime");
        // Reports only when the page being left is the last one entered; a leave for any other
        // page, or with no enter recorded, is ignored.
        if (targetPage == null) return;
        if (initPage == null || !initPage.equals(targetPage)) {
            return;
        }
        // Because pageInfo is not cleared, a second leave for the same page reports again with the
        // original start time.
        long endTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        try {
            params.put("targetPage", targetPage);
            params.put("targetParam", targetParam);
            params.put("localStartTime", startTime);
            params.put("endTime", endTime + "");
        } catch (Exception e) {

        }
        reportEvent("action_box_app_activity_time_event", params);
    }

    public static void recordGameStart(String packageName, String componentName) {
        activityInfo.put("packageName", packageName);
        activityInfo.put("activityComponentName", componentName);
        long startTime = System.currentTimeMillis();
        activityInfo.put("startTime", startTime + "");
    }

    /**
     * Needs a recorded start for the same package; otherwise nothing is reported.
     */
    public static void recordGameEnd(String packageName, String componentName) {
        String initPackage = activityInfo.get("packageName");
        String initComponent = activityInfo.get("activityComponentName");
        if (initPackage == null) return;
        try {
            if (!initPackage.equals(packageName)) return;
            if (initComponent != null && initComponent.equals(componentName)) {
            }
            long endTime = System.currentTimeMillis();
            // endTime and gameRecordPointType stay in activityInfo after reporting, and
            // recordGameStart does not remove them.
            activityInfo.put("endTime", endTime + "");
            activityInfo.put("gameRecordPointType", "gameAppPageTime");
            reportEvent("action_mod_game_time", activityInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error time is taken at report time in epoch milliseconds; as with every reportEvent
     * caller, nothing is sent before init.
     */
    public static void reportGameError(String packageName, String log) {
        Map<String, String> errorData = new HashMap<>();
        try {
            errorData.put("packageName", packageName);
            errorData.put("errorTime", System.currentTimeMillis() + "");
            errorData.put("errorMsg", log);
            errorData.put("gameRecordPointType", "gameAppError");
            reportEvent("action_mod_game_error", errorData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
