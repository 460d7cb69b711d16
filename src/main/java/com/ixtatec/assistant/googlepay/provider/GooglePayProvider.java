/*
 * A content provider whose call entry point compares the method name against the buy_from_app
 * constant and hands back the caller's extras bundle unchanged, whichever name is given. onCreate
 * returns false, query, getType and insert return null, and delete and update report zero rows.
 */
package com.ixtatec.assistant.googlepay.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class GooglePayProvider extends ContentProvider {

    /**
     * The authority string is split over two literals that are joined at compile time.
     */
    private static final String AUTHORITY = "com.ixtatec.assistant.terrariabox.provider" +
            ".GooglePayProvider";
    private static final String PAY = "Pay";

    private static final Uri URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + PAY);

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if(TextUtils.equals(CallEventAction.buy_from_app.toString(), method)){

        }else{
        }
        return extras;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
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

    /**
     * Method names that call recognises, compared by their toString text.
     */
    public enum CallEventAction {
        buy_from_app,
    }

}
