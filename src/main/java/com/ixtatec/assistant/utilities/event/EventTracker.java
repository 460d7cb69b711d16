package com.ixtatec.assistant.utilities.event;

import android.content.Context;

import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.AppConfig;
import com.ixtatec.assistant.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event log. Each event fills an EventModel whose fields go to Analytics.reportEvent
 * under the event's action; page starts and ends go to Analytics' page timing. Events are dropped
 * until init has run.
 */
public class EventTracker {

    /**
     * Starts Analytics for the channel in AppConfig.defaultChannel.
     */
    public static void init(Context context) {
        Map<String, String> ids = new HashMap<>();
        ids.put("CHANNEL_ID", AppConfig.defaultChannel);
        Analytics.init(context, ids);
    }

    /**
     * Reports one event with every EventModel field, in the model's order.
     */
    public static void track(String action, String code, String page, String param, String fromPage,
                             String fromParam, String cardPositionLocal, String cardPositionServer,
                             String itemPositionLocal, String itemPositionServer,
                             String downloadStartTime, String downloadEndTime, String downloadSize) {
        EventModel model = new EventModel();
        model.setAction(action);
        model.setCode(code);
        model.setPage(page);
        model.setParam(param);
        model.setFromPage(fromPage);
        model.setFromParam(fromParam);
        model.setCardPositionLocal(cardPositionLocal);
        model.setCardPositionServer(cardPositionServer);
        model.setItemPositionLocal(itemPositionLocal);
        model.setItemPositionServer(itemPositionServer);
        model.setDownloadStartTime(downloadStartTime);
        model.setDownloadEndTime(downloadEndTime);
        model.setDownloadSize(downloadSize);
        @SuppressWarnings("unchecked")
        Map<String, String> params = JsonUtils.fromJson(JsonUtils.toJson(model), HashMap.class);
        Analytics.reportEvent(action, params);
    }

    /**
     * Reports a result or page-show event: action with its result code, on a page reached from
     * fromPage.
     */
    public static void trackEvent(String action, String code, String page, String param, String fromPage, String fromParam) {
        track(action, code, page, param, fromPage, fromParam, "", "", "", "", "", "", "");
    }

    public static void onResultEvent(String action, String code, String page, String param, String fromPage, String fromParam) {
        trackEvent(action, code, page, param, fromPage, fromParam);
    }

    public static void trackPageShow(String action, String code, String page, String param, String fromPage, String fromParam) {
        trackEvent(action, code, page, param, fromPage, fromParam);
    }

    public static void logEvent(String action, String code, String page, String param, String fromPage, String fromParam) {
        trackEvent(action, code, page, param, fromPage, fromParam);
    }

    public static void reportEvent(String action, String code, String page, String param, String fromPage, String fromParam) {
        trackEvent(action, code, page, param, fromPage, fromParam);
    }

    /**
     * Reports a click, which has no result code.
     */
    public static void trackClick(String action, String page, String param, String fromPage, String fromParam) {
        trackEvent(action, "", page, param, fromPage, fromParam);
    }

    public static void onClickEvent(String action, String page, String param, String fromPage, String fromParam) {
        trackClick(action, page, param, fromPage, fromParam);
    }

    public static void reportClick(String action, String page, String param, String fromPage, String fromParam) {
        trackClick(action, page, param, fromPage, fromParam);
    }

    /**
     * Reports an action, which has no result code; the last argument is the code when given.
     */
    public static void trackAction(String action, String page, String param, String fromPage, String fromParam, String code) {
        trackEvent(action, code, page, param, fromPage, fromParam);
    }

    /**
     * Starts timing the page; onPageEnd of the same page reports the time spent.
     */
    public static void onPageStart(String page, String param) {
        Analytics.recordPageEnter(page, param);
    }

    public static void onPageEnd(String page, String param) {
        Analytics.recordPageLeave(page, param);
    }

    public static void onPageStart(Context context, String page) {
        onPageStart(page, "");
    }

    public static void onPageEnd(Context context, String page) {
        onPageEnd(page, "");
    }

    public static void onPageResume(String page, String param) {
        onPageStart(page, param);
    }

    public static void onPagePause(String page, String param) {
        onPageEnd(page, param);
    }

    public static void onPageResume(Context context, String page) {
        onPageStart(page, "");
    }

    public static void onPagePause(Context context, String page) {
        onPageEnd(page, "");
    }

    public static void onActivityResume(Context context, String page) {
        onPageStart(page, "");
    }

    public static void onActivityPause(Context context, String page) {
        onPageEnd(page, "");
    }

    public static void trackResume(Context context, String page) {
        onPageStart(page, "");
    }

    public static void trackPause(Context context, String page) {
        onPageEnd(page, "");
    }
}
