package com.ixtatec.assistant.sdk.syncdata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Lets the maker's sibling apps take over this app's game saves: "action_check" answers whether
 * the saves fit the asking app's game, "action_get_data" exports them (DataSyncHelper). Its
 * authority ends with this class's simple name, which is how the siblings find it.
 */
public class OutputSyncDataProvider extends ContentProvider {
    private String authority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        authority = info.authority;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (extras == null) {
            return null;
        }
        if ("action_check".equals(method)) {
            return DataSyncHelper.checkRestoreSupport(getContext(), extras, authority);
        } else if ("action_get_data".equals(method)) {
            return DataSyncHelper.exportDataToZip(getContext(), extras);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
