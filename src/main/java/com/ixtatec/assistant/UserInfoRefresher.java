/*
 * Job that fetches the current user's info and stores it in AppUserConfig, wrapped together with
 * the token AppUserConfig already holds, then returns the parsed GetUserInfoBean.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.biz.account.beans.GetUserInfoBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoBean;
import com.ixtatec.assistant.sdk.biz.account.beans.UserInfoWrapper;
import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.common.ResultJob;

import org.json.JSONObject;

public class UserInfoRefresher implements ResultJob{

    @Override
    public Object call(Object... params) {
        GetUserInfoBean getUserInfoBean = null;
        try {
            String response = ApiClient.postJson("/boxv2/user/get_user_info", new JSONObject().toString());
            // The response is parsed again for each use. Missing data or user info throws here, so
            // AppUserConfig is not updated and the job returns null.
            if (JsonUtils.fromJson(response, GetUserInfoBean.class) != null) {
                UserInfoBean userInfo = JsonUtils.fromJson(response, GetUserInfoBean.class).getData().getUserInfo();
                UserInfoWrapper userInfoWrapper = new UserInfoWrapper(AppUserConfig.getInstance().getToken(), userInfo);
                AppUserConfig.getInstance().updateUserInfo(userInfoWrapper);
            }
            getUserInfoBean = JsonUtils.fromJson(response,GetUserInfoBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return getUserInfoBean;
    }
}
