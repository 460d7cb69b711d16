package com.ixtatec.assistant;

import android.os.CountDownTimer;

/**
 * Splash countdown that ticks once a second; subclasses give onTick and onFinish.
 */
public abstract class SkipTimer extends CountDownTimer {

    public SkipTimer(long millisInFuture) {
        super(millisInFuture, 1000L);
    }
}
