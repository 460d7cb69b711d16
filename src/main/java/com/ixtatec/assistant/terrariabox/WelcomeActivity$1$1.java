package com.ixtatec.assistant.terrariabox;

import android.content.Intent;

final class WelcomeActivity$1$1 implements Runnable {
    private WelcomeActivity$1 outer;

    WelcomeActivity$1$1(WelcomeActivity$1 timer) {
        this.outer = timer;
    }

    @Override
    public final void run() {
        // Once an ad has loaded, the ad timer handles navigation instead.
        if(!this.outer.outer.adLoaded) {
            this.outer.outer.startActivity(new Intent(this.outer.outer, MainTabActivity.class));
            this.outer.outer.finish();
        }

    }
}
