package com.ixtatec.assistant.sdk.biz.other.incentive.bean;

import com.ixtatec.assistant.sdk.biz.other.incentive.bean.IncentiveBean.DataBean.IncentiveTaskListBean.GameTasksBean;

import java.io.Serializable;

/**
 * An incentive task of a partner game. taskStatus is 0 locked, 1 unlocked, 2 receivable, 3 done;
 * taskType 1 installs the game, 2 runs it. performTime is the epoch milliseconds, as text, when the
 * task was done.
 */
public class IncentiveTask implements Serializable {
    private int taskId;
    private int taskType;
    private String gamePkgName;
    private String gameName;
    private String gameIcon;
    protected String downloadUrl;
    private String targetDesc;
    private String incentiveDesc;
    private int userPlayTime;
    private int cooldownReduceTime;
    private int modTrialAddTime;
    private int taskStatus;
    private boolean currentTask;
    private String performTime;

    public IncentiveTask(GameTasksBean bean) {
        taskId = Integer.parseInt(bean.getTaskId());
        taskType = bean.getTaskType();
        gamePkgName = bean.gamePkgName;
        targetDesc = bean.targetDesc;
        incentiveDesc = bean.incentiveDesc;
        userPlayTime = bean.userPlayTime;
        cooldownReduceTime = bean.cooldownReduceTime;
        modTrialAddTime = bean.modTrialAddTime;
    }

    /**
     * Takes over the state saved for the same task: its status and when it was done.
     */
    void setLocalTask(IncentiveTask local) {
        taskStatus = local.taskStatus;
        performTime = local.performTime;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getGamePkgName() {
        return gamePkgName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getTargetDesc() {
        return targetDesc;
    }

    public String getIncentiveDesc() {
        return incentiveDesc;
    }

    /**
     * Seconds the game must be played.
     */
    public int getUserPlayTime() {
        return userPlayTime;
    }

    public int getCooldownReduceTime() {
        return cooldownReduceTime;
    }

    public int getModTrialAddTime() {
        return modTrialAddTime;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public boolean isCurrentTask() {
        return currentTask;
    }

    public void setCurrentTask(boolean currentTask) {
        this.currentTask = currentTask;
    }

    public String getPerformTime() {
        return performTime;
    }

    public void setPerformTime(String performTime) {
        this.performTime = performTime;
    }
}
