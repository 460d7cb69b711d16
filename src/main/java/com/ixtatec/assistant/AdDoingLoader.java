/*
 * Loader that posts to the ad-doing endpoint on a background thread and delivers the parsed
 * AdDoingBean, or null when the request or parsing throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.AdDoingBean;

public class AdDoingLoader extends AsyncTaskLoader{


    private String apiPath = "/boxv2/task/ad_doing";

    public AdDoingLoader(Context context){
        super(context);
        // Forcing the load in the constructor makes each new instance start its request at once.
        forceLoad();
    }

    public AdDoingBean loadAdDoing(){
        AdDoingBean adDoingBean = null;
        try {
            // A null body is sent, not an empty JSON object.
            String response = ApiClient.postJson(apiPath,null);
            adDoingBean = JsonUtils.fromJson(response,AdDoingBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return adDoingBean;
    }

    @Override
    public Object loadInBackground() {
        return loadAdDoing();
    }
}
