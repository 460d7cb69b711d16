package com.ixtatec.assistant.ad.event;

import com.ixtatec.assistant.Analytics;
import com.ixtatec.assistant.JsonUtils;

import java.util.Map;

/**
 * Ad events (impression, click, download and install steps).
 */
public class AdEventTracker {

    /**
     * Fills an AdEventModel with the event, ad placement, bid, the time now and params, and logs
     * it through Analytics under the event's name.
     */
    public static void track(String event, String pid, String bid, Map<String, String> params) {
        AdEventModel model = new AdEventModel();
        model.setEvent(event);
        model.setPid(pid);
        model.setBid(bid);
        model.setReqTime(String.valueOf(System.currentTimeMillis()));
        model.setAdEventMap(params);
        Analytics.logSessionEvent(event, JsonUtils.toJson(model));
    }
}
