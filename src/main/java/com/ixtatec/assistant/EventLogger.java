/*
 * Debug-logs each event and forwards it to a single optional listener; with no listener set, calls
 * do nothing.
 */
package com.ixtatec.assistant;

import android.util.Log;

import java.util.Map;

public class EventLogger {

    private static EventListener listener;

    public static void logEvent(String event, Map<String, String> params) {
        if (listener != null) {
            // params must be non-null here, since its toString is concatenated.
            Log.d("log_event", event + params.toString());
            listener.onEvent(event, params);
        }
    }
}
