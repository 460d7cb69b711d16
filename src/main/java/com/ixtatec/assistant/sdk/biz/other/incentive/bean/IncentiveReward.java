package com.ixtatec.assistant.sdk.biz.other.incentive.bean;

import java.io.Serializable;

/**
 * A reward taken for a done incentive task; its id is the task's id. It shortens the cool-down and
 * lengthens the mod trial.
 */
public class IncentiveReward implements Serializable {
    private int rewardId;
    private String pkgName;
    private String time;
    private int cooldownReduceTime;
    private int modTrialAddTime;

    public IncentiveReward(int rewardId, String pkgName, String time, int cooldownReduceTime, int modTrialAddTime) {
        this.rewardId = rewardId;
        this.pkgName = pkgName;
        this.time = time;
        this.cooldownReduceTime = cooldownReduceTime;
        this.modTrialAddTime = modTrialAddTime;
    }

    public int getRewardId() {
        return rewardId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getCooldownReduceTime() {
        return cooldownReduceTime;
    }

    public int getModTrialAddTime() {
        return modTrialAddTime;
    }
}
