/*
 * Sends a logout request in the background as soon as the loader is constructed. It posts an empty
 * JSON object and yields a parsed CommonResultBean, or null when posting or parsing throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.account.beans.CommonResultBean;

import org.json.JSONObject;

public class LogoutLoader extends AsyncTaskLoader {
    private Bundle args;

    public LogoutLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    public CommonResultBean requestLogout() {
        CommonResultBean resultBean = null;
        String API_PATH_LOGOUT = "/boxv2/user/logout";
        try {
            JSONObject params = new JSONObject();
            String jsonStr = ApiClient.postJson(API_PATH_LOGOUT, params.toString());
            resultBean = JsonUtils.fromJson(jsonStr, CommonResultBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBean;
    }

    @Override
    public Object loadInBackground() {
        return requestLogout();
    }
}
