/*
 * Turns crashes of sandboxed processes into log files under the app's external log directory. A
 * background thread listens on the local socket sandbox_debuggerd, where a peer sends a thread id
 * and two values. If that thread belongs to a known sandbox process, the crash goes through
 * reportCrash. reportCrashInternal allows one report per package per 10 seconds and queues a
 * CrashReport to a handler thread started on demand. That thread writes logcat output plus crash
 * details, limits the number of logs per package, tells listeners the result code, and stops
 * itself 5 seconds after its last report.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.p.PluginHelper;
import com.melvabex.sandbox.service.SandboxMonitor;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReporter {
    /**
     * Single instance created by getInstance with the application context.
     */
    private static CrashReporter instance;

    private Context appContext;
    private CrashSocketThread debuggerThread;
    private VirtualActivityManager sandboxService;
    private HandlerThread crashThread;
    private Handler crashHandler;
    /**
     * Package name to the time of its last successful log write; reportCrashInternal reads it for
     * throttling.
     */
    private Map<String, Long> lastReportTimes;
    /**
     * Listeners are held weakly, and notifyListeners drops entries whose listener has been
     * collected.
     */
    private Set<WeakReference<CrashListener>> listeners;

    private CrashReporter(Context context) {
        this.appContext = context;
        lastReportTimes = new ConcurrentHashMap<String, Long>();
        debuggerThread = new CrashSocketThread();
        listeners = new HashSet();
        // Starting here means the socket listener runs as soon as the singleton exists.
        debuggerThread.start();
    }

    /**
     * Runs on the crash thread and returns a status code: -1 for no package, -2 when external
     * storage is not mounted, -4 when the temp file could not be created, -3 when any step below
     * threw (the temp file is then deleted), and 0 on success. The temp file first receives the
     * last 1000 lines of the main logcat buffer, then the crash details are appended and it is
     * moved into the package's folder.
     */
    private int writeCrashLog(CrashReport report) {
        int code;

        boolean error = false;
        if (TextUtils.isEmpty(report.packageName)) {
            return -1;
        } else if (!Environment.getExternalStorageState().equals("mounted")) {
            return -2;
        } else {
            File logDir = getCrashLogDir(this.appContext, report.packageName);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File crashFile = createCrashFile(this.appContext);
            if (crashFile == null || !crashFile.exists()) {
                return -4;
            }
            FileWriter fileWriter = null;
            try {
                // Taken before the optional sleep, so the recorded crash time is when handling
                // began, not when the delay ended.
                long currentTimeMillis = System.currentTimeMillis();
                // The delay runs before the logcat dump, so lines logged during it are included;
                // reports queued behind this one wait for it.
                if (report.delayMillis > 0) {
                    Thread.sleep(report.delayMillis);
                }
                // waitFor blocks until logcat has written the file, which must be done before the
                // append below opens it.
                Runtime.getRuntime().exec(new StringBuilder("logcat -v threadtime -d -b main -t 1000 -f ").append(crashFile.getAbsolutePath()).toString()).waitFor();
                // Opened in append mode so the logcat text already in the file is kept.
                fileWriter = new FileWriter(crashFile.getAbsolutePath(), true);
                PrintWriter printWriter = new PrintWriter(fileWriter);
                printWriter.write("\n\n--------crash info start-------\n");
                printWriter.write("crash vuid=" + report.vuid + "\n");
                printWriter.write("crash did=" + (sandboxService != null ? sandboxService.getMonitorInfo() : null) + "\n");
                printWriter.write("crash hasactivity=" + report.hasActivity + "\n");
                printWriter.write("crash time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(currentTimeMillis)) + "\n");
                if (report.extraInfo != null) {
                    printWriter.append(report.extraInfo);
                }
                printWriter.write("--------crash info end-------\n");
                if (report.activityStack != null) {
                    printWriter.write("\n--------activity stack start-------\n");
                    printWriter.write(report.activityStack);
                    printWriter.write("--------activity stack end-------\n");
                }
                printWriter.flush();
                printWriter.close();
                File[] listFiles = logDir.listFiles();
                // Log names are log_ plus a timestamp in year-first order, so the lowest name is
                // the oldest log. Once five or more exist, one is deleted before the new one is
                // added, so the count stays at five.
                if (listFiles != null && listFiles.length >= 5) {
                    File file = null;
                    for (File file2 : listFiles) {
                        if (file == null || file.getName().compareTo(file2.getName()) > 0) {
                            file = file2;
                        }
                    }
                    if (file != null) {
                        file.delete();
                    }
                }
                // The final file goes into the package folder from getCrashLogDir, while the temp
                // file was created in its parent log directory.
                File file3 = new File(logDir, "log_" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(new Date()));
                if (!file3.exists()) {
                    file3.createNewFile();
                }
                crashFile.renameTo(file3);
                // Recorded only after a successful move, so a failed write does not start the
                // 10-second throttle.
                lastReportTimes.put(report.packageName, Long.valueOf(System.currentTimeMillis()));
            } catch (Throwable th) {
                th.printStackTrace();
                error = true;
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (error) {
                crashFile.delete();
                code = -3;
            } else {
                code = 0;
            }
        }
        return code;
    }

    /**
     * Creates the singleton on the first call; later calls ignore the passed context.
     */
    public static synchronized CrashReporter getInstance(Context context) {
        CrashReporter crashReporter;
        synchronized (CrashReporter.class) {

            if (instance == null) {
                instance = new CrashReporter(context.getApplicationContext());
            }
            crashReporter = instance;
        }
        return crashReporter;
    }

    /**
     * Per-package folder under the external files log directory; createCrashFile puts temp files
     * in that parent directory.
     */
    public static File getCrashLogDir(Context context, String str) {
        return new File(context.getExternalFilesDir("log"), str);
    }

    /**
     * Calls each live listener with the package and status code. An empty set returns without
     * taking the lock.
     */
    private void notifyListeners(String packageName, int code) {
        if (listeners.size() > 0) {
            synchronized (listeners) {
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    CrashListener listener = (CrashListener) ((WeakReference) it.next()).get();
                    if (listener != null) {
                        listener.onCrashReported(packageName, code);
                    } else {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Called by the handler when it shuts the crash thread down, so the next report starts a fresh
     * thread; always returns null.
     */
    static HandlerThread clearCrashThread(CrashReporter reporter) {
        reporter.crashThread = null;
        return null;
    }

    /**
     * Creates an empty file named .crashlog plus a generated part, with no suffix, in the external
     * log directory; returns null if creation throws.
     */
    public static File createCrashFile(Context context) {
        File file;
        try {
            file = File.createTempFile(".crashlog", "", context.getExternalFilesDir("log"));
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Clears crashHandler alongside clearCrashThread; always returns null.
     */
    static Handler clearCrashHandler(CrashReporter reporter) {
        reporter.crashHandler = null;
        return null;
    }

    /**
     * Normal entry point, subject to the 10-second per-package throttle.
     */
    public void reportCrash(int vuid, String packageName, String extraInfo, int delayMillis, boolean hasActivity) {
        reportCrashInternal(vuid, packageName, extraInfo, delayMillis, hasActivity, false);
    }

    /**
     * An empty package name is reported to listeners as -1 at once. Otherwise a CrashReport is
     * queued if immediate is set, if the package has no earlier log, or if the last log is at
     * least 10000 ms old; in any other case the call returns without notifying anyone. For
     * example, after a log at time t, a crash at t+4000 ms is dropped and one at t+10000 ms is
     * queued.
     */
    public void reportCrashInternal(final int vuid, final String packageName, final String extraInfo, final int delayMillis, final boolean hasActivity, boolean immediate) {
        if (TextUtils.isEmpty(packageName)) {
            notifyListeners(packageName, -1);
            return;
        }
        Long l = lastReportTimes.get(packageName);
        if (immediate || l == null || System.currentTimeMillis() - l.longValue() >= 10000) {
            synchronized (CrashReporter.class) {
                // The thread is started here and torn down by message 2; both steps hold the class
                // lock, so they cannot overlap.
                if (crashThread == null) {
                    crashThread = new HandlerThread("crashthread");
                    crashThread.start();
                    crashHandler = new CrashMessageHandler(crashThread.getLooper());
                }
                // Cancels any pending shutdown so the thread stays up for this report.
                crashHandler.removeMessages(2);
                Message message = Message.obtain();
                CrashReport crashReport = new CrashReport((byte) 0);
                crashReport.vuid = vuid;
                crashReport.delayMillis = delayMillis;
                crashReport.packageName = packageName;
                crashReport.extraInfo = extraInfo;
                // The activity stack is dumped now on the caller's thread, not later when the log
                // is written.
                crashReport.activityStack = sandboxService != null ? sandboxService.dumpActivityStacks() : null;
                crashReport.hasActivity = hasActivity;
                message.what = 1;
                message.obj = crashReport;
                crashHandler.sendMessage(message);
            }
            return;
        }
    }

    public void setSandboxService(VirtualActivityManager virtualActivityManager) {
        sandboxService = virtualActivityManager;
    }

    /**
     * Message 1 writes one report and notifies listeners, and once no reports remain queued it
     * schedules message 2 for 5000 ms later. Message 2 quits the thread and clears both fields
     * unless a new report arrived in the meantime.
     */
    final class CrashMessageHandler extends Handler {
        private CrashReporter reporter;

        public CrashMessageHandler(Looper looper) {
            super(looper);
            this.reporter = CrashReporter.this;
        }

        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    this.reporter.notifyListeners(((CrashReport) message.obj).packageName, this.reporter.writeCrashLog((CrashReport) message.obj));
                    if (!hasMessages(1)) {
                        removeMessages(2);
                        sendEmptyMessageDelayed(2, 5000);
                    }
                    break;
                case 2:
                    // Holding the class lock stops reportCrashInternal from queuing to this
                    // handler between the check and the quit.
                    synchronized (CrashReporter.class) {
                        if (!hasMessages(1)) {
                            removeMessages(2);
                            this.reporter.crashThread.quit();
                            CrashReporter.clearCrashThread(this.reporter);
                            CrashReporter.clearCrashHandler(this.reporter);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the package name and the status code from writeCrashLog, or -1 for an empty package
     * name.
     */
    public interface CrashListener {
        void onCrashReported(String str, int i);
    }

    /**
     * Handles one connection at a time. It reads the request, replies with a single zero byte and
     * closes the socket. The crash is reported only if the thread exists under the peer's pid, the
     * peer is a sandbox process with an init package, and native preparation succeeded.
     */
    public final class CrashSocketThread extends Thread {
        private LocalServerSocket serverSocket;
        private boolean running = true;
        private CrashReporter owner;

        public CrashSocketThread() {
            super();
            CrashReporter reporter = CrashReporter.this;
            this.owner = reporter;
            setName("sandbox_debuggerd");
        }

        public final void run() {
            super.run();
            try {
                // If the socket cannot be created, running is cleared and the accept loop never
                // runs.
                this.serverSocket = new LocalServerSocket("sandbox_debuggerd");
            } catch (IOException e) {
                e.printStackTrace();
                this.running = false;
            }
            while (this.running) {
                LocalSocket accept = null;
                try {
                    accept = this.serverSocket.accept();
                    Credentials credentials = accept.getPeerCredentials();
                    // 12-byte request: thread id followed by two crash values
                    byte[] bArr = new byte[12];
                    ByteBuffer order = ByteBuffer.wrap(bArr).order(ByteOrder.nativeOrder());
                    // A single read; if fewer than 12 bytes arrive, the remaining values stay
                    // zero.
                    accept.getInputStream().read(bArr);
                    int tid = order.getInt();
                    int crashType = order.getInt();
                    int crashCode = order.getInt();
                    boolean prepared;
                    VirtualActivityManager.ProcessRecord process;
                    // The tid is checked under /proc for the peer's own pid, so only a thread of
                    // the connecting process passes.
                    if (new File(String.format(Locale.ENGLISH, "/proc/%d/task/%d", new Object[]{Integer.valueOf(credentials.getPid()), Integer.valueOf(tid)})).exists()) {
                        process = this.owner.sandboxService.getProcessByPid(credentials.getPid());
                        if (process != null && process.initPackage != null) {
                            prepared = NativeUtils.nativePrepareCrashReport(credentials.getPid(), tid);
                        } else {
                            prepared = false;
                        }
                    } else {
                        prepared = false;
                        process = null;
                    }
                    try {
                        // The reply is sent and the socket closed before any crash handling, which
                        // then runs without the peer connected.
                        accept.getOutputStream().write(0);
                    } catch (Exception e2) {
                    }
                    accept.close();
                    if (prepared) {
                        NativeUtils.nativeCrashReport(credentials.getPid(), tid, crashType, crashCode);
                        boolean isTopProcess = this.owner.sandboxService.isProcessOf(credentials.getPid());
                        // process is non-null here, because prepared is only true when the process
                        // was found.
                        this.owner.reportCrash(process.vuid, process.initPackage, null, 0, isTopProcess);
                        SandboxMonitor monitor = VirtualActivityManager.getMonitor();
                        if (monitor != null) {
                            monitor.onCrash(process.initPackage, isTopProcess);
                        }
                        PluginHelper.increaseCrashRecord(SandboxClient.getVuid(), process.initPackage);
                        Object[] logArgs = {process.initPackage, Boolean.valueOf(isTopProcess)};
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    if (accept != null) {
                        try {
                            accept.close();
                        } catch (IOException e5) {
                        }
                    }
                }
            }
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
    }
}
