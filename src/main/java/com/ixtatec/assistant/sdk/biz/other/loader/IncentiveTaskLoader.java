/*
 * Fetches the incentive task list in the background. Each game's tasks become install tasks when
 * their type is 1 and run tasks otherwise. These are merged with the tasks and rewards stored
 * through IncentiveConfigManager, saved back, and then IncentiveTaskManager.loadTasks is called.
 * Matching between server and stored data uses task ids converted to strings. When the bean is
 * null or rc is not 0, nothing is saved and loadTasks runs on what is already stored.
 */
package com.ixtatec.assistant.sdk.biz.other.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.ApiClient;
import com.ixtatec.assistant.JsonUtils;
import com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveConfigManager;
import com.ixtatec.assistant.sdk.biz.other.incentive.IncentiveTaskManager;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveBean;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveInstallTask;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveReward;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveRunTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IncentiveTaskLoader extends AsyncTaskLoader {

    /**
     * forceLoad starts the request as soon as the loader is built.
     */
    public IncentiveTaskLoader(Context context) {
        super(context);
        forceLoad();
    }

    /**
     * Builds four lists to save. serverInstallTask keeps server order with stored state merged in.
     * serverRunTask keeps only server run tasks with no stored record. localRunTask holds the
     * merged run tasks plus stored ones with status 2 or 3. The reward list is filtered to ids
     * that match a current task.
     */
    private void updateLocalTasks(IncentiveBean response) {
        Map<String, IncentiveRunTask> runTaskMap = new HashMap<>();
        Map<String, IncentiveInstallTask> installTaskMap = new HashMap<>();
        List<IncentiveBean.DataBean.IncentiveTaskListBean> serverInstallTasks = response.getData().getIncentiveTaskList();
        List<IncentiveRunTask> serverRunTask = new ArrayList<>();
        List<IncentiveRunTask> localRunTask = new ArrayList<>();
        List<IncentiveInstallTask> serverInstallTask = new ArrayList<>();
        for (IncentiveBean.DataBean.IncentiveTaskListBean task : serverInstallTasks) {
            List<IncentiveBean.DataBean.IncentiveTaskListBean.GameTasksBean> gameTasksBeans = task.getGameTasks();
            if (gameTasksBeans != null) {
                for (IncentiveBean.DataBean.IncentiveTaskListBean.GameTasksBean bean : gameTasksBeans) {
                    // The package name is held on the game entry, so it is copied onto each task
                    // before the task is wrapped.
                    bean.setGamePkgName(task.getGamePkgName());
                    if (bean.getTaskType() == 1) {
                        IncentiveInstallTask installTask = new IncentiveInstallTask(bean);
                        installTask.setGameName(task.getGameName());
                        installTask.setGameIcon(task.getGameIcon());
                        installTask.setDownloadUrl(task.getGameDownloadUrl());
                        serverInstallTask.add(installTask);
                        // If a task id repeats, both tasks stay in the list, but the map keeps
                        // only the later one.
                        installTaskMap.put(bean.getTaskId(), installTask);
                    } else {
                        IncentiveRunTask runTask = new IncentiveRunTask(bean);
                        runTask.setGameName(task.getGameName());
                        runTask.setGameIcon(task.getGameIcon());
                        serverRunTask.add(runTask);
                        runTaskMap.put(bean.getTaskId(), runTask);
                    }
                }
            }
        }

        List<IncentiveReward> localReward = IncentiveConfigManager.getRewards();
        //移除本地失效的任务奖励
        if (localReward != null) {
            Iterator<IncentiveReward> rewardIterator = localReward.iterator();
            while (rewardIterator.hasNext()) {
                IncentiveReward reward = rewardIterator.next();
                String rewardId = String.valueOf(reward.getRewardId());
                // Reward ids are matched against task ids of both kinds as strings. For example,
                // reward 42 survives only if "42" is a current run or install task id.
                if (!runTaskMap.containsKey(rewardId) && !installTaskMap.containsKey(rewardId)) {
                    rewardIterator.remove();
                }
            }
        }

        //与本地数据合并
        List<IncentiveRunTask> taskRunLocals = IncentiveConfigManager.getRunTasks();
        if (taskRunLocals != null) {
            for (IncentiveRunTask task : taskRunLocals) {
                if (runTaskMap.containsKey(String.valueOf(task.getTaskId()))) {
                    IncentiveRunTask serverTask = runTaskMap.get(String.valueOf(task.getTaskId()));
                    serverTask.setLocalTask(task);
                    // A stored run task that matches a server task moves that server task from
                    // serverRunTask into localRunTask, after the stored state has been copied into
                    // it.
                    if (!localRunTask.contains(serverTask)) {
                        localRunTask.add(serverTask);
                    }

                    if (serverRunTask.contains(serverTask)) {
                        serverRunTask.remove(serverTask);
                    }
                } else if (task.getTaskStatus() == 2 || 3 == task.getTaskStatus()) {
                    // Stored run tasks no longer on the server are kept only with status 2 or 3.
                    // Because each is inserted at index 0, they end up ahead of the merged tasks,
                    // in reverse of their stored order.
                    localRunTask.add(0, task);
                }
            }
        }

        List<IncentiveInstallTask> installTaskLocals = IncentiveConfigManager.getInstallTasks();
        if (installTaskLocals != null) {
            for (IncentiveInstallTask task : installTaskLocals) {
                if (installTaskMap.containsKey(String.valueOf(task.getTaskId()))) {
                    IncentiveInstallTask serverTask = installTaskMap.get(String.valueOf(task.getTaskId()));
                    // The merged task goes back at the same index, so install tasks keep the
                    // server order. The index is always found, because every map value was also
                    // added to this list.
                    int index = serverInstallTask.indexOf(serverTask);
                    serverInstallTask.remove(index);
                    serverTask.setLocalTask(task);
                    serverInstallTask.add(index, serverTask);
                } else if (2 == task.getTaskStatus() || 3 == task.getTaskStatus()) {
                    // Stored install tasks no longer on the server are kept only with status 2 or
                    // 3, and are appended after the server ones.
                    serverInstallTask.add(task);
                }
            }
        }

        IncentiveConfigManager.saveInstallTasks(serverInstallTask);
        IncentiveConfigManager.saveRunTasks(serverRunTask);
        IncentiveConfigManager.saveLocalRunTasks(localRunTask);
        IncentiveConfigManager.saveRewards(localReward);
        // Called only after all four lists have been saved.
        IncentiveTaskManager.loadTasks();
    }

    public List<IncentiveInstallTask> fetchTasks() {
        try {
            // Uses a null body. Any exception here or during the merge is printed, and it skips
            // both the saves and loadTasks.
            String response = ApiClient.postJson("/box/incentive/get_tasks_list", null);
            IncentiveBean bean = JsonUtils.fromJson(response, IncentiveBean.class);
            if (bean != null && bean.getRc() == 0) {
                updateLocalTasks(bean);
            } else {
                IncentiveTaskManager.loadTasks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object loadInBackground() {
        return fetchTasks();
    }
}
