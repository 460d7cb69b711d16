/*
 * Loads the mining status in the background by posting to the show_mining endpoint and parsing the
 * reply as a MiningInfoBean.
 */
package com.ixtatec.assistant.sdk.biz.mining;

import android.content.Context;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.sdk.biz.base.BaseLoader;
import com.ixtatec.assistant.sdk.biz.mining.bean.MiningInfoBean;

public class MiningInfoLoader extends BaseLoader {
    String url = "/boxv2/task/show_mining";
    public MiningInfoLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return fetchMiningInfo();
    }

    public MiningInfoBean fetchMiningInfo(){
       // Posts with no body, so nothing needs to be set before the load. Callers must handle a
       // null result.
       return JsonUtils.fromJson(ApiClient.postJson(url, null), MiningInfoBean.class);
    }
}
