package com.download;

import com.ixtatec.assistant.AppUtils;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.download.task.DownloadTaskInfo;
import com.ixtatec.assistant.DownloadDao;
import com.ixtatec.assistant.sdk.BoxApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads resources, plugins and apps recorded in download.db (DownloadDao): each task is
 * fetched over HTTP on a worker thread into its file, resuming with a Range request from the bytes
 * already there. Listeners hear every change of a task on the main thread.
 */
public class DownloadManager {

    /**
     * Told on the main thread whenever a task's status or sizes change.
     */
    public interface DownloadListener {
        void onDownloadChanged(DownloadTaskInfo info);
    }

    private static DownloadManager instance;

    private final Map<String, Worker> workers = new HashMap<>();

    private final List<DownloadListener> listeners = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    private boolean downloadOnlyWifi = AppUtils.isDownloadOnlyWifi();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private static Context context() {
        return BoxApplication.getInstance();
    }

    /**
     * When set, a task added while the device is off Wi-Fi waits paused until it is resumed.
     */
    public void setDownloadOnlyWifi(boolean downloadOnlyWifi) {
        this.downloadOnlyWifi = downloadOnlyWifi;
    }

    public synchronized void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Records the task (a task already stored under its id is kept) and starts it. Without a file
     * path the file goes to the app's download folder, named after the URL.
     */
    public synchronized void addTask(DownloadTaskInfo info) {
        if (TextUtils.isEmpty(info.getFilePath())) {
            File dir = context().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = new File(context().getFilesDir(), "download");
            }
            String name = info.getUrl() == null ? null : Uri.parse(info.getUrl()).getLastPathSegment();
            info.setFilePath(new File(dir, TextUtils.isEmpty(name) ? info.getDownloadId() : name).getAbsolutePath());
        }
        DownloadDao.insertTask(context(), info.getDownloadId(), info.getType(), info.getTitle(), info.getUrl(),
                info.getFilePath(), info.getExtra());
        DownloadTaskInfo stored = DownloadDao.getTaskById(context(), info.getDownloadId());
        if (stored == null || stored.getStatus() == 5) {
            return;
        }
        stored.setNotifition(info.isNotifition());
        if (downloadOnlyWifi && !onWifi()) {
            setStatus(stored, 4);
        } else {
            run(stored);
        }
    }

    /**
     * Stops the task and deletes its row; its file stays.
     */
    public synchronized void removeTask(String id) {
        Worker worker = workers.remove(id);
        if (worker != null) {
            worker.stopped = true;
        }
        DownloadDao.deleteTask(context(), id);
    }

    public synchronized void pause(String id) {
        Worker worker = workers.remove(id);
        if (worker != null) {
            worker.stopped = true;
            setStatus(worker.info, 4);
        }
    }

    /**
     * Starts a stored task that is not finished or running.
     */
    public synchronized void resume(String id) {
        DownloadTaskInfo info = DownloadDao.getTaskById(context(), id);
        if (info != null && info.getStatus() != 5) {
            run(info);
        }
    }

    private void run(DownloadTaskInfo info) {
        if (workers.containsKey(info.getDownloadId())) {
            return;
        }
        Worker worker = new Worker(info);
        workers.put(info.getDownloadId(), worker);
        setStatus(info, 1);
        executor.execute(worker);
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void setStatus(DownloadTaskInfo info, int status) {
        info.setStatus(status);
        DownloadDao.updateStatus(context(), info.getDownloadId(), status);
        changed(info);
    }

    private void changed(final DownloadTaskInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> copy;
                synchronized (DownloadManager.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (DownloadListener listener : copy) {
                    listener.onDownloadChanged(info);
                }
            }
        });
    }

    /**
     * Fetches one task; pause and remove set stopped, which ends the transfer at the next block.
     */
    private final class Worker implements Runnable {

        final DownloadTaskInfo info;
        volatile boolean stopped;
        private NotificationCompat.Builder notification;

        Worker(DownloadTaskInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            // A worker left over from an earlier pause of the same file finishes its block first.
            synchronized (info.getFilePath().intern()) {
                fetch();
            }
        }

        private void fetch() {
            if (stopped) {
                return;
            }
            File file = new File(info.getFilePath());
            HttpURLConnection connection = null;
            try {
                synchronized (DownloadManager.this) {
                    if (stopped) {
                        return;
                    }
                    setStatus(info, 2);
                }
                file.getParentFile().mkdirs();
                long done = file.exists() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                long total;
                if (code == 416 && done > 0) {
                    total = done;
                } else if (code == 206) {
                    total = done + connection.getContentLength();
                } else if (code == 200) {
                    done = 0;
                    total = connection.getContentLength();
                } else {
                    throw new IOException("HTTP " + code + " for " + info.getUrl());
                }
                info.setSize(total);
                if (code != 416) {
                    done = transfer(connection.getInputStream(), file, done);
                }
                synchronized (DownloadManager.this) {
                    if (stopped) {
                        return;
                    }
                    workers.remove(info.getDownloadId());
                    if (total > 0 && done < total) {
                        throw new IOException("Connection closed at " + done + " of " + total);
                    }
                    info.setSize(done);
                    save(done);
                    setStatus(info, 5);
                }
                notify(100);
            } catch (Exception e) {
                e.printStackTrace();
                synchronized (DownloadManager.this) {
                    if (!stopped) {
                        workers.remove(info.getDownloadId());
                        setStatus(info, 7);
                    }
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Appends the body to the file from offset done, saving the sizes about twice a second;
         * returns the bytes on disk when the body ends or the task stops.
         */
        private long transfer(InputStream in, File file, long done) throws IOException {
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.setLength(done);
                out.seek(done);
                synchronized (DownloadManager.this) {
                    if (stopped) {
                        return done;
                    }
                    save(done);
                    setStatus(info, 3);
                }
                byte[] buffer = new byte[32 * 1024];
                long lastSave = System.currentTimeMillis();
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (System.currentTimeMillis() - lastSave >= 500) {
                        lastSave = System.currentTimeMillis();
                        synchronized (DownloadManager.this) {
                            if (stopped) {
                                break;
                            }
                            save(done);
                            changed(info);
                        }
                        notify(info.getSize() > 0 ? (int) (done * 100 / info.getSize()) : 0);
                    }
                }
                synchronized (DownloadManager.this) {
                    save(done);
                }
            } finally {
                in.close();
                out.close();
            }
            return done;
        }

        private void save(long done) {
            info.setDownloadSize(done);
            ContentValues values = new ContentValues();
            values.put("size", info.getSize());
            values.put("download_size", done);
            DownloadDao.updateTask(context(), info.getDownloadId(), values);
        }

        /**
         * Shows the task's progress in the notification bar, unless the task turned that off.
         */
        private void notify(int progress) {
            if (!info.isNotifition()) {
                return;
            }
            NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification == null) {
                notification = new NotificationCompat.Builder(context())
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentTitle(info.getTitle());
            }
            notification.setProgress(100, progress, false)
                    .setContentText(progress + "%");
            manager.notify(info.getDownloadId().hashCode(), notification.build());
        }
    }
}
