package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.terrariabox.startmotor.bean.ConfigBean;

import org.json.JSONObject;

/**
 * Posts an empty JSON object to the app's config path and parses the reply as ConfigBean
 * (contact email, share and page links, tips). It gives null on any failure.
 */
public class ConfigLoader extends AsyncTaskLoader<ConfigBean> {
    private String apiPath = "/boxv2/common/get_config";

    public ConfigLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public ConfigBean loadInBackground() {
        try {
            String json = ApiClient.postJson(apiPath, new JSONObject().toString());
            return JsonUtils.fromJson(json, ConfigBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
