/*
 * Submits a feedback message and contact text read from a Bundle in the background, and returns
 * the raw response string, or null when the request throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class FeedbackLoader extends AsyncTaskLoader {
    private String apiPath = "/boxv2/common/app_feedback";
    private String message;
    private String contacts;

    /**
     * No load is forced here, so whatever creates this loader must start it. Values missing from
     * args come back null, and JSONObject.put with a null value leaves that key out of the body.
     */
    public FeedbackLoader(Context context, Bundle args) {
        super(context);
        message = args.getString("message");
        contacts = args.getString("contacts");
    }

    public String requestFeedback() {
        String res = null;
        JSONObject params = new JSONObject();
        try {
            params.put("message", message);
            params.put("contacts", contacts);
            res = ApiClient.postJson(apiPath, params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public Object loadInBackground() {
        return requestFeedback();
    }
}
