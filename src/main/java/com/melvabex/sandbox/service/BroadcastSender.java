/*
 * Tracks, per pid, whether a sandboxed process is active and decides on its first start which
 * broadcasts to replay into it. onProcessStart reads and updates state under the object lock,
 * consults PackageService for a per-pid setup flag, and then posts a ProcessStartTask to the main
 * looper. The task resolves manifest receivers through the host package manager, keeps only
 * packages in SandboxRules.allowedPackages, and sends explicit copies through
 * VirtualActivityManager. init must run before onProcessStart, because processState stays null
 * until then.
 */
package com.melvabex.sandbox.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

import com.ixtatec.assistant.SandboxConfig;
import com.ixtatec.assistant.SandboxRules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BroadcastSender {

    /**
     * Read only by isProtected, which also requires SandboxConfig.disableFlagU to be set.
     */
    private static final Set<String> SYSTEM_PACKAGES = new HashSet<>();
    private PackageService processState;
    private VirtualActivityManager service;
    /**
     * Three states per pid: a missing key means never started, false means stopped through
     * markStopped, and true means active. onProcessStart depends on the difference between missing
     * and false.
     */
    private SparseBooleanArray pidActive;
    private Handler mainHandler;

    static {
        SYSTEM_PACKAGES.add("com.google.android.gms.persistent");
        SYSTEM_PACKAGES.add("com.google.process.gapps");
    }

    public BroadcastSender(VirtualActivityManager service) {
        this.service = service;
        pidActive = new SparseBooleanArray();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each matching receiver gets its own copy of the broadcast with an explicit component, so
     * every copy reaches exactly one receiver. Receivers from packages outside the allowed set are
     * silently skipped.
     */
    private void addReceivers(List<Intent> list, Intent bcast) {
        List<ResolveInfo> receivers = service.getContext().getPackageManager().queryBroadcastReceivers(bcast, 0);
        for (ResolveInfo receiver : receivers) {
            if (SandboxRules.allowedPackages.contains(receiver.activityInfo.packageName)) {
                list.add(new Intent(bcast).setComponent(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name)));
            }
        }
    }

    public static boolean isProtected(String pid) {
        return SandboxConfig.disableFlagU && SYSTEM_PACKAGES.contains(pid);
    }

    public final void init() {
        processState = service.getPackageService();
    }

    public final void onProcessStart(int pid) {
        boolean sendSimState = false;
        boolean sendBootBroadcasts = false;

        synchronized (this) {
            // Cases: an active pid does nothing. A first start whose setup flag is unset marks the
            // flag and queues the SIM state replay. A first start with the flag already set queues
            // the boot broadcasts. A pid that was stopped and restarts queues nothing and only
            // becomes active again.
            if (!pidActive.get(pid)) {
                if (!processState.isGmsSetupCompleted(pid)) {
                    processState.markGmsSetupCompleted(pid);
                    sendSimState = true;
                } else if (pidActive.indexOfKey(pid) < 0) {
                    sendBootBroadcasts = true;
                }

                pidActive.put(pid, true);
            }
        }

        // The task is posted after the lock is released, so broadcasts run on the main thread
        // without holding this monitor.
        if (sendSimState || sendBootBroadcasts) {
            mainHandler.post(new ProcessStartTask(pid, sendSimState, sendBootBroadcasts));
        }
    }

    public final void markStopped(int pid) {
        synchronized (this) {
            pidActive.put(pid, false);
        }
    }

    public final boolean isStarted(int pid) {
        synchronized (this) {
            // A pid never seen returns false, the SparseBooleanArray default.
            return pidActive.get(pid);
        }
    }

    final class ProcessStartTask
            implements Runnable {
        private int userId;
        private boolean sendSimState;
        private boolean sendBootBroadcasts;

        public ProcessStartTask(int pid, boolean state, boolean bootBroadcasts) {
            userId = pid;
            sendSimState = state;
            sendBootBroadcasts = bootBroadcasts;
        }

        @Override
        public final void run() {
            if (sendBootBroadcasts) {
                // The monitor is prepared before any boot-time intent is sent.
                VirtualActivityManager.getMonitor().prepareBootBroadcasts();

                List<Intent> bootIntents = new ArrayList<>();
                addReceivers(bootIntents, new Intent("android.intent.action.BOOT_COMPLETED"));
                addReceivers(bootIntents, new Intent("android.location.PROVIDERS_CHANGED"));
                addReceivers(bootIntents, new Intent("android.location.MODE_CHANGED"));
                for (int i = 0; i < bootIntents.size(); i++) {
                    service.sendBroadcast(userId, bootIntents.get(i));
                }
            }

            if (sendSimState) {
                List<Intent> registeredReceivers = new ArrayList<>();
                // Registering a null receiver only returns the current sticky SIM_STATE_CHANGED
                // intent, or null if there is none. Its receivers are then resolved against that
                // intent so that its extras are replayed.
                Intent registered = service.getContext().registerReceiver(null, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
                if (registered != null) {
                    addReceivers(registeredReceivers, registered);
                }

                for (int i = 0; i < registeredReceivers.size(); i++) {
                    service.sendBroadcast(userId, registeredReceivers.get(i));
                }
            }

            // The account manager hears of boot only after the broadcasts above have been sent.
            if (sendBootBroadcasts) {
                service.getAccountManager().onBootCompleted(userId);
            }
        }
    }
}
