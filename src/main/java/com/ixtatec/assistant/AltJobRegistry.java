/*
 * Keeps a persistent table that maps each sandboxed app's job key (vuid, package name, job id) to
 * a host-side real id, plus the job's service class name and extras. Jobs can then run on the real
 * JobScheduler under host ids and be translated back. The constructor loads the table from the
 * sandbox file jobs.ini, and every change made through removeJob, addOrUpdateJob or
 * cancelJobsForPackage rewrites the whole file while holding the jobConfigs lock. findPendingJob
 * and getPendingJobs read the real scheduler's pending list and rewrite matching JobInfo objects
 * back to the app's own id and component. The nested selector classes wrap the platform
 * SelectorProvider on API 21 only.
 */
package com.ixtatec.assistant;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.service.AltJobManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ProtocolFamily;
import java.nio.channels.Channel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@TargetApi(21)
public final class AltJobRegistry {
    private Context context;
    private JobScheduler jobScheduler;
    /**
     * Next host-side id to hand out; it starts at 1 and loading raises it above the largest stored
     * realId, so new ids do not reuse stored ones.
     */
    private int nextRealId;
    /**
     * Keyed by the app-side job identity; this map is also the monitor that every public instance
     * method locks before touching the table or nextRealId.
     */
    private Map<AltJobManager.JobId, AltJobManager.JobConfig> jobConfigs;

    /**
     * Leaves every field unset and does not load the stored table.
     */
    public AltJobRegistry() {}

    public AltJobRegistry(Context context) {
        this.context = context;
        nextRealId = 1;
        jobConfigs = new HashMap();
        jobScheduler = (JobScheduler) this.context.getSystemService("jobscheduler");
        // Must come after jobConfigs and nextRealId are set, because loading puts entries into the
        // map and raises nextRealId.
        loadJobs();
    }

    /**
     * On API 21 exactly, the current default SelectorProvider is saved as the proxy's delegate and
     * a SelectorProviderProxy is installed in its place; on other versions nothing changes.
     */
    public static void installSelectorProvider() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // Captured before the replacement so the proxy forwards to the previous provider.
            SelectorProviderProxy.delegate = SelectorProvider.provider();
            com.melvabex.sandbox.r.java.nio.channels.spi.SelectorProvider.provider.set(new SelectorProviderProxy());
        }
    }

    /**
     * Reads jobs.ini as one Parcel: a leading int, a count, then that many JobId and JobConfig
     * pairs. A short read leaves the table empty. An exception while parsing is printed and stops
     * loading, but entries already read stay in the map.
     */
    private void loadJobs() {
        File file = PackageManagerProxy.getSandboxFile("jobs.ini");
        if (file.exists()) {
            Parcel obtain = Parcel.obtain();
            try {
                // The file length is cast to int, and the whole file is read with a single read
                // call; it is parsed only if that call filled the buffer.
                byte[] bArr = new byte[((int) file.length())];
                int read;
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    read = fileInputStream.read(bArr);
                }
                if (read == bArr.length) {
                    obtain.unmarshall(bArr, 0, bArr.length);
                    // Rewinds so the reads below start at the first int.
                    obtain.setDataPosition(0);
                    int readInt = obtain.readInt();
                    int readInt2 = obtain.readInt();
                    for (int i = 0; i < readInt2; i++) {
                        AltJobManager.JobId jobId = new AltJobManager.JobId(obtain);
                        AltJobManager.JobConfig jobConfig = new AltJobManager.JobConfig(obtain);
                        this.jobConfigs.put(jobId, jobConfig);
                        // For example, stored realIds 3 and 7 give max(1, 4) = 4, then max(4, 8) =
                        // 8, so the next new job gets id 8.
                        this.nextRealId = Math.max(this.nextRealId, jobConfig.realId + 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                obtain.recycle();
            }
        }
    }

    /**
     * Rewrites jobs.ini in full, using the layout loadJobs expects. Every caller holds the
     * jobConfigs lock, so the written snapshot matches the map. Failures are only printed, so the
     * in-memory table can then differ from the file.
     */
    private void saveJobs() {
        File file = PackageManagerProxy.getSandboxFile("jobs.ini");
        Parcel obtain = Parcel.obtain();
        try {
            // Leading int that loadJobs reads first and then skips past.
            obtain.writeInt(1);
            obtain.writeInt(this.jobConfigs.size());
            for (Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> entry : this.jobConfigs.entrySet()) {
                entry.getKey().writeToParcel(obtain, 0);
                entry.getValue().writeToParcel(obtain, 0);
            }
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(obtain.marshall());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            obtain.recycle();
        }
    }

    /**
     * Drops the entry for (i, str, i2) and returns the host id it held. When no entry matched it
     * returns -1 and skips the file write.
     */
    public final int removeJob(int i, String str, int i2) {
        synchronized (jobConfigs) {
            AltJobManager.JobId jobId = new AltJobManager.JobId(i, str, i2);
            AltJobManager.JobConfig remove = jobConfigs.remove(jobId);
            if (remove != null) {
                saveJobs();
                return remove.realId;
            }
            return -1;
        }
    }

    /**
     * Returns the host id for the app's job. A new key gets the next id; an existing key keeps its
     * id and only has its class name and extras replaced. For example, with nextRealId 8 a new key
     * gets 8 and nextRealId becomes 9, and adding the same key again still returns 8. The file is
     * rewritten in both cases.
     */
    public final int addOrUpdateJob(int i, String str, int i2, String str2, PersistableBundle persistableBundle) {
        synchronized (jobConfigs) {
            AltJobManager.JobId jobId = new AltJobManager.JobId(i, str, i2);
            AltJobManager.JobConfig jobConfig = jobConfigs.get(jobId);
            if (jobConfig == null) {
                AltJobManager.JobConfig jobConfig2 = new AltJobManager.JobConfig(nextRealId++, str2, persistableBundle);
                jobConfigs.put(jobId, jobConfig2);
                jobConfig = jobConfig2;
            } else {
                jobConfig.className = str2;
                jobConfig.extras = persistableBundle;
            }
            saveJobs();
            return jobConfig.realId;
        }
    }

    /**
     * Linear scan by host id that returns the first matching key and config, or null.
     * findPendingJob and getPendingJobs call it while already holding the same lock, which Java
     * monitors allow.
     */
    public final Pair<AltJobManager.JobId, AltJobManager.JobConfig> findByRealId(int i) {
        synchronized (jobConfigs) {
            for (Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> next : jobConfigs.entrySet()) {
                if (next.getValue().realId == i) {
                    return new Pair<>(next.getKey(), next.getValue());
                }
            }
            return null;
        }
    }

    /**
     * Removes every entry whose vuid and package match, cancelling each one's host job on the real
     * scheduler as it goes. The file is written only if something was removed. TextUtils.equals
     * lets a null package match entries whose package name is null.
     */
    public final void cancelJobsForPackage(int i, String str) {
        synchronized (jobConfigs) {
            Iterator<Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig>> it = jobConfigs.entrySet().iterator();
            boolean z = false;
            while (it.hasNext()) {
                Map.Entry<AltJobManager.JobId, AltJobManager.JobConfig> next = it.next();
                AltJobManager.JobId key = next.getKey();
                if (key.vuid == i && TextUtils.equals(str, key.packageName)) {
                    // Removal must go through the iterator; removing from the HashMap directly
                    // during entrySet iteration would throw ConcurrentModificationException.
                    it.remove();
                    jobScheduler.cancel(next.getValue().realId);
                    z = true;
                }
            }
            if (z) {
                saveJobs();
            }
        }
    }

    /**
     * Walks the real scheduler's pending list for the job that (vuid i, package str, app job id
     * i2) maps to, and returns that JobInfo after rewriting its id and service to the app's own
     * values. Along the way it skips JobProxy jobs and cancels any pending job whose id has no
     * table entry. Returns null if nothing matches or the scheduler gives a null list.
     */
    public final JobInfo findPendingJob(int i, String str, int i2) {
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        if (allPendingJobs != null) {
            synchronized (jobConfigs) {
                for (int i3 = 0; i3 < allPendingJobs.size(); i3++) {
                    JobInfo jobInfo = allPendingJobs.get(i3);
                    if (jobInfo.getService().getClassName().equals(SandboxConfig.JOB_PROXY)) {
                        // Removing at i3 shifts the next element into slot i3, so the index steps
                        // back one; for example, a removal at 2 sets i3 to 1, and the loop
                        // increment brings it back to 2.
                        int i4 = i3 - 1;
                        allPendingJobs.remove(i3);
                        i3 = i4;
                    } else {
                        Pair<AltJobManager.JobId, AltJobManager.JobConfig> findByRealId = findByRealId(jobInfo.getId());
                        if (findByRealId == null) {
                            jobScheduler.cancel(jobInfo.getId());
                            int i5 = i3 - 1;
                            allPendingJobs.remove(i3);
                            i3 = i5;
                        } else if (findByRealId.first.vuid == i && findByRealId.first.packageName.equals(str) && findByRealId.first.jobId == i2) {
                            // Edits the JobInfo in place, so the caller sees the app's job id and
                            // component instead of the host's.
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, findByRealId.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobInfo, new ComponentName(findByRealId.first.packageName, findByRealId.second.className));
                            return jobInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Filters the list the same way as findPendingJob, but keeps every job of (vuid i, package
     * str), removes all others, and rewrites each kept JobInfo to its app-side id and component.
     * The returned list is the scheduler's own list edited in place, or null if the scheduler
     * returned null.
     */
    public final List<JobInfo> getPendingJobs(int i, String str) {
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        if (allPendingJobs != null) {
            synchronized (jobConfigs) {
                for (int i2 = 0; i2 < allPendingJobs.size(); i2++) {
                    JobInfo jobInfo = allPendingJobs.get(i2);
                    if (jobInfo.getService().getClassName().equals(SandboxConfig.JOB_PROXY)) {
                        int i3 = i2 - 1;
                        allPendingJobs.remove(i2);
                        i2 = i3;
                    } else {
                        Pair<AltJobManager.JobId, AltJobManager.JobConfig> findByRealId = findByRealId(jobInfo.getId());
                        if (findByRealId == null) {
                            jobScheduler.cancel(jobInfo.getId());
                            int i4 = i2 - 1;
                            allPendingJobs.remove(i2);
                            i2 = i4;
                        } else if (findByRealId.first.vuid != i || !findByRealId.first.packageName.equals(str)) {
                            int i5 = i2 - 1;
                            allPendingJobs.remove(i2);
                            i2 = i5;
                        } else {
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobInfo, findByRealId.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobInfo, new ComponentName(findByRealId.first.packageName, findByRealId.second.className));
                        }
                    }
                }
            }
        }
        return allPendingJobs;
    }

    /**
     * Forwards every channel factory to the saved delegate except openSelector, which wraps the
     * delegate's selector in a SelectorProxy with this proxy as its provider. delegate is static
     * and set only by installSelectorProvider, so that must run first.
     */
    public static final class SelectorProviderProxy extends SelectorProvider {
        private static SelectorProvider delegate;

        public final Channel inheritedChannel() throws IOException {
            return delegate.inheritedChannel();
        }

        public final DatagramChannel openDatagramChannel() throws IOException {
            return delegate.openDatagramChannel();
        }

        /**
         * This overload exists only from API 24, hence the narrower target.
         */
        @TargetApi(24)
        public final DatagramChannel openDatagramChannel(ProtocolFamily protocolFamily) throws IOException {
            return delegate.openDatagramChannel(protocolFamily);
        }

        public final Pipe openPipe() throws IOException {
            return delegate.openPipe();
        }

        public final AbstractSelector openSelector() throws IOException {
            return new SelectorProxy(this, delegate.openSelector());
        }

        public final ServerSocketChannel openServerSocketChannel() throws IOException {
            return delegate.openServerSocketChannel();
        }

        public final SocketChannel openSocketChannel() throws IOException {
            return delegate.openSocketChannel();
        }
    }

    /**
     * Selector that passes all work to a wrapped selector while reporting the proxy provider as
     * its own; keys and selected sets come straight from the wrapped selector.
     */
    public static final class SelectorProxy extends AbstractSelector {
        private Selector selector;

        public SelectorProxy(SelectorProvider selectorProvider, Selector wrapped) {
            super(selectorProvider);
            selector = wrapped;
        }

        /**
         * AbstractSelector.close calls this once, so closing the proxy releases the wrapped
         * selector.
         */
        protected final void implCloseSelector() throws IOException {
            this.selector.close();
        }

        public final Set<SelectionKey> keys() {
            return this.selector.keys();
        }

        /**
         * Registration is invoked on the wrapped selector, so the returned key belongs to that
         * selector rather than to this proxy.
         */
        protected final SelectionKey register(AbstractSelectableChannel abstractSelectableChannel, int i, Object obj) {
            return com.melvabex.sandbox.r.java.nio.channels.spi.AbstractSelector.register.invoke(this.selector, abstractSelectableChannel, i, obj);
        }

        public final int select() throws IOException {
            return this.selector.select();
        }

        public final int select(long j) throws IOException {
            return this.selector.select(j);
        }

        public final int selectNow() throws IOException {
            return this.selector.selectNow();
        }

        public final Set<SelectionKey> selectedKeys() {
            return this.selector.selectedKeys();
        }

        /**
         * A ClosedSelectorException is rethrown, but any other failure from the wrapped wakeup
         * returns this proxy instead of propagating.
         */
        public final Selector wakeup() {
            try {
                return this.selector.wakeup();
            } catch (ClosedSelectorException e) {
                throw e;
            } catch (Throwable th) {
                return this;
            }
        }
    }
}
