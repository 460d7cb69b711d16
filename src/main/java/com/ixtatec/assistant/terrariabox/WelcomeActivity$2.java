package com.ixtatec.assistant.terrariabox;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixtatec.assistant.ad.common.IAd;
import com.ixtatec.assistant.ad.event.AdEventTracker;

import java.util.HashMap;
import java.util.Map;

final class WelcomeActivity$2 implements View.OnTouchListener {
    private WelcomeActivity activity;
    private IAd ad;

    WelcomeActivity$2(WelcomeActivity activity, IAd ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        // Only the first touch of each gesture is reported.
        case MotionEvent.ACTION_DOWN:
            float mX = event.getRawX();
            float mY = event.getRawY();

            int screenWidth;
            int screenHeight;
            DisplayMetrics dm1;
            // Width and height both come from the default display's metrics, in pixels.
            dm1 = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
            screenWidth = dm1.widthPixels;
            dm1 = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
            screenHeight = dm1.heightPixels;

            Map<String, String> params = new HashMap<>();
            // Raw screen coordinates become percentages; for example x = 540 on a 1080 px wide
            // screen gives 50.0.
            params.put("percenWidth", String.valueOf((mX / (float) screenWidth) * 100.0F));
            params.put("percenHeight", String.valueOf((mY / (float) screenHeight) * 100.0F));
            AdEventTracker.track("click", this.ad.getAdPolicy().getLocation(), this.ad.getBid(), params);
        }

        // Returning false leaves the touch to the view's normal handling, so clicks still fire.
        return false;
    }
}
