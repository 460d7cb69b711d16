/*
 * Job that decides whether to open TaskFinishActivity with task rewards. Rewards come either from
 * a TaskRewardsBean passed in a Bundle or, with no argument, from claiming all rewards on the
 * server. That claim is attempted only when the cached CommonService.rewardsBean says rewards can
 * be received. The activity opens only if the app is in the foreground and the rewards are valid,
 * and the job always returns null.
 */
package com.ixtatec.assistant;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.common.CommonService;
import com.ixtatec.assistant.sdk.biz.common.ResultJob;
import com.ixtatec.assistant.sdk.biz.mine.task.TaskFinishActivity;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskRewardsBean;

import java.util.List;

import org.json.JSONObject;

public class TaskFinishChecker implements ResultJob {

    /**
     * Looks for a running process named like this app's package with foreground importance. A null
     * process list counts as not in the foreground.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) BoxApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = BoxApplication.getInstance().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object call(Object... params) {
        TaskRewardsBean taskRewardsBean = null;
        try {
            if (params  == null || params.length <= 0 || params[0] == null) {
                // CommonService.rewardsBean is filled by UnreceivedTasksQuery when its response
                // code is 0. If the bean is present but has null data, the call throws and is
                // caught.
                if (CommonService.rewardsBean != null && CommonService.rewardsBean.getData().isIsReceive()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("receiveAll", true);
                    String response = ApiClient.postJson("/boxv2/task/receive_reward", jsonObject.toString());
                    taskRewardsBean = JsonUtils.fromJson(response, TaskRewardsBean.class);
                }
            } else {
                Bundle bundle = (Bundle) params[0];
                // The Bundle must carry the bean as a Serializable under params; another type
                // throws ClassCastException, which is caught.
                taskRewardsBean = (TaskRewardsBean) bundle.getSerializable("params");
            }
            // Every condition must hold: response code 0, app in foreground, and non-null data and
            // rewards. Otherwise nothing is shown.
            if (taskRewardsBean != null && taskRewardsBean.getRc() == 0 && isAppInForeground() && taskRewardsBean.getData() != null && taskRewardsBean.getData().getRewards() != null) {
                TaskFinishActivity.start(BoxApplication.getInstance(), null, taskRewardsBean, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
