/*
 * Background loader that posts to the receive_mining endpoint and parses the reply into the same
 * MiningInfoBean type used for the mining status.
 */
package com.ixtatec.assistant.sdk.biz.mining;

import android.content.Context;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.sdk.biz.base.BaseLoader;
import com.ixtatec.assistant.sdk.biz.mining.bean.MiningInfoBean;

public class MiningReceiveLoader extends BaseLoader {
    String url = "/boxv2/task/receive_mining";
    public MiningReceiveLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return fetchReceiveResult();
    }

    public MiningInfoBean fetchReceiveResult(){
        // Posts with no body; the callers in MiningView treat a null result as nothing to show.
        return JsonUtils.fromJson(ApiClient.postJson(url, null), MiningInfoBean.class);
    }
}
