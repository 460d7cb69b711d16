/*
 * Loader that requests the trial game list and delivers the parsed GameListInfoBean, or null when
 * the request or parsing throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.GameListInfoBean;

public class GameListLoader extends AsyncTaskLoader{

    public GameListLoader(Context context) {
        super(context);
        // The background request starts as soon as the loader is constructed.
        forceLoad();
    }

    public GameListInfoBean loadGameList() {
        GameListInfoBean gameListInfoBean = null;
        try {
            // A null body is posted; the endpoint takes no parameters from the caller.
            String response = ApiClient.postJson("/boxv2/trial_task/get_game_list", null);
            gameListInfoBean = JsonUtils.fromJson(response, GameListInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gameListInfoBean;
    }

    @Override
    public Object loadInBackground() {
        return loadGameList();
    }
}
