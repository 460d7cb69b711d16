package com.melvabex.sandbox.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.ResultReceiver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each sandbox event to every monitor added. Queries take the first monitor's answer that
 * is not empty.
 */
public class MonitorDispatcher implements SandboxMonitor {
    private final List<SandboxMonitor> monitors = new CopyOnWriteArrayList<>();

    public void addMonitor(SandboxMonitor monitor) {
        if (monitor != null && !monitors.contains(monitor)) {
            monitors.add(monitor);
        }
    }

    @Override
    public void onEvent(int type, Map<String, String> attrs) {
        for (SandboxMonitor m : monitors) {
            m.onEvent(type, attrs);
        }
    }

    @Override
    public void onPackageActive(String packageName) {
        for (SandboxMonitor m : monitors) {
            m.onPackageActive(packageName);
        }
    }

    @Override
    public void onPackageExited(String packageName) {
        for (SandboxMonitor m : monitors) {
            m.onPackageExited(packageName);
        }
    }

    @Override
    public void onPackageStarted(String packageName) {
        for (SandboxMonitor m : monitors) {
            m.onPackageStarted(packageName);
        }
    }

    @Override
    public void onPackageStopped(String packageName) {
        for (SandboxMonitor m : monitors) {
            m.onPackageStopped(packageName);
        }
    }

    @Override
    public void onPackageKilled(String packageName) {
        for (SandboxMonitor m : monitors) {
            m.onPackageKilled(packageName);
        }
    }

    @Override
    public void onReport(int userId, int pid, String type, String intent) {
        for (SandboxMonitor m : monitors) {
            m.onReport(userId, pid, type, intent);
        }
    }

    @Override
    public void onServiceCreated(ComponentName component) {
        for (SandboxMonitor m : monitors) {
            m.onServiceCreated(component);
        }
    }

    @Override
    public void onServiceDestroyed(ComponentName component) {
        for (SandboxMonitor m : monitors) {
            m.onServiceDestroyed(component);
        }
    }

    @Override
    public void onCrash(String packageName, boolean foreground) {
        for (SandboxMonitor m : monitors) {
            m.onCrash(packageName, foreground);
        }
    }

    @Override
    public void onInstallReferrer(int userId, ComponentName component, Intent intent) {
        for (SandboxMonitor m : monitors) {
            m.onInstallReferrer(userId, component, intent);
        }
    }

    @Override
    public void onUserEvent(int userId) {
        for (SandboxMonitor m : monitors) {
            m.onUserEvent(userId);
        }
    }

    @Override
    public boolean handleRequest(int userId, String packageName, ResultReceiver receiver) {
        for (SandboxMonitor m : monitors) {
            if (m.handleRequest(userId, packageName, receiver)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getPackageStatus(String packageName) {
        for (SandboxMonitor m : monitors) {
            int status = m.getPackageStatus(packageName);
            if (status != 0) {
                return status;
            }
        }
        return 0;
    }

    @Override
    public int getActiveCount() {
        int count = 0;
        for (SandboxMonitor m : monitors) {
            count += m.getActiveCount();
        }
        return count;
    }

    @Override
    public String getInfo() {
        for (SandboxMonitor m : monitors) {
            String info = m.getInfo();
            if (info != null && info.length() > 0) {
                return info;
            }
        }
        return "";
    }

    @Override
    public void prepareBootBroadcasts() {
        for (SandboxMonitor m : monitors) {
            m.prepareBootBroadcasts();
        }
    }
}
