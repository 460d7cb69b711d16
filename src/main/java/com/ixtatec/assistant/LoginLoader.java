/*
 * Performs a login request in the background, starting when the loader is built, and yields a
 * parsed LoginAppBean, or null when posting or parsing throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.biz.account.beans.LoginAppBean;

import org.json.JSONObject;

public class LoginLoader extends AsyncTaskLoader {
    private Bundle args;
    private String type;

    public LoginLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
        forceLoad();
    }

    /**
     * Only "wechat" and "qq" are recognised. For either one, the body carries that type and the
     * bundle's authCode (default ""), for example {"type":"qq","authCode":"abc"}. Any other or
     * missing type posts an empty object. The type that was read is also kept in the type field.
     */
    public LoginAppBean requestLogin() {
        LoginAppBean loginApp = null;
        String API_PATH_LOGIN = "/boxv2/user/login";
        try {
            type = args.getString("type", "");
            JSONObject params = new JSONObject();
            if (TextUtils.equals(type, "wechat")) {
                params.put("type", "wechat");
                params.put("authCode", args.getString("authCode", ""));
            } else if (TextUtils.equals(type, "qq")) {
                params.put("type", "qq");
                params.put("authCode", args.getString("authCode", ""));
            }
            String jsonStr = ApiClient.postJson(API_PATH_LOGIN, params.toString());
            loginApp = JsonUtils.fromJson(jsonStr, LoginAppBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginApp;
    }

    @Override
    public Object loadInBackground() {
        return requestLogin();
    }
}
