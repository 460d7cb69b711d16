/*
 * Job that asks the server for unreceived tasks and caches the response as
 * CommonService.rewardsBean when its code is 0, for TaskFinishChecker to read. It returns the same
 * response parsed a second time as a QueryTaskStatusBean.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.common.ResultJob;
import com.ixtatec.assistant.sdk.biz.mine.ad.beans.CheckRewardsBean;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.QueryTaskStatusBean;

import org.json.JSONObject;

public class UnreceivedTasksQuery implements ResultJob{

    @Override
    public Object call(Object... params) {
        QueryTaskStatusBean statusBean = null;
        try {
            String response = ApiClient.postJson("/boxv2/task/get_unreceived_tasks", new JSONObject().toString());
            CheckRewardsBean rewardsBean = JsonUtils.fromJson(response, CheckRewardsBean.class);
            // A non-zero code keeps the previously cached bean. A null parse throws here, and the
            // job then returns null.
            if (rewardsBean.getRc() == 0){
                CommonService.rewardsBean = rewardsBean;
            }
            statusBean = JsonUtils.fromJson(response, QueryTaskStatusBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return statusBean;
       }
   }
