// Stand-in for the maker's event tracker client (com.melvabex.tracker.ext): an analytics service
// that is not rebuilt. It keeps its settings and writes events to the log instead of sending them.
package com.melvabex.tracker.ext;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Plain stand-in for one tracker client, with the members the app calls.
 */
public class TrackerClientExt {
    private String trackerId;
    private JSONObject userProperties;

    /**
     * Keeps the tracker id; there is no service to register with.
     */
    public void initialize(Context context, String trackerId) {
        this.trackerId = trackerId;
    }

    /**
     * Accepted and ignored: nothing is uploaded.
     */
    public void injectUrl(String url) {
    }

    /**
     * Accepted and ignored: no event database is kept.
     */
    public void injectDbHelper(String dbName) {
    }

    /**
     * Keeps the properties that go with later events.
     */
    public void setUserProperties(JSONObject properties) {
        this.userProperties = properties;
    }

    /**
     * Writes the event, with the tracker id and user properties, to the log.
     */
    public void logEvent(String eventName, JSONObject data) {
        Log.d("TrackerClientExt", trackerId + " " + eventName + " " + data + " " + userProperties);
    }
}
