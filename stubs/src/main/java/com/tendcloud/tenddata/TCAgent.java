// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TCAgent): an analytics
// service that is not rebuilt. It sends nothing; events are only written to the log.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Plain stand-in for TalkingData's static agent, with the members the app calls.
 */
public class TCAgent {

    /**
     * Accepts the app id and channel; there is no service to register with.
     */
    public static void init(Context context, String appId, String channel) {
    }

    /**
     * Accepted and ignored: no crash reports are sent.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    /**
     * Writes the event to the log instead of sending it.
     */
    public static void onEvent(Context context, String eventId, String label, Map<String, ?> params) {
        Log.d("TCAgent", eventId + " " + params);
    }
}
