/*
 * Posts a play event for one video to the play endpoint on a background thread as soon as the
 * loader is built. The reply is not read, and any error is only logged, so the result delivered is
 * always null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class PlayCountLoader extends AsyncTaskLoader {

    /**
     * Must hold the video id as an int under "PARAMS_VIDEO_ID"; Bundle.getInt gives 0 when the key
     * is absent.
     */
    private Bundle args;

    public PlayCountLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    public String playVideo() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("videoId", args.getInt("PARAMS_VIDEO_ID"));
            ApiClient.postJson("/boxv2/video/play", jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Object loadInBackground() {
        return playVideo();
    }
}
