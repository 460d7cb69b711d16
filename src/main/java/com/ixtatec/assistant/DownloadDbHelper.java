package com.ixtatec.assistant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * download.db behind DownloadDao: download_table holds one row per resource or plugin download,
 * keyed by its string id.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, type INTEGER,"
                + " name TEXT, url TEXT, size INTEGER, download_size INTEGER, download_postion TEXT, extra TEXT,"
                + " status INTEGER, create_time INTEGER)");
    }

    /**
     * Version 1 had no table worth keeping: the table is built anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS download_table");
        onCreate(db);
    }
}
