package com.melvabex.sandbox.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Listens to the host's own activities' lifecycle, once started.
 */
public class TaskMonitor implements Application.ActivityLifecycleCallbacks {
    private final VirtualActivityManager vam;

    public TaskMonitor(VirtualActivityManager vam) {
        this.vam = vam;
    }

    /**
     * Starts following the host's activities.
     */
    public void start() {
        Context app = vam.getContext().getApplicationContext();
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
