package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;

/**
 * Fetches the game versions that can be downloaded; the result is the parsed DownloadInfo, or
 * null when the request or the parse fails.
 */
public class DownloadInfoLoader extends AsyncTaskLoader {

    public DownloadInfoLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        try {
            String json = ApiClient.postJson("/boxv2/game/get_download_list", "{}");
            return JsonUtils.fromJson(json, DownloadInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
