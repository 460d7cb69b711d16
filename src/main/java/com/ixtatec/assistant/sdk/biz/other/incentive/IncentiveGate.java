/*
 * Exposes task verification as one static call that forwards the package name, start-time key and
 * result code to UnionGameHelper.startGame, together with the application instance and two empty
 * strings.
 */
package com.ixtatec.assistant.sdk.biz.other.incentive;

import com.ixtatec.assistant.UnionGameHelper;
import com.ixtatec.assistant.sdk.BoxApplication;

/**
 * 激励任务入口类
 */
public class IncentiveGate {

    public static boolean verifyTask(String packageName, String tempStartTime, int resultCode) {
        return UnionGameHelper.startGame(BoxApplication.getInstance(), packageName, tempStartTime,
                resultCode, "", "");
    }
}
