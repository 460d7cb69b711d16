package com.melvabex.sandbox.hook;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.ixtatec.assistant.SandboxIntents;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sandbox's tasks: which sandboxed activities run, in which stub process and task. It turns
 * a sandboxed activity start into the intent of a stub activity (ActivityProxy$Pn) of the slot
 * that runs the activity's process, starting that process when needed.
 */
public class ComponentKeys {
    private final VirtualActivityManager vam;
    /**
     * Task id -> task, oldest first.
     */
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    /**
     * Starts handed out by prepareStart whose activity has not been created yet.
     */
    private final List<Entry> pending = new ArrayList<>();
    private int nextTaskId = 1;

    public ComponentKeys(VirtualActivityManager vam) {
        this.vam = vam;
    }

    /**
     * The stub intent that starts the activity in its process's slot; null when no slot can run
     * it. The caller (the activity behind token) is named when it wants a result.
     */
    public Intent prepareStart(int userId, VirtualActivityManager.ProcessRecord caller, IBinder token,
                               Intent intent, ActivityInfo info, Bundle options, int requestCode) {
        // The process is started before this lock is taken: the server calls invalidate while
        // holding its own process lock.
        int vpid = vam.startProcessIfNeeded(userId, info.packageName, info.processName, true,
                SandboxIntents.describeActivity(info, intent));
        if (vpid < 0) {
            return null;
        }
        synchronized (this) {
            return wrap(userId, vpid, token, intent, info, requestCode);
        }
    }

    private Intent wrap(int userId, int vpid, IBinder token, Intent intent, ActivityInfo info, int requestCode) {
        Entry from = find(token);
        String affinity = info.taskAffinity != null ? info.taskAffinity : info.packageName;
        Task task = from != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 ? from.task : taskFor(userId, affinity);
        Entry entry = new Entry(task, userId, vpid, new ComponentName(info.packageName, info.name), intent);
        pending.add(entry);
        Intent root = task.stack.isEmpty() ? null : task.stack.get(0).intent;
        return SandboxIntents.wrapActivityLaunch(userId, vpid, intent,
                requestCode >= 0 && from != null ? from.component.getPackageName() : null,
                requestCode >= 0 && from != null ? from.component.getClassName() : null,
                info, affinity, root, false, 0);
    }

    public Intent[] prepareStarts(int userId, VirtualActivityManager.ProcessRecord caller, IBinder token,
                                  Intent[] intents, ActivityInfo[] infos, Bundle options) {
        Intent[] out = new Intent[intents.length];
        for (int i = 0; i < intents.length; i++) {
            out[i] = prepareStart(userId, caller, token, intents[i], infos[i], options, -1);
            if (out[i] == null) {
                return null;
            }
        }
        return out;
    }

    private Task taskFor(int userId, String affinity) {
        for (Task task : tasks.values()) {
            if (task.userId == userId && affinity.equals(task.affinity)) {
                return task;
            }
        }
        Task task = new Task(nextTaskId++, userId, affinity);
        tasks.put(task.id, task);
        return task;
    }

    /**
     * A sandboxed activity was created in a stub process: it goes on top of the task its start
     * was given.
     */
    public synchronized void onActivityCreated(VirtualActivityManager.ProcessRecord process, IBinder token,
                                               ComponentName component, int pid, int requestId, String packageName,
                                               String resultWho, int requestCode, Intent intent, int flags, int serviceId) {
        Entry entry = null;
        for (Iterator<Entry> it = pending.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (e.component.equals(component) && e.userId == process.vuid) {
                entry = e;
                it.remove();
                break;
            }
        }
        if (entry == null) {
            entry = new Entry(taskFor(process.vuid, component.getPackageName()), process.vuid, process.vpid, component, intent);
        }
        entry.token = token;
        entry.process = process;
        entry.task.stack.add(entry);
    }

    public synchronized void setActivityResumed(IBinder token, boolean resumed) {
        Entry entry = find(token);
        if (entry != null) {
            entry.resumed = resumed;
            if (resumed) {
                tasks.remove(entry.task.id);
                tasks.put(entry.task.id, entry.task);
            }
        }
    }

    /**
     * Drops the activities of processes that are gone, and tasks left empty.
     */
    public synchronized void invalidate() {
        for (Iterator<Task> it = tasks.values().iterator(); it.hasNext(); ) {
            Task task = it.next();
            for (Iterator<Entry> e = task.stack.iterator(); e.hasNext(); ) {
                if (e.next().process.marked) {
                    e.remove();
                }
            }
            if (task.stack.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * The task of the activity; -1 when it is unknown, or not the task's root and onlyRoot.
     */
    public synchronized int getTaskForActivity(int userId, IBinder token, int flags, boolean onlyRoot) {
        Entry entry = find(token);
        if (entry == null || entry.userId != userId || (onlyRoot && entry.task.stack.get(0) != entry)) {
            return -1;
        }
        return entry.task.id;
    }

    public synchronized ActivityManager.RunningTaskInfo getTaskInfo(int userId, IBinder token) {
        Entry entry = find(token);
        return entry != null && entry.userId == userId ? entry.task.info() : null;
    }

    /**
     * The user's tasks, most recently used first.
     */
    public synchronized List<ActivityManager.RunningTaskInfo> getAppTasks(int userId, int flags) {
        List<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.userId == userId && !task.stack.isEmpty()) {
                list.add(0, task.info());
            }
        }
        return list;
    }

    public synchronized List<ActivityManager.RecentTaskInfo> getRecentTasks(int userId, int maxNum, int flags) {
        List<ActivityManager.RecentTaskInfo> list = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo running : getAppTasks(userId, flags)) {
            if (list.size() >= maxNum) {
                break;
            }
            ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
            info.id = running.id;
            info.persistentId = running.id;
            info.baseIntent = tasks.get(running.id).stack.get(0).intent;
            info.origActivity = running.baseActivity;
            list.add(info);
        }
        return list;
    }

    /**
     * True when no activity of the user runs in the slot.
     */
    public synchronized boolean isStackEmpty(int userId, int vpid) {
        for (Task task : tasks.values()) {
            for (Entry entry : task.stack) {
                if (entry.userId == userId && entry.vpid == vpid) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The top activity of the user's most recently used task.
     */
    public synchronized ComponentName getTopActivity(int userId) {
        List<ActivityManager.RunningTaskInfo> list = getAppTasks(userId, 0);
        return list.isEmpty() ? null : list.get(0).topActivity;
    }

    public synchronized void dump(StringBuffer out) {
        for (Task task : tasks.values()) {
            out.append("Task #").append(task.id).append(" user=").append(task.userId)
                    .append(" affinity=").append(task.affinity).append('\n');
            for (Entry entry : task.stack) {
                out.append("  ").append(entry.component.flattenToShortString()).append(" vpid=").append(entry.vpid)
                        .append(entry.resumed ? " resumed" : "").append('\n');
            }
        }
    }

    private Entry find(IBinder token) {
        if (token == null) {
            return null;
        }
        for (Task task : tasks.values()) {
            for (Entry entry : task.stack) {
                if (token.equals(entry.token)) {
                    return entry;
                }
            }
        }
        return null;
    }

    private static final class Task {
        final int id;
        final int userId;
        final String affinity;
        final List<Entry> stack = new ArrayList<>();

        Task(int id, int userId, String affinity) {
            this.id = id;
            this.userId = userId;
            this.affinity = affinity;
        }

        ActivityManager.RunningTaskInfo info() {
            ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
            info.id = id;
            info.numActivities = stack.size();
            info.baseActivity = stack.isEmpty() ? null : stack.get(0).component;
            info.topActivity = stack.isEmpty() ? null : stack.get(stack.size() - 1).component;
            return info;
        }
    }

    private static final class Entry {
        final Task task;
        final int userId;
        final int vpid;
        final ComponentName component;
        final Intent intent;
        IBinder token;
        VirtualActivityManager.ProcessRecord process;
        boolean resumed;

        Entry(Task task, int userId, int vpid, ComponentName component, Intent intent) {
            this.task = task;
            this.userId = userId;
            this.vpid = vpid;
            this.component = component;
            this.intent = intent;
        }
    }
}
