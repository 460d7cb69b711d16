/*
 * Fetches the current user's info in the background as soon as the loader is built. It posts an
 * empty JSON object and returns a parsed GetUserInfoBean; any exception while posting or parsing
 * is logged and makes the result null.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.account.beans.GetUserInfoBean;

import org.json.JSONObject;

public class UserInfoLoader extends AsyncTaskLoader {
    public UserInfoLoader(Context context, Bundle args) {
        super(context);
        forceLoad();
    }

    public GetUserInfoBean requestUserInfo() {
        GetUserInfoBean getUserInfo = null;
        String API_PATH_GET_USER_INFO = "/boxv2/user/get_user_info";
        try {
            JSONObject params = new JSONObject();
            String jsonStr = ApiClient.postJson(API_PATH_GET_USER_INFO, params.toString());
            getUserInfo = JsonUtils.fromJson(jsonStr, GetUserInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getUserInfo;
    }

    @Override
    public Object loadInBackground() {
        return requestUserInfo();
    }
}
