package com.ixtatec.assistant.downloader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ixtatec.assistant.downloader.db.DownloadTaskInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DownloadService's tasks: each is fetched over HTTP on a worker thread into folder/fileName,
 * resuming from the bytes already on disk with a Range request. Task rows live in
 * DownloaderProvider's task table, which this class writes as the state changes. Statuses: 102
 * waiting, 109 downloading, 106 paused, 108 failed, 105 finished; a network status of 100 marks a
 * task paused because the network went away.
 */
public class DownloadManager {

    /**
     * The application context handed to init.
     */
    public static Context appContext;

    private static DownloadManager instance;

    private DownloadSetup setup = new DownloadSetup();

    private final Map<Long, DownloadTaskInfo> tasks = new LinkedHashMap<>();

    private final Map<Long, DownloadRequest> requests = new HashMap<>();

    private final Map<Long, Worker> workers = new HashMap<>();

    /**
     * Tasks stopped by the last pauseAll, which stop() marks as paused by the network.
     */
    private final List<Long> lastPaused = new ArrayList<>();

    private ExecutorService executor;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Keeps the context and setup, and loads the task rows already stored.
     */
    public synchronized void init(Context context, DownloadSetup setup) {
        appContext = context.getApplicationContext();
        this.setup = setup;
        tasks.clear();
        Cursor cursor = resolver().query(DownloaderProvider.TASK_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadTaskInfo info = DownloadService.cursorToTaskInfo(cursor);
                tasks.put(info.getDownloadId(), info);
            }
            cursor.close();
        }
    }

    public synchronized List<DownloadTaskInfo> getTaskInfos() {
        return new ArrayList<>(tasks.values());
    }

    public synchronized boolean hasTaskForGame(String gameId) {
        return findByGame(gameId) != null;
    }

    /**
     * True while a task of this game waits, runs or is paused.
     */
    public synchronized boolean isGameDownloading(String gameId) {
        DownloadTaskInfo info = findByGame(gameId);
        return info != null && (info.getStatus() == 102 || info.getStatus() == 109 || info.getStatus() == 106);
    }

    /**
     * The id of this game's task, or -1.
     */
    public synchronized long getDownloadId(String gameId) {
        DownloadTaskInfo info = findByGame(gameId);
        return info == null ? -1 : info.getDownloadId();
    }

    private DownloadTaskInfo findByGame(String gameId) {
        for (DownloadTaskInfo info : tasks.values()) {
            if (gameId != null && gameId.equals(info.getGameId())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Records a new task and stores its row.
     */
    public synchronized void addTask(DownloadTaskInfo info) {
        info.setDownloadUpdateTime(System.currentTimeMillis());
        tasks.put(info.getDownloadId(), info);
        ContentValues values = new ContentValues();
        values.put("download_id", info.getDownloadId());
        values.put("uri", info.getUri());
        values.put("folder", info.getFolder());
        values.put("file_name", info.getFileName());
        values.put("game_id", info.getGameId());
        values.put("status", info.getStatus());
        values.put("is_plugin_app", info.getIsPluginApp());
        values.put("cannotification", info.getCanNotification());
        values.put("download_file_type", info.getDownloadFileType());
        values.put("extend_data", info.getExtendsData());
        values.put("column_download_type_way", info.getDownloadWayType());
        values.put("column_down_update_time", info.getDownloadUpdateTime());
        resolver().insert(DownloaderProvider.TASK_URI, values);
    }

    /**
     * Queues the request for the task added under this id.
     */
    public synchronized void start(DownloadRequest request, long id, Observer observer) {
        requests.put(id, request);
        run(id, observer);
    }

    /**
     * Continues a stopped task from the bytes already on disk.
     */
    public synchronized void resume(long id, Observer observer) {
        run(id, observer);
    }

    /**
     * Runs a failed task again, from the bytes already on disk.
     */
    public synchronized void retry(long id, Observer observer) {
        run(id, observer);
    }

    /**
     * Tasks paused because the network went away, and tasks left waiting or downloading that no
     * worker runs (as after a restart).
     */
    public synchronized List<DownloadTaskInfo> getResumableTasks() {
        List<DownloadTaskInfo> list = new ArrayList<>();
        for (DownloadTaskInfo info : tasks.values()) {
            int status = info.getStatus();
            if ((status == 106 && info.getNetworkStatus() == 100)
                    || ((status == 102 || status == 109) && !workers.containsKey(info.getDownloadId()))) {
                list.add(info);
            }
        }
        return list;
    }

    public synchronized void pause(long id) {
        Worker worker = workers.remove(id);
        if (worker != null) {
            worker.paused = true;
            DownloadTaskInfo info = tasks.get(id);
            if (info != null) {
                info.setStatus(106);
                ContentValues values = new ContentValues();
                values.put("status", 106);
                save(info, values);
            }
        }
    }

    public synchronized void pauseAll() {
        lastPaused.clear();
        lastPaused.addAll(workers.keySet());
        for (Long id : lastPaused) {
            pause(id);
        }
    }

    /**
     * Marks the tasks that the last pauseAll stopped as paused by the network, so that
     * getResumableTasks offers them again.
     */
    public synchronized void stop() {
        for (Long id : lastPaused) {
            DownloadTaskInfo info = tasks.get(id);
            if (info != null) {
                info.setNetworkStatus(100);
                ContentValues values = new ContentValues();
                values.put("status", info.getStatus());
                values.put("column_network_status", 100);
                save(info, values);
            }
        }
        lastPaused.clear();
    }

    /**
     * Stops the task, forgets it and deletes its row; an unfinished file goes too.
     */
    public synchronized void delete(long id) {
        Worker worker = workers.remove(id);
        if (worker != null) {
            worker.paused = true;
        }
        requests.remove(id);
        DownloadTaskInfo info = tasks.remove(id);
        if (info != null && info.getStatus() != 105) {
            new File(info.getFolder(), info.getFileName()).delete();
        }
        resolver().delete(Uri.withAppendedPath(DownloaderProvider.TASK_URI, String.valueOf(id)), null, null);
    }

    private void run(long id, Observer observer) {
        DownloadTaskInfo info = tasks.get(id);
        if (info == null || info.getStatus() == 105 || workers.containsKey(id)) {
            return;
        }
        DownloadRequest request = requests.get(id);
        if (request == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("is_plugin_app", info.getIsPluginApp());
            bundle.putString("game_id", info.getGameId());
            request = new DownloadRequest.Builder().setUri(info.getUri()).setFolder(new File(info.getFolder()))
                    .setFileName(info.getFileName()).setBundle(bundle)
                    .setCanNotification(info.getCanNotification() == 1).build();
            requests.put(id, request);
        }
        info.setStatus(102);
        info.setNetworkStatus(0);
        ContentValues values = new ContentValues();
        values.put("status", 102);
        values.put("column_network_status", 0);
        save(info, values);
        Worker worker = new Worker(info, request, observer);
        workers.put(id, worker);
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        executor.execute(worker);
    }

    private static ContentResolver resolver() {
        return appContext.getContentResolver();
    }

    /**
     * Writes the values to the task's row; the provider also updates its in-memory copy.
     */
    private static void save(DownloadTaskInfo info, ContentValues values) {
        values.put("download_id", info.getDownloadId());
        values.put("column_down_update_time", System.currentTimeMillis());
        resolver().update(DownloaderProvider.TASK_URI, values, "download_id=?",
                new String[]{String.valueOf(info.getDownloadId())});
    }

    /**
     * Fetches one task; a pause or delete sets paused, which ends the transfer at the next block.
     */
    private final class Worker implements Runnable {

        private final DownloadTaskInfo info;
        private final DownloadRequest request;
        private final Observer observer;
        volatile boolean paused;

        Worker(DownloadTaskInfo info, DownloadRequest request, Observer observer) {
            this.info = info;
            this.request = request;
            this.observer = observer;
        }

        @Override
        public void run() {
            // A worker left over from an earlier pause of the same task finishes its block first.
            synchronized (info) {
                fetch();
            }
        }

        private void fetch() {
            File file = new File(request.getDestinationDir(), request.getFileName().toString());
            DownloadInfoModel model = new DownloadInfoModel(file.getName(), request.getUri(), file.getParentFile());
            model.setDownloadId(info.getDownloadId());
            model.setGameId(info.getGameId());
            model.setIsplugin(info.getIsPluginApp());
            model.setExtra(request.getExtras());
            if (paused) {
                return;
            }
            observer.onConnecting(bundle(model, 102));
            HttpURLConnection connection = null;
            try {
                file.getParentFile().mkdirs();
                long done = file.exists() ? file.length() : 0;
                connection = (HttpURLConnection) new URL(request.getUri()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = connection.getResponseCode();
                long total;
                boolean ranges;
                if (code == 416 && done > 0) {
                    // The file on disk is already whole.
                    total = done;
                    ranges = true;
                } else if (code == 206) {
                    total = done + connection.getContentLength();
                    ranges = true;
                } else if (code == 200) {
                    done = 0;
                    total = connection.getContentLength();
                    ranges = "bytes".equals(connection.getHeaderField("Accept-Ranges"));
                } else {
                    throw new DownloadException(code, "HTTP " + code + " for " + request.getUri());
                }
                model.setLength(total);
                model.setAcceptRanges(ranges);
                synchronized (DownloadManager.this) {
                    if (paused) {
                        return;
                    }
                    info.setTotal(total);
                    info.setStatus(109);
                    ContentValues values = new ContentValues();
                    values.put("status", 109);
                    values.put("column_file_total", total);
                    save(info, values);
                }
                observer.onConnected(total, ranges, bundle(model, 109));
                observer.onStarted(bundle(model, 109));
                if (code != 416) {
                    done = transfer(connection.getInputStream(), file, done, total, model);
                }
                if (paused) {
                    ContentValues stopped = new ContentValues();
                    stopped.put("status", info.getStatus());
                    stopped.put("column_current_finished", done);
                    info.setCurrentFinished(done);
                    save(info, stopped);
                    observer.onDownloadPaused(bundle(model, 106));
                    return;
                }
                if (total > 0 && done < total) {
                    throw new DownloadException(-1, "Connection closed at " + done + " of " + total);
                }
                finish(file, done, model);
            } catch (Exception e) {
                fail(e, model);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Appends the body to the file from offset done, saving progress about twice a second;
         * returns the bytes on disk when the body ends or the task is paused.
         */
        private long transfer(InputStream in, File file, long done, long total, DownloadInfoModel model)
                throws IOException {
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[32 * 1024];
                long lastSave = System.currentTimeMillis();
                long lastDone = done;
                int n;
                while (!paused && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastSave >= 500) {
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        long speed = (done - lastDone) * 1000 / (now - lastSave);
                        info.setCurrentFinished(done);
                        info.setCurrenProgress(progress);
                        info.setDownloadSpeed(speed);
                        ContentValues values = new ContentValues();
                        values.put("status", 109);
                        values.put("column_current_finished", done);
                        values.put("current_progress", progress);
                        values.put("down_speed", speed);
                        synchronized (DownloadManager.this) {
                            if (paused) {
                                break;
                            }
                            save(info, values);
                        }
                        model.setFinished(done);
                        model.setProgress(progress);
                        observer.onProgress(done, total, progress, bundle(model, 109));
                        lastSave = now;
                        lastDone = done;
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            return done;
        }

        private void finish(File file, long done, DownloadInfoModel model) {
            synchronized (DownloadManager.this) {
                workers.remove(info.getDownloadId());
                info.setStatus(105);
                info.setCurrentFinished(done);
                info.setCurrenProgress(100);
                ContentValues values = new ContentValues();
                values.put("status", 105);
                values.put("column_current_finished", done);
                values.put("column_file_total", done);
                values.put("current_progress", 100);
                values.put("down_speed", 0);
                save(info, values);
            }
            model.setFinished(done);
            model.setProgress(100);
            observer.onCompleted(bundle(model, 105));
            if (setup.installHandling && file.getName().endsWith(".apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }

        private void fail(Exception e, DownloadInfoModel model) {
            synchronized (DownloadManager.this) {
                if (paused) {
                    return;
                }
                workers.remove(info.getDownloadId());
                info.setStatus(108);
                ContentValues values = new ContentValues();
                values.put("status", 108);
                values.put("down_speed", 0);
                save(info, values);
            }
            DownloadException error = e instanceof DownloadException
                    ? (DownloadException) e : new DownloadException(-1, String.valueOf(e));
            observer.onFailed(error, bundle(model, 108));
        }

        /**
         * The callback data: the task model under "download_extra", its status and game id, and
         * the request's own extra when the setup hands it on.
         */
        private Bundle bundle(DownloadInfoModel model, int status) {
            model.setStatus(status);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Observer.DOWNLOAD_EXTRA, model);
            bundle.putInt("status", status);
            bundle.putString("game_id", info.getGameId());
            if (setup.extraHandling) {
                bundle.putSerializable(Observer.DOWNLOAD_CLIENT_EXTRA, request.getExtra());
            }
            return bundle;
        }
    }
}
