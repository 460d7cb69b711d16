/*
 * Fetches a page of content items in the background. The constructor records the paging values and
 * the target path, then forces a load whose result is a parsed Content or null on any failure.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.Information.bean.Content;

import org.json.JSONObject;

public class ContentLoader extends AsyncTaskLoader {
    private int page;
    private String lastId;
    private int pageSize;
    private String requestUrl;

    /**
     * The offset argument is the page size and is sent under the key "offset". The request path
     * comes from the caller rather than being fixed here.
     */
    public ContentLoader(Context context, int page, String lastId, int offset, String requestUrl) {
        super(context);
        this.page = page;
        this.lastId = lastId;
        this.pageSize = offset;
        this.requestUrl = requestUrl;

        forceLoad();
    }

    public Content requestContent() {
        Content content = null;
        try {
            JSONObject params = new JSONObject();
            params.put("page", page);
            params.put("offset", pageSize);
            params.put("lastId", lastId);
            // Every request also carries the package name returned by
            // AppUtils.getSelectGamePkgName().
            params.put("gamePkgName", AppUtils.getSelectGamePkgName());
            String jsonStr = ApiClient.postJson(requestUrl, params.toString());
            content = JsonUtils.fromJson(jsonStr, Content.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public Object loadInBackground() {
        return requestContent();
    }
}
