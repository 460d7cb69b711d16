package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.terrariabox.modResource.entity.ResourceEntity;

import org.json.JSONObject;

/**
 * Posts the selected game's package name to a resource list URL (a tab's clickUrl or a page's
 * next_page_url) and parses the reply as one page of resources.
 */
public class ResourceListLoader extends AsyncTaskLoader<ResourceEntity> {

    private String url;

    public ResourceListLoader(Context context, String url) {
        super(context);
        this.url = url;
        forceLoad();
    }

    /**
     * The page, or null when the request or the parsing fails.
     */
    public ResourceEntity loadList() {
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("gamePkgName", AppUtils.getSelectGamePkgName());
            return JsonUtils.fromJson(ApiClient.postJson(url, paramsObject.toString()), ResourceEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ResourceEntity loadInBackground() {
        return loadList();
    }
}
