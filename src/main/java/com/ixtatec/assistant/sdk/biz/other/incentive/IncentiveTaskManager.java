/*
 * Keeps static in-memory lists of install tasks, run tasks, unrun tasks and rewards, which
 * loadTasks fills from IncentiveConfigManager and then reconciles with the apps actually
 * installed. Task status moves from 0 to 2 when an install or run is detected and to 3 when
 * updateTaskStatus completes the task; a completed task adds one reward per task id. Removing an
 * app reverses this: its tasks go back to 0, its run tasks move to the unrun list and its rewards
 * are dropped. Perform and reward times come from the timestamp string given to setCurrentTime.
 * The methods that change the lists save them and notify the listener, except finishRunTask, which
 * changes status only in memory.
 */
package com.ixtatec.assistant.sdk.biz.other.incentive;

import android.text.TextUtils;

import com.ixtatec.assistant.ApkUtils;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.UnionGameHelper;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveInstallTask;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveReward;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveRunTask;
import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IncentiveTaskManager {
    /**
     * loadTasks replaces these references, so a list obtained before loadTasks is no longer the
     * one that is saved or reported.
     */
    public static List<IncentiveInstallTask> installTasks = new ArrayList<>();
    public static List<IncentiveRunTask> runTasks = new ArrayList<>();
    public static List<IncentiveRunTask> unrunTasks = new ArrayList<>();
    public static List<IncentiveReward> rewards = new ArrayList<>();
    private static StateListener listener;
    /**
     * Millisecond timestamp as text, null until setCurrentTime is called. It is stored as the
     * perform time of tasks and the time of new rewards.
     */
    private static String currentTime;

    /**
     * Finds install tasks for the package in list order. A task with no perform time (empty or the
     * text "null") is stamped with getCurrentTime() and saved. If currentTime falls on the same
     * calendar day as the perform time, the method returns the time left until midnight. Otherwise
     * the search continues, and the method returns null when nothing matches.
     */
    public static String getTaskRemainingTime(String packageName, String currentTime) {
        if (TextUtils.isEmpty(currentTime) || TextUtils.equals(currentTime, "null")) {
            return null;
        }
        Logger.printf("<currentTime> %s ", currentTime);
        for (IncentiveInstallTask incentiveInstallTask : installTasks) {
            if (TextUtils.equals(packageName, incentiveInstallTask.getGamePkgName())) {
                Date currentTimeDate = new Date(Long.valueOf(currentTime));
                if (TextUtils.isEmpty(incentiveInstallTask.getPerformTime())
                        || TextUtils.equals(incentiveInstallTask.getPerformTime(), "null")) {
                    // setCurrentTime must already hold a numeric timestamp, because the stamped
                    // value is parsed with Long.valueOf on the next line.
                    incentiveInstallTask.setPerformTime(getCurrentTime());
                    IncentiveConfigManager.saveInstallTasks(installTasks);
                }
                Date startTimeDate = new Date(Long.valueOf(incentiveInstallTask.getPerformTime()));
                if (IncentiveTaskManager.isSameDay(currentTimeDate, startTimeDate)) {
                    String remindTimeStr = IncentiveTaskManager.formatRemainingTime(currentTime);
                    return remindTimeStr;
                }
            }
        }
        return null;
    }

    /**
     * Replaces each stored list that cannot be loaded with an empty list, so the other methods
     * never iterate null. refreshTasks then runs last, because it needs all four lists in place.
     */
    public static void loadTasks() {
        installTasks = IncentiveConfigManager.getInstallTasks();
        if (installTasks == null) {
            installTasks = new ArrayList<>();
        }
        unrunTasks = IncentiveConfigManager.getUnrunTasks();
        if (unrunTasks == null) {
            unrunTasks = new ArrayList<>();
        }
        runTasks = IncentiveConfigManager.getRunTasks();
        if (runTasks == null) {
            runTasks = new ArrayList<>();
        }
        rewards = IncentiveConfigManager.getRewards();
        if (rewards == null) {
            rewards = new ArrayList<>();
        }

        refreshTasks();
    }

    /**
     * Marks every task in the chosen list whose id matches as status 3 and stamps it with the
     * current time. Only the last match is kept for the reward. For example, with run ids [5, 7,
     * 5] and taskId 5, both 5s are marked and the third entry is used. Any other taskType changes
     * nothing but still saves and notifies.
     */
    public static void updateTaskStatus(int taskType, String packageName, int taskId) {

        IncentiveTask incentiveTask = null;
        // 2：运行任务，1：安装任务；状态 3 表示已完成
        if (taskType == 2) {
            for (IncentiveRunTask incentiveRunTask : runTasks) {
                IncentiveTask tmpTask = incentiveTask;
                if (incentiveRunTask.getTaskId() == taskId) {
                    incentiveRunTask.setTaskStatus(3);
                    incentiveRunTask.setPerformTime(getCurrentTime());
                    tmpTask = incentiveRunTask;
                }
                incentiveTask = tmpTask;
            }
        } else if (taskType == 1) {
            for (IncentiveInstallTask incentiveInstallTask : installTasks) {
                IncentiveTask tmpTask = incentiveTask;
                if (incentiveInstallTask.getTaskId() == taskId) {
                    incentiveInstallTask.setTaskStatus(3);
                    incentiveInstallTask.setPerformTime(getCurrentTime());
                    tmpTask = incentiveInstallTask;
                }
                incentiveTask = tmpTask;
            }
            // 安装任务，移动未运行任务到运行列表之中
            for (int i = unrunTasks.size() - 1; i >= 0; i--) {
                if (TextUtils.equals(unrunTasks.get(i).getGamePkgName(), packageName)) {
                    runTasks.add(unrunTasks.remove(i));
                }
            }
        }
        // 更新奖励列表
        if (incentiveTask != null) {
            boolean isRewardNotExist = true;
            for (IncentiveReward reward : rewards) {
                if (reward.getRewardId() == incentiveTask.getTaskId()) {
                    isRewardNotExist = false;
                }
            }
            if (isRewardNotExist) {
                IncentiveReward reward = new IncentiveReward(incentiveTask.getTaskId(), packageName,
                        getCurrentTime(), incentiveTask.getCooldownReduceTime(), incentiveTask
                        .getModTrialAddTime());
                rewards.add(reward);
            }
        }
        // All four lists are saved even when they are unchanged. Each save reloads and rewrites
        // the whole file.
        IncentiveConfigManager.saveRewards(rewards);
        IncentiveConfigManager.saveRunTasks(runTasks);
        IncentiveConfigManager.saveInstallTasks(installTasks);
        IncentiveConfigManager.saveUnrunTasks(unrunTasks);
        notifyListener();
    }

    public static void setListener(StateListener stateListener) {
        listener = stateListener;
    }

    /**
     * Only tasks still at status 0 move to 2, so tasks already at 2 or completed at 3 keep their
     * status.
     */
    public static void onInstallComplete(String pkgName) {
        for (IncentiveInstallTask incentiveInstallTask : installTasks) {
            if (TextUtils.equals(incentiveInstallTask.getGamePkgName(), pkgName)
                    && incentiveInstallTask.getTaskStatus() == 0) {
                incentiveInstallTask.setTaskStatus(2);
            }
        }
        IncentiveConfigManager.saveInstallTasks(installTasks);
        notifyListener();
    }

    /**
     * Matches tempStartTime to the task id as text, so "42" selects task 42. With
     * checkIfHasStarted, a task counts only if UnionGameHelper reports the game started; otherwise
     * the loop moves on to a later task with the same id. The first task that qualifies gets
     * status 2 (in check mode only if it is still 0, without the check always), and the loop
     * stops.
     */
    public static void finishRunTask(String packageName, String tempStartTime, boolean
            checkIfHasStarted) {
        for (IncentiveRunTask incentiveRunTask : runTasks) {
            if (TextUtils.equals(tempStartTime, incentiveRunTask.getTaskId() + "")) {
                if (checkIfHasStarted) {
                    if (UnionGameHelper.hasSelectedGameStart(BoxApplication.getInstance(),
                            packageName, String.valueOf
                                    (incentiveRunTask.getTaskId()))) {
                        if (incentiveRunTask.getTaskStatus() == 0) {
                            incentiveRunTask.setTaskStatus(2);
                        }
                    } else {
                        continue;
                    }
                } else {
                    incentiveRunTask.setTaskStatus(2);
                }
                break;
            }
        }
    }

    /**
     * Compares year, month and day-of-month, using Calendar.getInstance() and therefore the
     * default time zone and calendar.
     */
    private static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Same day test as getTaskRemainingTime but with a given start time. startTime is not checked
     * for empty text, so it must parse as a long.
     */
    public static String getRemainingTimeIfSameDay(String startTime, String currentTime) {
        if (TextUtils.isEmpty(currentTime) || TextUtils.equals(currentTime, "null")) {
            return null;
        }
        Logger.printf("<currentTime> %s ", currentTime);
        Date startTimeDate = new Date(Long.valueOf(startTime));
        Date currentTimeDate = new Date(Long.valueOf(currentTime));
        if (IncentiveTaskManager.isSameDay(startTimeDate, currentTimeDate)) {
            String remindTimeStr = IncentiveTaskManager.formatRemainingTime(currentTime);
            return remindTimeStr;
        }
        return null;
    }

    public static List<IncentiveInstallTask> getInstallTasks() {
        return installTasks;
    }

    /**
     * Undoes progress for the package: install tasks go back to 0, matching run tasks go back to 0
     * and move to the end of unrunTasks (the loop runs backwards so removals do not skip entries),
     * and the package's rewards are removed, which lowers both totals.
     */
    public static void resetTasksForPackage(String pkgName) {
        for (IncentiveInstallTask incentiveInstallTask : installTasks) {
            if (TextUtils.equals(incentiveInstallTask.getGamePkgName(), pkgName)) {
                incentiveInstallTask.setTaskStatus(0);
            }
        }
        for (int i = runTasks.size() - 1; i >= 0; i--) {
            IncentiveRunTask incentiveRunTask = runTasks.get(i);
            if (TextUtils.equals(incentiveRunTask.getGamePkgName(), pkgName)) {
                incentiveRunTask.setTaskStatus(0);
                unrunTasks.add(runTasks.remove(i));
            }
        }
        for (int i = rewards.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(rewards.get(i).getPkgName(), pkgName)) {
                rewards.remove(i);
            }
        }
        IncentiveConfigManager.saveRunTasks(runTasks);
        IncentiveConfigManager.saveUnrunTasks(unrunTasks);
        IncentiveConfigManager.saveRewards(rewards);
        IncentiveConfigManager.saveInstallTasks(installTasks);
        notifyListener();
    }

    /**
     * Counts the milliseconds left until midnight in the default time zone, ignoring the
     * millisecond part. remainingMinutes holds the leftover milliseconds within the hour. For
     * example, 21:15:30 gives 86400000 - 75600000 - 900000 - 30000 = 9870000, which is 2 hours
     * with 2670000 left, or 44 minutes, so the result is "2小时44分钟".
     */
    public static String formatRemainingTime(String mCurrentTime) {
        Date curTimeDate = new Date(Long.valueOf(mCurrentTime));

        long finalRemindTimerMillis = 86400000L - curTimeDate.getHours() * 3600000L
                - curTimeDate.getMinutes() * 60000L - curTimeDate.getSeconds() * 1000L;
        int remainingHours = (int) (finalRemindTimerMillis / 3600000L);
        int remainingMinutes = (int) (finalRemindTimerMillis % 3600000L);
        int remainingMinute = (int) (remainingMinutes / 60000L);
        int remainingSecond = (int) (remainingMinutes % 60000L) / 1000;
        String remindTimeStr = remainingHours + "小时" + remainingMinute + "分钟";
        return remindTimeStr;
    }

    public static List<IncentiveRunTask> getRunTasks() {
        return runTasks;
    }

    /**
     * Sums the rewards before taking the absolute value, so opposite signs cancel. For example,
     * -10 and -5 give 15, but -10 and 4 give 6.
     */
    public static int getTotalCooldownReduce() {
        int reduce = 0;
        for (IncentiveReward rewardsBean : rewards) {
            reduce += rewardsBean.getCooldownReduceTime();
        }
        return Math.abs(reduce);
    }

    public static void setCurrentTime(String currentTime) {
        IncentiveTaskManager.currentTime = currentTime;
    }

    /**
     * Sums and takes the absolute value in the same way as getTotalCooldownReduce.
     */
    public static int getTotalModTrialAddTime() {
        int add = 0;
        for (IncentiveReward rewardsBean : rewards) {
            add += rewardsBean.getModTrialAddTime();
        }
        return Math.abs(add);
    }

    public static void clearListener() {
        listener = null;
    }

    public static String getCurrentTime() {
        return currentTime;
    }

    /**
     * Reconciles install tasks with the device. A task that has made progress but whose app is
     * gone resets its whole package, and a task at 0 whose app is installed is completed through
     * onInstallComplete. Both calls change only statuses in installTasks, not its size, so this
     * loop can continue iterating it.
     */
    private static void refreshTasks() {
        for (IncentiveInstallTask incentiveInstallTask : installTasks) {
            if (incentiveInstallTask.getTaskStatus() != 0
                    && !ApkUtils.isInstalled(incentiveInstallTask.getGamePkgName())) {
                resetTasksForPackage(incentiveInstallTask.getGamePkgName());
            } else {
                if (ApkUtils.isInstalled(incentiveInstallTask.getGamePkgName())
                        && incentiveInstallTask.getTaskStatus() == 0) {
                    onInstallComplete(incentiveInstallTask.getGamePkgName());
                }
            }
        }
        IncentiveConfigManager.saveInstallTasks(installTasks);
        // Asks UnionGameHelper to prepare a bundle for each task still waiting to run, passing the
        // package and the task id as text.
        for (IncentiveTask e : unrunTasks) {
            UnionGameHelper.prepareTaskBundle(
                    BoxApplication.getInstance(),
                    e.getGamePkgName(), String.valueOf(e.getTaskId()));
        }

    }

    /**
     * Does nothing when no listener is set. Otherwise it passes the live lists and freshly summed
     * totals.
     */
    private static void notifyListener() {
        if (listener != null) {
            listener.onTasksChanged(installTasks, runTasks, getTotalCooldownReduce(),
                    getTotalModTrialAddTime());
        }
    }

    public interface StateListener {
        void onTasksChanged(List<IncentiveInstallTask> installTasks,
                            List<IncentiveRunTask> runTasks,
                            int totalCooldownReduce, int totalModTrialAddTime);
    }

}
