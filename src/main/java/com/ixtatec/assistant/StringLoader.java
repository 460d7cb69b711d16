package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

/**
 * Posts an empty JSON object to the app's text-strings path and returns the raw reply, or null
 * on any failure.
 */
public class StringLoader extends AsyncTaskLoader<String> {
    private String apiPath = "/terraria_box/get_text_string";

    public StringLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        try {
            return ApiClient.postJson(apiPath, new JSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
