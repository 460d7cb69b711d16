/*
 * Keeps a saved table that maps each sandboxed app's own job key (vuid, package name, app job id)
 * to a host-side real id, plus the app's service class name and extras, so jobs from many apps can
 * share one system JobScheduler without id clashes. The constructor loads the table from a sandbox
 * file. After that, putJob and removeJob change it while holding a lock on the map and rewrite the
 * whole file after each change. cancelPackageJobs drops one app's entries and cancels them in the
 * scheduler. getPendingJobs filters the system's pending list down to one app and rewrites each
 * job's id and component to the app's own.
 */
package com.melvabex.sandbox.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.SandboxConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class AltJobManager {
    /**
     * Keyed by JobId. Every public method locks on this map before reading or changing it.
     */
    private Map<JobId, JobConfig> jobs;
    private JobScheduler scheduler;
    /**
     * Next real id to hand out. It starts at 1, and loading raises it to one past the largest
     * saved realId: saved ids 1, 4 and 2 give 5, so new jobs do not reuse a loaded id.
     */
    private int nextRealId;
    private Context context;

    public AltJobManager(Context context) {
        this.context = context;
        nextRealId = 1;
        jobs = new HashMap<>();
        scheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Loading runs inside the constructor, before any other call can reach the map, which is
        // why loadJobs takes no lock.
        loadJobs();
    }

    // File layout: version, count, then count pairs of (JobId, JobConfig)
    private void loadJobs() {
        File jobFile = com.melvabex.sandbox.core.PackageManagerProxy.getSandboxFile("jobs.ini");

        if (jobFile.exists()) {
            Logger.info();
            Parcel p = Parcel.obtain();
            try {
                FileInputStream inputStream = new FileInputStream(jobFile);

                // The file is read into one buffer sized from its length. If read returns fewer
                // bytes, the method returns with nothing loaded, and the finally block still
                // recycles the Parcel.
                byte[] buffer = new byte[(int) jobFile.length()];
                int bytesRead = inputStream.read(buffer);

                inputStream.close();

                if (bytesRead != buffer.length) {
                    Logger.error();
                    return;
                }

                p.unmarshall(buffer, 0, buffer.length);
                p.setDataPosition(0);

                int version = p.readInt();
                // A version other than 1 is only logged, and decoding goes on with the same
                // layout.
                if (version != 1) {
                    Logger.warn();
                }

                int count = p.readInt();
                // Each pass reads one key and then its config, in the order saveJobs writes them.
                // A decode error jumps to the catch block and keeps the entries already put.
                while (count-- > 0) {
                    JobId id = new JobId(p);
                    JobConfig config = new JobConfig(p);
                    jobs.put(id, config);

                    nextRealId = Math.max(nextRealId, config.realId + 1);
                }
            } catch (Exception e) {
                Logger.error();
                e.printStackTrace();
            } finally {
                p.recycle();
            }
        }
    }

    private void saveJobs() {
        File jobFile = com.melvabex.sandbox.core.PackageManagerProxy.getSandboxFile("jobs.ini");

        Parcel p = Parcel.obtain();
        try {
            // Writes the layout loadJobs expects: version 1, the entry count, then each key
            // followed by its config. The file is overwritten in full on every save.
            p.writeInt(1);
            p.writeInt(jobs.size());
            for (Entry<JobId, JobConfig> entry : jobs.entrySet()) {
                entry.getKey().writeToParcel(p, 0);
                entry.getValue().writeToParcel(p, 0);
            }

            FileOutputStream outputStream = new FileOutputStream(jobFile);
            outputStream.write(p.marshall());
            outputStream.close();
        } catch (Exception e) {
            Logger.error();
            e.printStackTrace();
        } finally {
            p.recycle();
        }
    }

    /**
     * Returns the removed entry's realId so the caller can act on the host job, or -1 when no
     * entry matched. The file is rewritten only when something was removed.
     */
    public final int removeJob(int vuid, String packageName, int jobId) {
        synchronized (jobs) {
            JobId id = new JobId(vuid, packageName, jobId);
            JobConfig config = jobs.remove(id);
            if (config != null) {
                saveJobs();
                return config.realId;
            } else {
                return -1;
            }
        }
    }

    /**
     * If the key already exists, its realId is kept and only the class name and extras are
     * replaced. Otherwise the entry takes nextRealId and the counter moves on. The file is saved
     * in both cases.
     */
    public final int putJob(int vuid, String packageName, int jobId, String className, PersistableBundle extras) {
        synchronized (jobs) {
            JobId id = new JobId(vuid, packageName, jobId);
            JobConfig config = jobs.get(id);
            if (config == null) {
                config = new JobConfig(nextRealId++, className, extras);
                jobs.put(id, config);
            } else {
                config.className = className;
                config.extras = extras;
            }

            saveJobs();
            return config.realId;
        }
    }

    /**
     * Scans every entry and returns the first whose realId matches, or null. Java monitors are
     * reentrant, so getPendingJobs can call this while it already holds the lock.
     */
    public final Pair<JobId, JobConfig> findJobByRealId(int realId) {
        synchronized (jobs) {
            for (Entry<JobId, JobConfig> entry : jobs.entrySet()) {
                if (entry.getValue().realId == realId) {
                    return new Pair<>(entry.getKey(), entry.getValue());
                }
            }

            return null;
        }
    }

    public final void cancelPackageJobs(int vuid, String packageName) {
        synchronized (jobs) {
            boolean modified = false;
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException. Each dropped entry's realId is also cancelled in
            // the system scheduler.
            Iterator<Entry<JobId, JobConfig>> iterator = jobs.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<JobId, JobConfig> entry = iterator.next();
                JobId id = entry.getKey();
                if (id.vuid == vuid && TextUtils.equals(packageName, id.packageName)) {
                    iterator.remove();
                    scheduler.cancel(entry.getValue().realId);
                    modified = true;
                }
            }

            if (modified) {
                saveJobs();
            }
        }
    }

    public final List<JobInfo> getPendingJobs(int vuid, String packageName) {
        // The system list is fetched before the lock is taken. A null from the scheduler is passed
        // straight back to the caller.
        List<JobInfo> jobInfoList = scheduler.getAllPendingJobs();
        if (jobInfoList == null) {
            return null;
        }

        synchronized (jobs) {
            // The list is edited in place. After each remove, i-- makes the next pass look at the
            // element that slid into slot i.
            for (int i = 0; i < jobInfoList.size(); ++i) {
                JobInfo jobInfo = jobInfoList.get(i);
                // Jobs whose service class is SandboxConfig.JOB_PROXY are dropped from the result.
                if (jobInfo.getService().getClassName().equals(SandboxConfig.JOB_PROXY)) {
                    jobInfoList.remove(i--);
                    continue;
                }

                Pair<JobId, JobConfig> pair = findJobByRealId(jobInfo.getId());
                // A pending host job with no table entry is cancelled in the scheduler as well as
                // dropped from the list.
                if (pair == null) {
                    scheduler.cancel(jobInfo.getId());
                    jobInfoList.remove(i--);
                } else if (pair.first.vuid == vuid && pair.first.packageName.equals(packageName)) {
                    // Present the job to the app with its own id and service component
                    com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, pair.first.jobId);
                    com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobInfo, new ComponentName(pair.first.packageName, pair.second.className));
                } else {
                    // Jobs belonging to another vuid or package are left out of this caller's
                    // result.
                    jobInfoList.remove(i--);
                }
            }
        }

        return jobInfoList;
    }

    /**
     * Identifies a job the way the app sees it. equals and hashCode cover all three fields so the
     * class can serve as a HashMap key. The Parcel order (vuid, packageName, jobId) must match
     * between the Parcel constructor and writeToParcel.
     */
    public static class JobId implements Parcelable {
        public static final Parcelable.Creator<JobId> CREATOR = new Parcelable.Creator<JobId>() {
            @Override
            public final JobId createFromParcel(Parcel parcel) {
                return new JobId(parcel);
            }

            @Override
            public final JobId[] newArray(int i) {
                return new JobId[i];
            }
        };
        public String packageName;
        public int vuid;
        public int jobId;

        public JobId(int vuid, String packageName, int jobId) {
            this.vuid = vuid;
            this.packageName = packageName;
            this.jobId = jobId;
        }

        public JobId(Parcel parcel) {
            this.vuid = parcel.readInt();
            this.packageName = parcel.readString();
            this.jobId = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof JobId) {
                JobId jobId = ((JobId) obj);
                return jobId.vuid == vuid &&
                        jobId.jobId == this.jobId &&
                        TextUtils.equals(packageName, jobId.packageName);
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Adds the two ints to the package hash. For example, vuid 2 with jobId 3 hashes the
            // same as vuid 3 with jobId 2 in the same package, and equals then tells the two
            // apart.
            return vuid + jobId + packageName.hashCode();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(vuid);
            parcel.writeString(packageName);
            parcel.writeInt(jobId);
        }
    }

    /**
     * Host-side data for one job: realId is the id used with the system scheduler, and className
     * and extras are what the app supplied.
     */
    public static class JobConfig implements Parcelable {
        public static final Parcelable.Creator<JobConfig> CREATOR = new Parcelable.Creator<JobConfig>() {
            @Override
            public final JobConfig createFromParcel(Parcel parcel) {
                return new JobConfig(parcel);
            }

            @Override
            public final JobConfig[] newArray(int i) {
                return new JobConfig[i];
            }
        };
        public String className;
        public PersistableBundle extras;
        public int realId;

        public JobConfig(int realId, String className, PersistableBundle extras) {
            this.realId = realId;
            this.className = className;
            this.extras = extras;
        }

        public JobConfig(Parcel parcel) {
            this.realId = parcel.readInt();
            this.className = parcel.readString();

            // A leading flag of 1 or 0 records whether a bundle follows, so null extras come back
            // as null after a round trip through the file.
            if (parcel.readInt() != 0) {
                extras = parcel.readPersistableBundle();
            } else {
                extras = null;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(realId);
            parcel.writeString(className);
            if (extras != null) {
                parcel.writeInt(1);
                parcel.writePersistableBundle(extras);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
