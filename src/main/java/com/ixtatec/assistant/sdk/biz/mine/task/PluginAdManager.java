package com.ixtatec.assistant.sdk.biz.mine.task;

import android.content.Context;
import android.content.Intent;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean.DataBean.TaskListBean;
import com.ixtatec.assistant.sdk.biz.mine.task.service.PluginAdService;

/**
 * Starts ad tasks, which ad plugins carry out, and tells the plugins how their tasks ended.
 */
public class PluginAdManager {
    /**
     * Broadcast to the ad plugins with a task's end: extras taskId, state and msg.
     */
    public static final String ACTION_TASK_STATE = "action_ad_task_state";

    /**
     * Sends a task's end to the ad plugins: state 0 done, 1 done before, 2 failed. A done task also
     * lets its ad page close.
     */
    public static void broadcastTaskState(Context context, String taskId, int state, String msg) {
        if (state == 0) {
            AdTaskManager.setTaskCompleted(true);
        }
        Intent intent = new Intent(ACTION_TASK_STATE);
        intent.putExtra("taskId", taskId);
        intent.putExtra("state", state);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    /**
     * Opens the ad page of a task for the ad plugin registered under targetId. adType is the
     * plugin's task type (2 install ads, 3 and 1 exposure tasks). False when there is no subtask
     * to do.
     */
    public static boolean launchAdTask(TaskListBean task, int adType, String targetId, int mode) {
        if (targetId == null) {
            return false;
        }
        Context context = BoxApplication.getInstance();
        Intent intent = new Intent(context, PluginADTaskActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adSource", adType);
        intent.putExtra("taskId", targetId);
        intent.putExtra("pkgName", PluginAdService.adPluginPkgMap.get(targetId));
        intent.putExtra("rewardsDesc", task.getDesc());
        context.startActivity(intent);
        return true;
    }
}
