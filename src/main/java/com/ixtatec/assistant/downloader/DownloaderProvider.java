/*
 * Exposes download records through a ContentProvider backed by two SQLite tables, ggdownload_tb
 * and ggdownload_task_tb. Several extra URIs are answered not from SQL but from an in-memory cache
 * of DownloadTaskInfo objects keyed by download id. That cache is loaded on the first query and
 * again after a bulk task delete, extended by task inserts, patched by task updates and trimmed by
 * single-task deletes; the reload, snapshot, insert and delete paths lock on the map itself.
 * call() maps CallAction names to DownloadService commands. Writes notify both the target URI and
 * DISTINCT_URI, and update() throttles routine notifications.
 */
package com.ixtatec.assistant.downloader;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.ixtatec.assistant.downloader.db.DownloadDbHelper;
import com.ixtatec.assistant.downloader.db.DownloadTaskInfo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloaderProvider extends ContentProvider {
    /**
     * DOWNLOAD_URI and TASK_URI address the two tables directly. DISTINCT_URI and the
     * status-filtered URIs below are answered from taskInfoMap, so their results reflect the cache
     * rather than a fresh SQL read.
     */
    public static final Uri DOWNLOAD_URI = Uri.parse("content://terrariabox.downloader/ggdownload_tb");
    public static final Uri DISTINCT_URI = Uri.parse("content://terrariabox.downloader/DISTINCT");
    public static final Uri SUPPORT_SANDBOX_GAME_DOWNLOADING_URI = Uri.parse("content://terrariabox.downloader/SUPPORT_SANDBOX_GAME_DOWNLOADING");
    public static final Uri COMMON_GAME_DOWNLOADING_URI = Uri.parse("content://terrariabox.downloader/COMMON_GAME_DOWNLOADING");
    public static final Uri GAME_DOWNLOADING_URI = Uri.parse("content://terrariabox.downloader/GAME_DOWNLOADING");
    public static final Uri MATERIAL_FINISHED_URI = Uri.parse("content://terrariabox.downloader/MATERIAL_FINSHED");
    public static final Uri DOWNLOAD_FINISHED_URI = Uri.parse("content://terrariabox.downloader/DOWNLOAD_FINSHED");
    public static final Uri DOWNLOADING_FILE_URI = Uri.parse("content://terrariabox.downloader/DOWNLOADING_FILE");
    public static final Uri TASK_URI = Uri.parse("content://terrariabox.downloader/ggdownload_task_tb");

    /**
     * Start or resume request that clients put into the call() extras under DOWNLOAD_INFO_KEY.
     * When present, call() reads its private fields directly instead of the individual extras
     * keys.
     */
    public static final class DownLoadMsg implements Serializable {
        public static final String DOWNLOAD_INFO_KEY = "DOWNLOAD_INFO_KEY";
        private Observer observer;
        private boolean canNotification;
        private String downloadUrl;
        private boolean isPluginApp;
        private String fileName;
        private String gameId;
        private Serializable clientExtra;
        private int downloadFileType;
        private String folder;

        /**
         * observer is only created when canNotification is true, so it stays null for silent
         * downloads. downloadFileType keeps its default 0 with this overload, and folder stays
         * null, which makes call() use the context-based DownloadService.startDownload.
         */
        public DownLoadMsg(String url, String gameId, boolean isPluginApp, String fileName, boolean canNotification, Serializable clientExtra) {
            this.downloadUrl = url;
            this.isPluginApp = isPluginApp;
            this.fileName = fileName;
            this.gameId = gameId;
            this.canNotification = canNotification;
            if (canNotification) {
                this.observer = new DownloadService.MyObserver();
            }
            this.clientExtra = clientExtra;
        }

        public DownLoadMsg(String url, String gameId, boolean isPluginApp, String fileName, boolean canNotification, int downloadFileType, Serializable clientExtra) {
            this.downloadUrl = url;
            this.isPluginApp = isPluginApp;
            this.fileName = fileName;
            this.gameId = gameId;
            this.canNotification = canNotification;
            if (canNotification) {
                this.observer = new DownloadService.MyObserver();
            }
            this.clientExtra = clientExtra;
            this.downloadFileType = downloadFileType;

        }

        /**
         * A non-null folder here makes call() choose the folder-taking startDownload overload
         * instead of the context-based one.
         */
        public DownLoadMsg(String url, String gameId, boolean isPluginApp, String fileName, boolean canNotification, int downloadFileType, Serializable clientExtra,String folder) {
            this.downloadUrl = url;
            this.isPluginApp = isPluginApp;
            this.fileName = fileName;
            this.gameId = gameId;
            this.canNotification = canNotification;
            if (canNotification) {
                this.observer = new DownloadService.MyObserver();
            }
            this.clientExtra = clientExtra;
            this.downloadFileType = downloadFileType;
            this.folder = folder;

        }
    }

    private static final UriMatcher URI_MATCHER;
    /**
     * Match codes returned by URI_MATCHER and switched on in query, insert, update, delete and
     * getType. Each value only needs to be unique within this class.
     */
    private static final int DOWNLOAD_TASK = 7;
    private static final int SINGLE_DOWNLOAD_TASK = 8;
    private static final int ALL_DOWNLOADS = 2;
    private static final int SINGLE_DOWNLOAD = 1;
    private static final int DISTINCT_DOWNLOAD = 3;
    private static final int DISTINCT_DOWNLOAD_BY_GAMEID = 4;
    private static final int DOWNLOADING_BY_SUPPORT_SANDBOX = 9;
    private static final int DOWNLOADING_BY_COMMON = 10;
    private static final int ALL_DOWNLOADING = 11;
    private static final int MATERIAL_FINISHED = 12;
    private static final int DOWNLOAD_FINISHED = 13;
    private static final int DOWNLOADING_FILE = 14;
    /**
     * Cache of task rows keyed by download_id, shared between binder threads. Its iteration order
     * is insertion order: first the reload from the task table grouped by download_id, then later
     * inserts. The reload, snapshot, insert and delete paths lock on this map.
     */
    private Map<Long, DownloadTaskInfo> taskInfoMap = new LinkedHashMap<Long, DownloadTaskInfo>();

    /**
     * Column order of every MatrixCursor built here; each addRow call in the query helpers
     * supplies values in exactly this order, so adding or moving a column means changing all of
     * those calls together.
     */
    private static final String[] COLUMNS = new String[]{"_id", "cannotification", "uri", "folder", "down_speed", "is_plugin_app", "download_id", "game_id", "status", "file_name", "current_progress", "download_file_type", "extend_data", "column_show_notification_status", "column_network_status", "column_current_finished", "column_file_total", "column_download_type_way", "column_down_update_time"};

    private DownloadDbHelper dbHelper;
    /**
     * Time in milliseconds of the last change notification sent by update(), used to drop routine
     * notifications that arrive within one second of it.
     */
    private long lastNotifyTime;
    private Map<String, Integer> map = new LinkedHashMap<String, Integer>();
    private Map<Long, Long> downloadIdMap = new LinkedHashMap<Long, Long>();
    /**
     * Starts true so the first query() fills taskInfoMap from ggdownload_task_tb; a bulk
     * DOWNLOAD_TASK delete sets it again to force a full rebuild.
     */
    private boolean needsReload = true;

    /**
     * call() compares its method argument with these constant names via toString(). For any name
     * it does not match, it does nothing and returns an empty Bundle.
     */
    public enum CallAction {
        pauseByDownloadId,
        resumeByDownloadId,
        pauseAll,
        resumeAll,
        startDownload,
        retryDownloadById,
        deleteTaskByDownloadId,
        deleteTaskByGameId,
        downloadByBaiduPlugin,
        updateStatus
    }

    /**
     * Scans every cached task and returns the download id of the last one whose game id equals
     * gameId, in map order, or -1 when the cache is empty or nothing matches. TextUtils.equals
     * treats two nulls as equal, so a null gameId matches tasks without a game id.
     */
    private long getDownloadIdByGameId(String gameId) {
        long downloadId = -1;
        synchronized (taskInfoMap) {
            if (taskInfoMap.size() > 0) {
                for (Map.Entry<Long, DownloadTaskInfo> entry : taskInfoMap.entrySet()) {
                    if (TextUtils.equals(entry.getValue().getGameId(), gameId)) {
                        downloadId = entry.getValue().getDownloadId();
                    }
                }
            }
        }
        return downloadId;
    }

    /**
     * Copies the map under the lock and filters the copy outside it, so slow cursor building never
     * blocks writers. Only tasks with is_plugin_app 0 and one of the five listed status values
     * become rows; an empty cache yields an empty cursor with the COLUMNS header.
     */
    private Cursor queryActiveTasks() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Map<Long, DownloadTaskInfo> tempMap;

        synchronized (taskInfoMap) {
            tempMap = new LinkedHashMap<Long, DownloadTaskInfo>(taskInfoMap);
        }

        if (tempMap == null || tempMap.size() <= 0) {
            return cursor;
        }

        for (Map.Entry<Long, DownloadTaskInfo> entry : tempMap.entrySet()) {
            DownloadTaskInfo info = entry.getValue();
            if (info.getIsPluginApp() == 0) {
                int status = info.getStatus();
                if (status == 109 || status == 106 ||
                        status == 105 || status == 108 ||
                        status == 102) {
                    cursor.addRow(new Object[]{info.getId(), info.getCanNotification(), info.getUri(), info.getFolder(), info.getDownloadSpeed(), info.getIsPluginApp(), info.getDownloadId(),
                            info.getGameId(), info.getStatus(), info.getFileName(), info.getCurrenProgress(), info.getDownloadFileType(), info.getExtendsData(), info.getNotificationStatus(),
                            info.getNetworkStatus(), info.getCurrentFinished(), info.getTotal(), info.getDownloadWayType(), info.getDownloadUpdateTime()});
                }
            }
        }

        return cursor;
    }


    /**
     * Same snapshot and status filter as queryActiveTasks, with one added condition: the task's
     * isSupportSandbox() must equal isSandbox. The SUPPORT_SANDBOX URI passes true and the COMMON
     * URI passes false, so together the two URIs split the active set without overlap.
     */
    private Cursor queryActiveTasksBySandbox(boolean isSandbox) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Map<Long, DownloadTaskInfo> tempMap;

        synchronized (taskInfoMap) {
            tempMap = new LinkedHashMap<Long, DownloadTaskInfo>(taskInfoMap);
        }

        if (tempMap == null || tempMap.size() <= 0) {
            return cursor;
        }

        for (Map.Entry<Long, DownloadTaskInfo> entry : tempMap.entrySet()) {
            DownloadTaskInfo info = entry.getValue();
            if (info.getIsPluginApp() == 0) {
                int status = info.getStatus();
                if ((status == 109 || status == 106 ||
                        status == 105 || status == 108 ||
                        status == 102) &&
                        isSandbox == info.isSupportSandbox()) {
                    cursor.addRow(new Object[]{info.getId(), info.getCanNotification(), info.getUri(), info.getFolder(), info.getDownloadSpeed(), info.getIsPluginApp(), info.getDownloadId(),
                            info.getGameId(), info.getStatus(), info.getFileName(), info.getCurrenProgress(), info.getDownloadFileType(), info.getExtendsData(), info.getNotificationStatus(),
                            info.getNetworkStatus(), info.getCurrentFinished(), info.getTotal(), info.getDownloadWayType(), info.getDownloadUpdateTime()});
                }
            }
        }
        return cursor;
    }

    /**
     * Unlike the other helpers, this iterates the given map directly while holding the taskInfoMap
     * lock. That matters when query() passes taskInfoMap itself for DISTINCT_DOWNLOAD, because no
     * writer can change it mid-iteration. The initial capacity is map.size(), and no filter is
     * applied.
     */
    private MatrixCursor buildCursor(Map<Long, DownloadTaskInfo> map) {


        synchronized (taskInfoMap) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS, map.size());
            for (Map.Entry<Long, DownloadTaskInfo> reUseEntry : map.entrySet()) {
                DownloadTaskInfo info = reUseEntry.getValue();

                cursor.addRow(new Object[]{info.getId(), info.getCanNotification(), info.getUri(), info.getFolder(), info.getDownloadSpeed(), info.getIsPluginApp(), info.getDownloadId(),
                        info.getGameId(), info.getStatus(), info.getFileName(), info.getCurrenProgress(), info.getDownloadFileType(), info.getExtendsData(), info.getNotificationStatus(),
                        info.getNetworkStatus(), info.getCurrentFinished(), info.getTotal(), info.getDownloadWayType(), info.getDownloadUpdateTime()});
            }
            return cursor;
        }

    }

    /**
     * Applies an update's ContentValues to the cached task so cache-backed URIs reflect it without
     * a reload. When download_id is missing or 0, the task is found by game_id. If neither
     * resolves to a cached key, nothing changes. Only existing entries are touched; new ones come
     * from insert() or a reload.
     */
    private void updateTaskInfo(ContentValues values) {
        if (values == null) return;
        Long downloadId = values.getAsLong("download_id");
        if (downloadId == null || downloadId == 0) {
            String gameId = values.getAsString("game_id");
            if (gameId != null) {
                downloadId = getDownloadIdByGameId(gameId);
            }
        }
        // A download id of -1 from a failed game-id lookup, or a null id, is not a key, so the
        // whole update is skipped.
        if (taskInfoMap.containsKey(downloadId)) {
            DownloadTaskInfo info = taskInfoMap.get(downloadId);
            Integer currentProgress = values.getAsInteger("current_progress");
            // A zero progress value is ignored rather than applied, so an update carrying 0 cannot
            // reset progress shown from the cache. column_current_finished and column_file_total
            // below follow the same rule.
            if (currentProgress != null && currentProgress != 0) {
                info.setCurrenProgress(currentProgress);
            }

            Long speed = values.getAsLong("down_speed");
            // Speed, status, network and notification status, folder, file name, update time and
            // uri are applied whenever present, including zero values.
            if (speed != null) {
                info.setDownloadSpeed(speed);
            }

            Integer status = values.getAsInteger("status");
            if (status != null) {
                info.setStatus(status);
            }

            Long currentFinish = values.getAsLong("column_current_finished");
            if (currentFinish != null && currentFinish != 0) {
                info.setCurrentFinished(currentFinish);
            }

            Long fileTotal = values.getAsLong("column_file_total");
            if (fileTotal != null && fileTotal != 0) {
                info.setTotal(fileTotal);
            }

            Integer networkStatus = values.getAsInteger("column_network_status");
            if (networkStatus != null) {
                info.setNetworkStatus(networkStatus);
            }

            Integer notificationStatus = values.getAsInteger("column_show_notification_status");
            if (notificationStatus != null) {
                info.setNotificationStatus(notificationStatus);
            }
            String folder = values.getAsString("folder");
            if (folder != null) {
                info.setFolder(folder);
            }

            String filename = values.getAsString("file_name");
            if (filename != null) {
                info.setFileName(filename);
            }

            Long downUpdateTime = values.getAsLong("column_down_update_time");
            if (downUpdateTime != null) {
                info.setDownloadUpdateTime(downUpdateTime);
            }

            String uri = values.getAsString("uri");
            if (uri != null) {
                info.setUri(uri);
            }

            // The entry is the same object that was just modified, so this put leaves its position
            // in the insertion order unchanged.
            taskInfoMap.put(downloadId, info);
        }
    }

    /**
     * Snapshot-then-filter like queryActiveTasks, keeping only non-plugin tasks whose status is
     * 105 and whose download_file_type is 1.
     */
    private Cursor queryCompletedMaterials() {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Map<Long, DownloadTaskInfo> tempMap;
        synchronized (taskInfoMap) {
            tempMap = new LinkedHashMap<Long, DownloadTaskInfo>(taskInfoMap);
        }

        if (tempMap == null || tempMap.size() <= 0) {
            return cursor;
        }

        for (Map.Entry<Long, DownloadTaskInfo> entry : tempMap.entrySet()) {
            DownloadTaskInfo info = entry.getValue();
            if (info.getIsPluginApp() == 0) {
                int status = info.getStatus();
                if (status == 105 && info.getDownloadFileType() == 1) {
                    cursor.addRow(new Object[]{info.getId(), info.getCanNotification(), info.getUri(), info.getFolder(), info.getDownloadSpeed(), info.getIsPluginApp(), info.getDownloadId(),
                            info.getGameId(), info.getStatus(), info.getFileName(), info.getCurrenProgress(), info.getDownloadFileType(), info.getExtendsData(), info.getNotificationStatus(),
                            info.getNetworkStatus(), info.getCurrentFinished(), info.getTotal(), info.getDownloadWayType(), info.getDownloadUpdateTime()});
                }
            }
        }
        return cursor;
    }

    /**
     * Splits non-plugin cached tasks on status 105. isFinished true returns only tasks with that
     * status, and false returns every other status. The two results for one snapshot therefore
     * never overlap and together cover all non-plugin tasks.
     */
    private Cursor queryByFinished(boolean isFinished) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Map<Long, DownloadTaskInfo> tempMap;

        synchronized (taskInfoMap) {
            tempMap = new LinkedHashMap<Long, DownloadTaskInfo>(taskInfoMap);
        }
        if (tempMap == null || tempMap.size() <= 0) {
            return cursor;
        }

        for (Map.Entry<Long, DownloadTaskInfo> entry : tempMap.entrySet()) {
            DownloadTaskInfo info = entry.getValue();
            if (info.getIsPluginApp() == 0) {
                int status = info.getStatus();

                if (isFinished) {
                    if (status == 105) {
                        cursor.addRow(new Object[]{info.getId(), info.getCanNotification(), info.getUri(), info.getFolder(), info.getDownloadSpeed(), info.getIsPluginApp(), info.getDownloadId(),
                                info.getGameId(), info.getStatus(), info.getFileName(), info.getCurrenProgress(), info.getDownloadFileType(), info.getExtendsData(), info.getNotificationStatus(),
                                info.getNetworkStatus(), info.getCurrentFinished(), info.getTotal(), info.getDownloadWayType(), info.getDownloadUpdateTime()});
                    }
                } else {
                    if (status != 105) {
                        cursor.addRow(new Object[]{info.getId(), info.getCanNotification(), info.getUri(), info.getFolder(), info.getDownloadSpeed(), info.getIsPluginApp(), info.getDownloadId(),
                                info.getGameId(), info.getStatus(), info.getFileName(), info.getCurrenProgress(), info.getDownloadFileType(), info.getExtendsData(), info.getNotificationStatus(),
                                info.getNetworkStatus(), info.getCurrentFinished(), info.getTotal(), info.getDownloadWayType(), info.getDownloadUpdateTime()});
                    }
                }

            }
        }
        return cursor;
    }

    @Override
    @Nullable
    public Bundle call(String method, String arg, Bundle extras) {
        DownloadManager downloadManager = DownloadManager.getInstance();
        Bundle result = new Bundle();
        long downloadId = -1;
        if (TextUtils.equals(CallAction.pauseByDownloadId.toString(), method)) {
            // Bundle.getLong returns 0 when download_id is absent, so a missing key pauses id 0.
            downloadId = extras.getLong("download_id");
            DownloadService.pauseDownload(downloadId);
        } else if (TextUtils.equals(CallAction.pauseAll.toString(), method)) {
            DownloadService.pauseAll();

        } else if (TextUtils.equals(CallAction.resumeByDownloadId.toString(), method)) {
            boolean canNotification = false;
            DownLoadMsg msg = (DownLoadMsg) extras.getSerializable(DownLoadMsg.DOWNLOAD_INFO_KEY);
            downloadId = extras.getLong("download_id");
            // A DownLoadMsg in the extras takes priority; only without one is the plain
            // cannotification boolean read, defaulting to false.
            if (msg == null) {
                canNotification = extras.getBoolean("cannotification", false);
            } else {
                canNotification = msg.canNotification;
            }
            DownloadService.resumeDownload(downloadId, canNotification);
        } else if (TextUtils.equals(CallAction.resumeAll.toString(), method)) {
            DownloadService.resumeAllDownloads();
        } else if (TextUtils.equals(CallAction.startDownload.toString(), method)) {
            String downloadUrl = "";
            boolean isPluginApp = false;
            String gameId = "";
            String fileName = "";
            String folder = null;
            boolean canNotification = false;
            Serializable clientExtra = null;
            DownLoadMsg msg = (DownLoadMsg) extras.getSerializable(DownLoadMsg.DOWNLOAD_INFO_KEY);
            int fileType = 0;

            // Without a DownLoadMsg, each field comes from its own extras key. fileType then stays
            // 0, because no download_file_type key is read on this path.
            if (msg == null) {
                downloadUrl = extras.getString("uri");
                isPluginApp = extras.getBoolean("is_plugin_app", false);
                gameId = extras.getString("game_id");
                fileName = extras.getString("file_name");
                folder = extras.getString("folder");
                canNotification = extras.getBoolean("cannotification");
                clientExtra = extras.getSerializable("extend_data");
            } else {
                downloadUrl = msg.downloadUrl;
                isPluginApp = msg.isPluginApp;
                gameId = msg.gameId;
                fileName = msg.fileName;
                canNotification = msg.canNotification;
                clientExtra = msg.clientExtra;
                folder = msg.folder;
                fileType = msg.downloadFileType;
            }

            // When DownloadManager already reports this game as downloading, its existing id is
            // returned and no second download is started. Repeating the same start request is
            // therefore harmless.
            if (downloadManager.isGameDownloading(gameId)) {
                downloadId = downloadManager.getDownloadId(gameId);
                result.putLong("download_id", downloadId);

            } else {
                // A null folder selects the overload that takes the provider's Context; a given
                // folder selects the overload that takes it instead of the context.
                if(folder==null){
                    downloadId = DownloadService.startDownload(getContext(), downloadUrl, isPluginApp, gameId, fileName, canNotification, fileType, clientExtra);
                }else{
                    downloadId = DownloadService.startDownload(downloadUrl, isPluginApp, gameId, folder, fileName, canNotification, fileType, clientExtra);
                }
                result.putLong("download_id", downloadId);

            }
        } else if (TextUtils.equals(CallAction.retryDownloadById.toString(), method)) {
            downloadId = extras.getLong("download_id");
            DownloadService.retryDownload(downloadId);
        } else if (TextUtils.equals(CallAction.deleteTaskByDownloadId.toString(), method)) {
            downloadId = extras.getLong("download_id");
            DownloadService.deleteTask(downloadId);

        } else if (TextUtils.equals(CallAction.deleteTaskByGameId.toString(), method)) {
            // The task is looked up in the cache by game id. When no cached task matches, the
            // lookup returns -1, and nothing is deleted.
            String gameId = extras.getString("game_id");
            downloadId = getDownloadIdByGameId(gameId);
            if (downloadId != -1) {
                DownloadService.deleteTask(downloadId);
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long downloadId = -1;
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case SINGLE_DOWNLOAD:
                selection = DatabaseUtilsCompat.concatenateWhere("_id = "
                        + ContentUris.parseId(uri), selection);
            case ALL_DOWNLOADS:
                count = db.delete("ggdownload_tb", selection, selectionArgs);
                break;
            case SINGLE_DOWNLOAD_TASK:
                // Here the last path segment is a download id, not a row _id. It is kept so the
                // cache entry can be removed below even when the row delete matched nothing.
                // ContentUris.parseId needs that segment to be numeric.
                downloadId = ContentUris.parseId(uri);
                count = db.delete("ggdownload_task_tb", DatabaseUtilsCompat.concatenateWhere("download_id = "
                        + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case DOWNLOAD_TASK:
                // With an arbitrary selection, it isn't known which cached tasks went away. The
                // cache is therefore rebuilt on the next query instead of being patched.
                count = db.delete("ggdownload_task_tb", selection, selectionArgs);
                synchronized (taskInfoMap) {
                    needsReload = true;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Only a delete that removed at least one row notifies. DISTINCT_URI gets its own
        // notification because its cursors are built from the cache, not from the changed URI.
        if (count != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            //有删除了则通知DISTINCT reload
            if (!uri.equals(DISTINCT_URI)) {
                getContext().getContentResolver().notifyChange(DISTINCT_URI, null);
            }
        }

        if (downloadId != -1) {
            synchronized (taskInfoMap) {
                if (taskInfoMap.containsKey(downloadId)) {
                    // The notification is cancelled by the task's row _id from the cache, so the
                    // entry must be read before it is removed.
                    DownloadService.cancelNotification(taskInfoMap.get(downloadId).getId());
                    taskInfoMap.remove(downloadId);
                }
            }
        }
        return count;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        // Only the two ggdownload_tb URIs have MIME types; every other URI, including the
        // cache-backed ones, makes this throw.
        String type;
        switch (URI_MATCHER.match(uri)) {
            case SINGLE_DOWNLOAD:
                type = "vnd.android.cursor.item/ggdownload_tb";
                break;
            case ALL_DOWNLOADS:
                type = "vnd.android.cursor.dir/ggdownload_tb";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        long rowID;
        if (values == null) {
            // Replacing null with an empty set lets the getAsLong and getAsInteger calls below
            // run; they simply return null for every key.
            values = new ContentValues();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case ALL_DOWNLOADS:
                rowID = db.insert("ggdownload_tb", null, values);
                break;
            case DOWNLOAD_TASK:
                rowID = db.insert("ggdownload_task_tb", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (rowID < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        Uri ret = ContentUris.withAppendedId(uri, rowID);
        getContext().getContentResolver().notifyChange(ret, null);
        Long downloadId = values.getAsLong("download_id");


        // Cache entries are only created for the task table and only when the download id isn't
        // cached yet. Re-inserting the same download_id therefore leaves the first cached object
        // in place.
        if (!taskInfoMap.containsKey(downloadId) && URI_MATCHER.match(uri) == DOWNLOAD_TASK) {
            // The new row id is stored under _id so the cached object carries the same _id a
            // reload from the table would give it. delete() later uses it to cancel the
            // notification.
            values.put("_id", rowID);
            DownloadTaskInfo info = new DownloadTaskInfo();
            info.setId(values.getAsInteger("_id"));
            info.setDownloadId(values.getAsLong("download_id"));
            info.setUri(values.getAsString("uri"));
            info.setGameId(values.getAsString("game_id"));
            // Status, progress and file type fall back to 0 when absent. The remaining fields are
            // copied as given, so absent keys leave them null or at the setter's default.
            info.setStatus(values.getAsInteger("status") == null ? 0 : values.getAsInteger("status"));
            info.setFileName(values.getAsString("file_name"));
            info.setCurrenProgress(values.getAsLong("current_progress") == null ? 0 : values.getAsLong("current_progress"));
            info.setDownloadFileType(values.getAsInteger("download_file_type") == null ? 0 : values.getAsInteger("download_file_type"));
            info.setFolder(values.getAsString("folder"));
            info.setIsPluginApp(values.getAsInteger("is_plugin_app"));
            info.setExtendsData(values.getAsByteArray("extend_data"));
            info.setCanNotification(values.getAsInteger("cannotification"));
            info.setDownloadWayType(values.getAsInteger("column_download_type_way"));

            synchronized (taskInfoMap) {
                taskInfoMap.put(info.getDownloadId(), info);
            }

        }
        //不是DISTINCT类型的Uri时才通知DISTINCT变化
        if (!uri.equals(DISTINCT_URI)) {
            getContext().getContentResolver().notifyChange(DISTINCT_URI, null);

        }

        return ret;

    }

    @Override
    public boolean onCreate() {
        // No other setup runs here: the task cache is left for the first query() to load, through
        // the needsReload flag. The check below is true whenever the constructor returned.
        dbHelper = new DownloadDbHelper(getContext());
        return dbHelper != null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The reload runs under the map lock, so concurrent queries wait instead of reading a
        // half-filled cache. The flag is cleared first; a later bulk delete can set it again.
        // Grouping by download_id gives one row per download, so each cache key comes from one
        // row.
        synchronized (taskInfoMap) {
            if (needsReload) {
                needsReload = false;
                if (taskInfoMap == null) {
                    taskInfoMap = new LinkedHashMap<Long, DownloadTaskInfo>();
                }
                if (taskInfoMap.size() > 0) {
                    taskInfoMap.clear();
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("ggdownload_task_tb");
                Cursor cursor = qb.query(db, null, null, null, "download_id", null, null);
                while (cursor.moveToNext()) {
                    DownloadTaskInfo info = DownloadService.cursorToTaskInfo(cursor);
                    taskInfoMap.put(info.getDownloadId(), info);
                }
                cursor.close();
            }
        }

        // Cache-backed URIs get MatrixCursors built from taskInfoMap; the table URIs get real
        // SQLite cursors with the caller's projection, selection and sort order. The cache cursors
        // always carry the full COLUMNS set and ignore those arguments.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor ret;
        switch (URI_MATCHER.match(uri)) {
            case DOWNLOADING_BY_SUPPORT_SANDBOX:
                ret = queryActiveTasksBySandbox(true);
                break;
            case DOWNLOADING_BY_COMMON:
                ret = queryActiveTasksBySandbox(false);
                break;
            case ALL_DOWNLOADING:
                ret = queryActiveTasks();
                break;

            case MATERIAL_FINISHED:
                ret = queryCompletedMaterials();
                break;

            case DOWNLOAD_FINISHED:
                ret = queryByFinished(true);
                break;

            case DOWNLOADING_FILE:
                ret = queryByFinished(false);
                break;

            // Narrows the selection to the numeric _id in the last path segment, the same way
            // delete() does for this URI.
            case SINGLE_DOWNLOAD:
                qb.setTables("ggdownload_tb");
                ret = qb.query(db, projection, DatabaseUtilsCompat.concatenateWhere("_id = " + ContentUris.parseId(uri), selection), selectionArgs, null, null, sortOrder);
                break;
            case ALL_DOWNLOADS:
                qb.setTables("ggdownload_tb");
                ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DISTINCT_DOWNLOAD: {
                qb.setTables("ggdownload_tb");
                ret = buildCursor(taskInfoMap);

            }
            break;
            case DISTINCT_DOWNLOAD_BY_GAMEID: {


                String gameId = uri.toString().replace(DISTINCT_URI.toString() + "/", "");
                qb.setTables("ggdownload_tb");
                Map<Long, DownloadTaskInfo> tempMap = new LinkedHashMap<Long, DownloadTaskInfo>();
                long downloadId = getDownloadIdByGameId(gameId);
                if (taskInfoMap.containsKey(downloadId)) {
                    DownloadTaskInfo info = taskInfoMap.get(downloadId);
                    tempMap.put(downloadId, info);
                }
                ret = buildCursor(tempMap);
            }
            break;
            case SINGLE_DOWNLOAD_TASK:
                qb.setTables("ggdownload_task_tb");
                // For this URI the last path segment is compared with the task row's _id column.
                ret = qb.query(db, projection, DatabaseUtilsCompat.concatenateWhere("_id = " + ContentUris.parseId(uri), selection), selectionArgs, null, null, sortOrder);
                break;

            case DOWNLOAD_TASK: {
                qb.setTables("ggdownload_task_tb");
                ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (ret != null) {
            // Registering the requested URI means a notifyChange on it, or on DISTINCT_URI for
            // DISTINCT cursors, tells holders of this cursor to requery.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        Long downloadId = values.getAsLong("download_id");
        Integer status = values.getAsInteger("status");
        if (status == null) {
            status = 109;
        }
        if (values == null) {
            values = new ContentValues();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case SINGLE_DOWNLOAD:
                // Narrows the selection to this row's _id and falls through into the ALL_DOWNLOADS
                // update.
                selection = DatabaseUtilsCompat.concatenateWhere(
                        "_id = " + ContentUris.parseId(uri), selection);
            case ALL_DOWNLOADS: {
                Integer value = values.getAsInteger("column_LAST_DOWNLOAD_SIZE");
                if (value != null) {
                    // column_LAST_DOWNLOAD_SIZE is removed before writing ggdownload_tb, so that
                    // key is written only by the task-table branch below.
                    values.remove("column_LAST_DOWNLOAD_SIZE");
                }
                count = db.update("ggdownload_tb", values, selection, selectionArgs);
            }
            break;
            case DISTINCT_DOWNLOAD:
                // Updates only the in-memory task, with no database write, so count stays 0 and
                // the change is lost on the next reload from the table.
                updateTaskInfo(values);
                break;
            case DOWNLOAD_TASK: {
                // Because an absent status defaults to 109, this only fires when the caller
                // explicitly sends status 108 or 106 together with a download_id. The cached
                // finished count is then stored as column_LAST_DOWNLOAD_SIZE in the same write.
                if ((status == 108 || status == 106) && downloadId != null) {
                    DownloadTaskInfo info = taskInfoMap.get(downloadId);
                    if (info != null) {
                        values.put("column_LAST_DOWNLOAD_SIZE", info.getCurrentFinished());
                    }
                }

                count = db.update("ggdownload_task_tb", values, selection, selectionArgs);
                // The cache is patched after the table write, so cached views see the same change
                // without a reload.
                updateTaskInfo(values);
            }
            break;
            default:
                // Other URIs write nothing and return 0, but may still send notifications below.
                break;
        }

        long currentTime = System.currentTimeMillis();
        // ContentValues.getAsInteger returns null when game_id is absent or cannot be read as an
        // integer, so such values count as 0 here.
        Integer gameId = values.getAsInteger("game_id");
        if (gameId == null) {
            gameId = 0;
        }

        // Notification happens when more than 1000 ms have passed since the last one, when an
        // explicit status other than 109 is given, or when game_id is 100. For example,
        // status-less progress updates every 200 ms notify roughly once per second. Updates in
        // between send nothing, and no notification is scheduled for them later.
        if (currentTime - lastNotifyTime > 1000 || status != 109 || gameId == 100) {
            lastNotifyTime = currentTime;
            getContext().getContentResolver().notifyChange(uri, null);
            //有更新则去通知DISTINCT reload
            if (!uri.equals(DISTINCT_URI)) {
                getContext().getContentResolver().notifyChange(DISTINCT_URI, null);

            }


        }
        return count;
    }

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("terrariabox.downloader", "ggdownload_tb", ALL_DOWNLOADS);
        URI_MATCHER.addURI("terrariabox.downloader", "ggdownload_tb/#", SINGLE_DOWNLOAD);
        URI_MATCHER.addURI("terrariabox.downloader", "DISTINCT", DISTINCT_DOWNLOAD);
        URI_MATCHER.addURI("terrariabox.downloader", "DISTINCT/*", DISTINCT_DOWNLOAD_BY_GAMEID);

        URI_MATCHER.addURI("terrariabox.downloader", "ggdownload_task_tb", DOWNLOAD_TASK);
        URI_MATCHER.addURI("terrariabox.downloader", "ggdownload_task_tb/*", SINGLE_DOWNLOAD_TASK);
        URI_MATCHER.addURI("terrariabox.downloader", "ggdownload_task_tb/*", SINGLE_DOWNLOAD_TASK);
        URI_MATCHER.addURI("terrariabox.downloader", "SUPPORT_SANDBOX_GAME_DOWNLOADING", DOWNLOADING_BY_SUPPORT_SANDBOX);

        URI_MATCHER.addURI("terrariabox.downloader", "COMMON_GAME_DOWNLOADING", DOWNLOADING_BY_COMMON);
        URI_MATCHER.addURI("terrariabox.downloader", "GAME_DOWNLOADING", ALL_DOWNLOADING);
        URI_MATCHER.addURI("terrariabox.downloader", "MATERIAL_FINSHED", MATERIAL_FINISHED);
        URI_MATCHER.addURI("terrariabox.downloader", "DOWNLOAD_FINSHED", DOWNLOAD_FINISHED);
        URI_MATCHER.addURI("terrariabox.downloader", "DOWNLOADING_FILE", DOWNLOADING_FILE);
    }
}
