/*
 * Job that reports a finished task and its exposure result to the server, shows the server's
 * message as a toast when asked, and broadcasts the outcome through PluginAdManager. The task id
 * is kept in a field so the catch block can still broadcast a failure for it. If the failure
 * happens before the id is read, that broadcast uses the field's earlier value, which is 0 on
 * first use.
 */
package com.ixtatec.assistant;

import android.os.Bundle;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.common.Job;
import com.ixtatec.assistant.sdk.biz.mine.task.PluginAdManager;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.NotifyResultBean;
import com.ixtatec.assistant.widgets.ToastUtils;

import org.json.JSONObject;

public class HaidaowangTaskNotifier implements Job{

    private final String url = "/boxv2/task/haidaowang_done";

    private String taskIdKey = "taskId";

    private int taskId;

    @Override
    public void run(Object... params) {
        try {
            // params[0] must be a Bundle holding an int taskId and a string exposureResult that
            // parses as a JSON object. Anything else ends in the catch block with state 2.
            Bundle bundle = (Bundle) params[0];
            taskId = bundle.getInt(taskIdKey);
            JSONObject exposureResult = new JSONObject(bundle.getString("exposureResult"));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(taskIdKey, taskId);
            jsonObject.put("exposureResult", exposureResult);
            final String response = ApiClient.postJson("/boxv2/task/haidaowang_done", jsonObject.toString());

            NotifyResultBean notifyResultBean = JsonUtils.fromJson(response, NotifyResultBean.class);
            // A missing response body or data section ends the job without any broadcast.
            if (notifyResultBean == null || notifyResultBean.getData() == null){
                return;
            }
            NotifyResultBean.DataBean dataBean = notifyResultBean.getData();
            // The state broadcast sits inside this check, so a response without showMsg also
            // produces no broadcast.
            if (dataBean.getShowMsg() != null) {
                NotifyResultBean.DataBean.ShowMsgBean showMsg = dataBean.getShowMsg();
                if (showMsg.isIsShow()) {
                    ToastUtils.show(showMsg.getMsg());
                }
                // 0: done, 1: rc 15007, 2: failed
                PluginAdManager.broadcastTaskState(BoxApplication.getInstance(), taskId + "", notifyResultBean.getRc() == 0 ? 0 : notifyResultBean.getRc() == 15007 ? 1 : 2, showMsg.getMsg());
            }
        }catch (Exception e){
            e.printStackTrace();
            // State 2 with a fixed message tells listeners the task failed on this device's side
            // of the exchange.
            PluginAdManager.broadcastTaskState(BoxApplication.getInstance(), taskId + "", 2, "服务异常，任务失败，您可退出重试");
        }

    }
}
