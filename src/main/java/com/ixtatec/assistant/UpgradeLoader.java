package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.upgrade.entity.UpgradeInfo;

import org.json.JSONObject;

/**
 * Posts an empty JSON object to the app's upgrade path and parses the reply as UpgradeInfo. It
 * gives null on any failure.
 */
public class UpgradeLoader extends AsyncTaskLoader<UpgradeInfo> {
    private String apiPath = "/boxv2/common/get_upgrade_info";

    public UpgradeLoader(Context context) {
        super(context);
        forceLoad();
    }

    @Override
    public UpgradeInfo loadInBackground() {
        try {
            String json = ApiClient.postJson(apiPath, new JSONObject().toString());
            return JsonUtils.fromJson(json, UpgradeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
