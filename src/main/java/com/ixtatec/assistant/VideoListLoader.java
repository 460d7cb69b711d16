package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.video.bean.VideoListBean;

/**
 * Posts to the video list url in args' "PARAMS_VIDEO_API_KEY" (a tab's first page or a page's
 * nextPageUrl) and gives the page, or null when the request or its parsing fails.
 */
public class VideoListLoader extends AsyncTaskLoader<VideoListBean> {
    private final String url;

    public VideoListLoader(Context context, Bundle args) {
        super(context);
        this.url = args.getString("PARAMS_VIDEO_API_KEY");
        forceLoad();
    }

    @Override
    public VideoListBean loadInBackground() {
        try {
            return JsonUtils.fromJson(ApiClient.postJson(url, null), VideoListBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
