/*
 * Loader that claims task rewards by posting taskTypeId, an optional taskId and receiveAll from
 * its Bundle. It delivers the parsed TaskRewardsBean, or null when anything throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskRewardsBean;

import org.json.JSONObject;

public class TaskRewardLoader extends AsyncTaskLoader{

    private Bundle params;

    public TaskRewardLoader(Context context, Bundle args) {
        super(context);
        this.params = args;
        forceLoad();
    }

    public TaskRewardsBean receiveReward(){
        TaskRewardsBean taskRewardsBean = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Missing int and boolean keys read as 0 and false, so they are still sent.
            jsonObject.put("taskTypeId", params.getInt("taskTypeId"));
            // taskId is sent only when the Bundle holds a non-empty string; a claim by type alone
            // omits it.
            if (!TextUtils.isEmpty(params.getString("taskId")))
                jsonObject.put("taskId", params.getString("taskId"));
            jsonObject.put("receiveAll", params.getBoolean("receiveAll"));
            String response = ApiClient.postJson("/boxv2/task/receive_reward", jsonObject.toString());
            taskRewardsBean = JsonUtils.fromJson(response,TaskRewardsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskRewardsBean;
    }

    @Override
    public Object loadInBackground() {
        return receiveReward();
    }
}
