package com.ixtatec.assistant;

import android.content.Context;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.base.BaseLoader;
import com.ixtatec.assistant.sdk.biz.basemainstart.bean.NotifyFunctionAdBean;
import com.ixtatec.assistant.sdk.biz.mine.task.PluginAdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a completed ad task for a group to mod_ad_complete.
 */
public class AdCompleteLoader extends BaseLoader {
    private String infoPath = "/boxv2/launch/mod_ad_complete";
    private JSONObject requestParams;
    private String groupId;

    public AdCompleteLoader(Context context, String groupId, String adPluginPkgName) {
        super(context);
        requestParams = new JSONObject();

        try {
            this.groupId = groupId;
            requestParams.put("groupId", groupId);
            requestParams.put("adPluginPkgName", adPluginPkgName);
        } catch (JSONException e) {
        }
    }

    public NotifyFunctionAdBean requestAdComplete() {
        NotifyFunctionAdBean bean = null;

        // Any exception from the request or parsing broadcasts state 2 with a failure message for
        // this group and returns null. A null parse result without an exception broadcasts
        // nothing.
        try {
            String s = ApiClient.postJson(this.infoPath, requestParams.toString());
            bean = JsonUtils.fromJson(s, NotifyFunctionAdBean.class);
        } catch (Exception e) {
            e.printStackTrace();

            PluginAdManager.broadcastTaskState(BoxApplication.getInstance(), groupId,
                    2, "服务异常，任务失败，您可退出重试");
        }

        return bean;
    }

    @Override
    public Object loadInBackground() {
        return requestAdComplete();
    }
}
