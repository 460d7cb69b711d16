package com.melvabex.sandbox.s.proxy;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Pair;

import com.melvabex.sandbox.service.AltJobManager;
import com.melvabex.sandbox.service.VirtualActivityManager;

/**
 * The host's job service: every job a sandboxed app schedules runs under it, and when the system
 * starts one it starts the app's own job service in the sandbox with the job's extras.
 */
public class JobProxy extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        VirtualActivityManager vam = VirtualActivityManager.getInstance(this);
        Pair<AltJobManager.JobId, AltJobManager.JobConfig> job = vam.findJob(params.getJobId());
        if (job == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(job.first.packageName, job.second.className));
        if (job.second.extras != null) {
            intent.putExtras(new android.os.Bundle(job.second.extras));
        }
        vam.startService(job.first.vuid, intent);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
