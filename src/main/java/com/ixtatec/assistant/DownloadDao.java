/*
 * Persists download tasks in the download_table of a SQLite database through static methods that
 * share one lazily created helper. Rows are inserted with status 1 and size -1, changed by status
 * or column updates, and read back as DownloadTaskInfo objects. Every read goes through readTasks,
 * which also deletes rows whose partly downloaded file no longer exists, so a query can shrink the
 * table as a side effect. Most methods return -1 or null for a null context or id instead of
 * throwing.
 */
package com.ixtatec.assistant;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.download.task.DownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    /**
     * Created on the first call to getDatabase and reused by every later call, whatever Context
     * those calls pass.
     */
    private static DownloadDbHelper dbHelper;

    /**
     * Returns the new row id. It returns -1 when the context or id is null or a row with this id
     * already exists, and SQLiteDatabase.insert also returns -1 when the insert fails. New rows
     * start at status 1, size -1 and download_size 0, with create_time in epoch milliseconds.
     */
    public static long insertTask(Context context, String id, int type, String name, String url,
                                  String downloadPostion, String extra) {
        if (context == null || id == null || existsTask(context, id)) {
            return -1;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", id);
        initialValues.put("type", type);
        initialValues.put("name", name);
        initialValues.put("url", url);
        initialValues.put("size", -1);
        initialValues.put("download_size", 0);
        initialValues.put("download_postion", downloadPostion);
        initialValues.put("extra", extra);
        initialValues.put("status", 1);
        initialValues.put("create_time", System.currentTimeMillis());

        return getDatabase(context).getWritableDatabase().insert("download_table", null, initialValues);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has this id.
     */
    public static int deleteTask(Context context, String id) {
        return getDatabase(context).getWritableDatabase().delete("download_table",
                "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * The type is an int, so it is concatenated straight into the selection. A null context yields
     * null, and no matching rows yield an empty list.
     */
    public static List<DownloadTaskInfo> queryTasksByType(Context context, int type) {
        if (context == null) {
            return null;
        }
        return readTasks(context, getDatabase(context).getWritableDatabase().query("download_table", null,
                "type=" + type, null, null, null, null));
    }

    /**
     * Returns the first matching row, or null when none match, including when the only match was
     * dropped by readTasks because its file is missing.
     */
    public static DownloadTaskInfo getTaskById(Context context, String id) {
        if (context == null || id == null) {
            return null;
        }
        return firstTask(context, getDatabase(context).getWritableDatabase().query("download_table", null,
                "id=?", new String[]{id}, null, null, null));
    }

    private static DownloadTaskInfo firstTask(Context context, Cursor cursor) {
        List<DownloadTaskInfo> tasks = readTasks(context, cursor);
        return tasks.size() > 0 ? tasks.get(0) : null;
    }

    /**
     * Only status values 1 through 7 are accepted; anything else returns -1 without touching the
     * table. Otherwise the method returns the number of rows updated, which is 0 for an unknown
     * id.
     */
    public static int updateStatus(Context context, String id, int status) {
        if (context == null || id == null || status < 1 || status > 7) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("status", status);
        return getDatabase(context).getWritableDatabase().update("download_table", values, "id=?", new String[]{id});
    }

    /**
     * Writes whatever columns the caller puts in values to the row with this id, so the keys must
     * match the table's column names.
     */
    public static int updateTask(Context context, String id, ContentValues values) {
        if (context == null || id == null || values == null) {
            return -1;
        }

        return getDatabase(context).getWritableDatabase().update("download_table", values, "id=?", new String[]{id});
    }

    /**
     * Moves every row whose status is 1, 2 or 3 to status 4 in a single update, leaving rows with
     * other statuses as they are.
     */
    public static void pauseAllTasks(Context context) {
        SQLiteDatabase db = getDatabase(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 4);
        db.update("download_table", values, "status in (1,2,3)", null);
    }

    /**
     * Matches rows with this type and status 5, passing both as selection arguments; for example,
     * type 2 gives selectionArgs {"2","5"}.
     */
    public static List<DownloadTaskInfo> queryFinishedByType(Context context, int type) {
        if (context == null) {
            return null;
        }
        SQLiteDatabase readableDatabase = getDatabase(context).getWritableDatabase();
        String selection = "type = ?" + " AND " + "status = ?";
        String[] selectionArgs = new String[]{String.valueOf(type), String.valueOf(5)};
        Cursor cursor = readableDatabase.query("download_table", null, selection, selectionArgs, null, null, null);
        return readTasks(context, cursor);
    }

    /**
     * Opens "download.db" at schema version 2. The helper keeps the Context from the first call.
     */
    private static DownloadDbHelper getDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new DownloadDbHelper(context, "download.db", null, 2);
        }
        return dbHelper;
    }

    /**
     * Maps each cursor row to a DownloadTaskInfo by column name and closes the cursor. A row with
     * a positive download_size whose file path does not exist is left out of the result and its id
     * is collected for deletion. A row with download_size 0 is kept even if its file is absent. A
     * null cursor yields an empty list.
     */
    private static List<DownloadTaskInfo> readTasks(Context context, Cursor cursor) {
        List<DownloadTaskInfo> tasks = new ArrayList<>();
        List<String> needDeleteIds = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        DownloadTaskInfo taskInfo = new DownloadTaskInfo();
                        taskInfo.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        taskInfo.setDownloadId(cursor.getString(cursor.getColumnIndex("id")));
                        taskInfo.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                        taskInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        taskInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        taskInfo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                        taskInfo.setDownloadSize(cursor.getLong(cursor.getColumnIndex("download_size")));
                        taskInfo.setFilePath(cursor.getString(cursor.getColumnIndex("download_postion")));
                        taskInfo.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
                        taskInfo.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        // Records whose partly downloaded file is gone are dropped from the table
                        File file = new File(taskInfo.getFilePath());
                        if (taskInfo.getDownloadSize() > 0 && !file.exists()) {
                            needDeleteIds.add(taskInfo.getDownloadId());
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {
                            tasks.add(taskInfo);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // The deletion runs after the cursor is closed, as one statement covering all stale ids.
        if (needDeleteIds.size() > 0) {
            // Builds a comma-separated list of placeholders: ids a and b become id in (?,?).
            StringBuffer where = new StringBuffer();
            String[] whereArgs = new String[needDeleteIds.size()];
            for (int i = 0; i < needDeleteIds.size(); i++) {
                where.append("?");
                whereArgs[i] = String.valueOf(needDeleteIds.get(i));
                if (i != needDeleteIds.size() - 1) {
                    where.append(",");
                }
            }
            getDatabase(context).getWritableDatabase().delete("download_table",
                    "id in (" + where.toString() + ")", whereArgs);
        }
        return tasks;
    }

    /**
     * A null context or id counts as existing, so insertTask treats such input as a duplicate.
     * Otherwise the method returns true only when at least one row has this id.
     */
    public static boolean existsTask(Context context, String id) {
        if (context == null || id == null) {
            return true;
        }
        Cursor cursor = getDatabase(context).getWritableDatabase().query("download_table", null,
                "id=?", new String[]{id}, null, null, null);
        try {
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
