/*
 * Fetches upgrade information in the background. The loader starts its own load when it is
 * constructed, posts an empty JSON object to the upgrade-info path and parses the reply into a
 * CheckVersionBean, which is handed to the loader's callbacks.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.melvabex.sdk.business.upgrade.bean.CheckVersionBean;

import org.json.JSONObject;

public class CheckVersionLoader extends AsyncTaskLoader {
    public CheckVersionLoader(Context context, Bundle args) {
        super(context);
        forceLoad();
    }

    /**
     * Any exception from posting or parsing is caught and logged, so a failed request yields null
     * instead of throwing.
     */
    public CheckVersionBean requestVersionInfo() {
        CheckVersionBean retBean = null;
        String API_PATH_CHECK_VERSION = "/boxv2/common/get_upgrade_info";
        try {
            JSONObject params = new JSONObject();
            String jsonStr = ApiClient.postJson(API_PATH_CHECK_VERSION, params.toString());
            retBean = JsonUtils.fromJson(jsonStr, CheckVersionBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBean;
    }

    @Override
    public Object loadInBackground() {
        return requestVersionInfo();
    }
}
