/*
 * Posts a like for one video to the like endpoint on a background thread as soon as the loader is
 * built. The reply is not parsed and errors are only logged, so the result is always null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.video.bean.ThumbUpBean;

import org.json.JSONObject;

public class ThumbUpLoader extends AsyncTaskLoader {

    /**
     * Expects the video id as an int under "videoId"; Bundle.getInt gives 0 when the key is
     * absent.
     */
    private Bundle args;

    public ThumbUpLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    public ThumbUpBean likeVideo() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videoId", args.getInt("videoId"));
            ApiClient.postJson("/boxv2/video/like", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Object loadInBackground() {
        return likeVideo();
    }
}
