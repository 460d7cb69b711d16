package com.ixtatec.assistant.video.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video a player screen was opened for, read from its JSON form (videoId, videoTitle).
 */
public class VideoEntity {
    private final String videoId;
    private final String videoTitle;

    public VideoEntity(JSONObject json) throws JSONException {
        videoId = json.getString("videoId");
        videoTitle = json.optString("videoTitle");
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }
}
