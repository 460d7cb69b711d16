package com.ixtatec.assistant.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DownloaderProvider: ggdownload_task_tb holds one row per download task
 * (the columns DownloadService.cursorToTaskInfo reads, plus the size reached when a task last
 * stopped); ggdownload_tb has the same task columns.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String TASK_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " download_id INTEGER, uri TEXT, folder TEXT, file_name TEXT, game_id TEXT,"
            + " status INTEGER, down_speed INTEGER, is_plugin_app INTEGER, cannotification INTEGER,"
            + " current_progress INTEGER, download_file_type INTEGER, extend_data BLOB,"
            + " column_show_notification_status INTEGER, column_network_status INTEGER,"
            + " column_current_finished INTEGER, column_file_total INTEGER,"
            + " column_download_type_way INTEGER, column_down_update_time INTEGER";

    public DownloadDbHelper(Context context) {
        super(context, "ggdownload.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ggdownload_task_tb " + TASK_COLUMNS + ", column_LAST_DOWNLOAD_SIZE INTEGER)");
        db.execSQL("CREATE TABLE ggdownload_tb " + TASK_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
