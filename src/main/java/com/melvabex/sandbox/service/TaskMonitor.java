package com.melvabex.sandbox.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Follows which of the host's own activities is in front, once started.
 */
public class TaskMonitor implements Application.ActivityLifecycleCallbacks {
    private final VirtualActivityManager vam;
    private Activity resumed;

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

    /**
     * The host activity in front; null when none is.
     */
    public synchronized Activity getResumedActivity() {
        return resumed;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        resumed = activity;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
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
