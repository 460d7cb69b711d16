/*
 * Fetches the tab list for the currently selected game on a background thread as soon as the
 * loader is built. It posts the game package name as JSON to the given URL and parses the reply
 * into a ResourceTabEntity, returning null on any failure.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceTabEntity;

import org.json.JSONObject;

public class ResourceTabLoader extends AsyncTaskLoader{

    /**
     * Endpoint path passed to ApiClient.postJson; ResourceFragment passes the material tab path.
     */
    private String url;

    public ResourceTabLoader(Context context, String url) {
        super(context);
        this.url = url;
        forceLoad();
    }

    public ResourceTabEntity loadTab() {
        ResourceTabEntity result;
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("gamePkgName", AppUtils.getSelectGamePkgName());
            String json = ApiClient.postJson(url, paramsObject.toString());
            result = JsonUtils.fromJson(json, ResourceTabEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public Object loadInBackground() {
        return loadTab();
    }
}
