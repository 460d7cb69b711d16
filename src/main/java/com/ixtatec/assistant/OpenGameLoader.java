/*
 * Loader that tells the server a trial game was opened, sending the gameId, md5 and MANIFEST_MF
 * strings from its Bundle.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

public class OpenGameLoader extends AsyncTaskLoader {


    private final String url = "/boxv2/trial_task/open_game";

    private Bundle params;

    public OpenGameLoader(Context context, Bundle args) {
        super(context);
        this.params = args;
        forceLoad();
    }

    /**
     * The response is not read, and this method returns null in every case, so callbacks get null
     * whether or not the post succeeded.
     */
    public String openGame() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Keys missing from the Bundle yield null, and JSONObject.put removes the mapping for
            // a null value, so such fields are simply left out.
            jsonObject.put("gameId",params.getString("gameId"));
            jsonObject.put("md5",params.getString("md5"));
            jsonObject.put("MANIFEST_MF",params.getString("MANIFEST_MF"));
            ApiClient.postJson("/boxv2/trial_task/open_game", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return openGame();
    }
}
