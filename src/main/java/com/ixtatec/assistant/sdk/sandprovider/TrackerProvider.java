/*
 * A content provider whose only working entry point is call(), which reports an analytics event
 * and returns a Bundle. Its query, insert, update, delete and getType methods store and return
 * nothing.
 */
package com.ixtatec.assistant.sdk.sandprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixtatec.assistant.Analytics;

import java.util.Map;

public class TrackerProvider extends ContentProvider {
    /**
     * The authority in this URI is the one clients address when they call this provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixtatec.assistant.terrariabox.plugin.PluginProvider");
    /**
     * One instance is shared by every call() and nothing in this class puts values into it, so
     * callers always get back the same empty Bundle.
     */
    private Bundle resultBundle = new Bundle();

    static {
        new UriMatcher(UriMatcher.NO_MATCH).addURI("com.ixtatec.assistant.terrariabox.plugin.PluginProvider", "PluginProvider", 1);
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded, and there is nothing to set up
        // first.
        return true;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Every call() reports an event, whatever the method name, argument or extras.
        reportEvent("", null);

        return resultBundle;
    }

    /**
     * Passes the event straight to Analytics.
     */
    private void reportEvent(String event, Map<String, String> info) {
        Analytics.reportEvent(event,info);
    }
}
