package com.ixtatec.assistant.terrariabox;

import android.os.Handler;

import com.ixtatec.assistant.SkipTimer;

/**
 * Default splash timer. On finish it waits one more second before leaving, so the total is 2000 +
 * 1000 = 3000 ms.
 */
final class WelcomeActivity$1 extends SkipTimer {
    final WelcomeActivity outer;

    WelcomeActivity$1(WelcomeActivity activity, long durationMillis) {
        super(durationMillis);
        this.outer = activity;
    }

    @Override
    public final void onTick(long millisLeft) {
    }

    @Override
    public final void onFinish() {
        (new Handler()).postDelayed(new WelcomeActivity$1$1(this), 1000L);
    }
}
