package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.terrariabox.community.response.ContentDetailResponse;

import org.json.JSONObject;

/**
 * Fetches one article's detail (author, time, views, HTML body), or null when the request or its
 * parsing fails.
 */
public class ContentDetailLoader extends AsyncTaskLoader<ContentDetailResponse> {
    private final int articleId;

    public ContentDetailLoader(Context context, int articleId) {
        super(context);
        this.articleId = articleId;
        forceLoad();
    }

    @Override
    public ContentDetailResponse loadInBackground() {
        try {
            JSONObject params = new JSONObject();
            params.put("articleId", articleId);
            return JsonUtils.fromJson(ApiClient.postJson("/boxv2/content/get_detail", params.toString()),
                    ContentDetailResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
