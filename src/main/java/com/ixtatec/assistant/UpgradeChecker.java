/*
 * Job that fetches upgrade info and caches it in CommonService.latestVersion on response code 0.
 * It opens SelfUpgradeActivity while CommonService.enabled is set and the offered version code is
 * above 138, then returns the parsed bean.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.account.SelfUpgradeActivity;
import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.common.ResultJob;
import com.melvabex.sdk.business.upgrade.bean.CheckVersionBean;

import org.json.JSONObject;

public class UpgradeChecker implements ResultJob{

    @Override
    public Object call(Object... params) {
        CheckVersionBean versionBean = null;
        try {
            String response = ApiClient.postJson("/boxv2/common/get_upgrade_info", new JSONObject().toString());
            versionBean = JsonUtils.fromJson(response,CheckVersionBean.class);
            if (versionBean.getRc() == 0){
                CommonService.latestVersion = versionBean;
                // Clearing enabled after starting the activity stops later checks from opening it
                // again until the flag is set elsewhere.
                if (CommonService.enabled && versionBean.getData().getUpgradeInfo().getVerCode() > 138) {
                    SelfUpgradeActivity.start(BoxApplication.getInstance(), versionBean.getData().getUpgradeInfo());
                    CommonService.enabled = false;
                }
            }
            versionBean = JsonUtils.fromJson(response,CheckVersionBean.class);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure, such as a null bean or missing upgrade info, makes the job return null.
            versionBean = null;
        }
        return versionBean;
    }
}
