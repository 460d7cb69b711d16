package com.melvabex.sandbox;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.BoxApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Process, signal and file helpers of the sandbox, in Java: the host ships no native library, so
 * no file-system redirection is installed in the stub processes.
 */
public class NativeUtils {

    /**
     * Sends the signal; returns 0 when the process is there, -1 when it is gone.
     */
    public static int nativeSendSignal(int pid, int signal) {
        if (!new File("/proc/" + pid).exists()) {
            return -1;
        }
        if (signal != 0) {
            Process.sendSignal(pid, signal);
        }
        return 0;
    }

    /**
     * Ends the host's other processes; with all false the stub slots that still have a record stay.
     */
    public static void nativeKillOrphans(boolean all) {
        Context context = BoxApplication.getInstance();
        if (context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.uid == Process.myUid() && info.pid != Process.myPid()
                    && (all || info.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)) {
                Process.killProcess(info.pid);
            }
        }
    }

    /**
     * False: without the native library no file access is redirected.
     */
    public static boolean isHooked() {
        return false;
    }

    /**
     * The real path behind a path a sandboxed app uses; without redirection that is the path
     * itself, made canonical.
     */
    public static String resolvePath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }

    /**
     * True when the crashing thread is still there to be reported on.
     */
    public static boolean nativePrepareCrashReport(int pid, int tid) {
        return new File(String.format(Locale.ENGLISH, "/proc/%d/task/%d", pid, tid)).exists();
    }

    /**
     * Logs the crash of a sandboxed thread.
     */
    public static int nativeCrashReport(int pid, int tid, int type, int code) {
        Logger.error("sandbox crash pid=%d tid=%d type=%d code=%d", pid, tid, type, code);
        return 0;
    }

    /**
     * Deletes the dir and all it holds; returns 0 when it is gone.
     */
    public static int nativeRmDir(String path) {
        delete(new File(path));
        return new File(path).exists() ? -1 : 0;
    }

    /**
     * Adds up the sizes of the files under the path and reports the total as result type 1;
     * the walk stops early when the observer says it is cancelled.
     */
    public static void nativeScanFolder(NativeObserver observer, String path) {
        long[] state = new long[2];
        scan(new File(path), observer, state);
        observer.onResult(1, state[0]);
    }

    private static boolean scan(File f, NativeObserver observer, long[] state) {
        int threshold = observer.cancelCheckThreshold();
        if (threshold > 0 && ++state[1] % threshold == 0 && observer.isCancled()) {
            return false;
        }
        File[] files = f.isDirectory() ? f.listFiles() : null;
        if (files == null) {
            state[0] += f.length();
            return true;
        }
        for (File c : files) {
            if (!scan(c, observer, state)) {
                return false;
            }
        }
        return true;
    }

    private static void delete(File f) {
        File[] files = f.isDirectory() ? f.listFiles() : null;
        if (files != null) {
            for (File c : files) {
                delete(c);
            }
        }
        f.delete();
    }
}
