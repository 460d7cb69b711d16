package com.ixtatec.assistant.terrariabox;

import android.content.Intent;
import android.os.Handler;

import com.ixtatec.assistant.SkipTimer;

/**
 * Ad countdown. It shows the remaining seconds, then the skip label, and leaves 2 s later unless
 * the ad was clicked.
 */
final class WelcomeActivity$4$1 extends SkipTimer {
    final WelcomeActivity$4 parent;

    WelcomeActivity$4$1(WelcomeActivity$4 callbacks, long durationMillis) {
        super(durationMillis);
        this.parent = callbacks;
    }

    @Override
    public final void onTick(long millisLeft) {
        if(this.parent.outer.splashAdContainer != null && this.parent.outer.splashAdContainer.isShown()) {
            // Integer division truncates, so 2999 ms shows "2s". The text stays disabled while
            // counting.
            this.parent.outer.countDownText.setText(millisLeft / 1000L + "s");
            this.parent.outer.countDownText.setEnabled(false);
        }

    }

    @Override
    public final void onFinish() {
        if(this.parent.outer.splashAdContainer != null && this.parent.outer.splashAdContainer.isShown()) {
            // onClick navigates only when the text contains this skip string.
            this.parent.outer.countDownText.setText(this.parent.outer.getString(R.string.skip_page));
            this.parent.outer.countDownText.setEnabled(true);
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // A click has already started MainTabActivity and finished this activity, so this
                // prevents a second launch.
                if(!WelcomeActivity$4$1.this.parent.outer.adClicked && !WelcomeActivity$4$1.this.parent.outer.isFinishing()) {
                    WelcomeActivity$4$1.this.parent.outer.startActivity(new Intent(WelcomeActivity$4$1.this.parent.outer, MainTabActivity.class));
                    WelcomeActivity$4$1.this.parent.outer.finish();
                }

            }
        }, 2000L);
    }
}
