/*
 * Handles buy requests that arrive through ContentProvider.call, with the provider acting as a
 * bridge to GooglePlayActivity. When Play services is available, call() closes a static
 * ConditionVariable, starts the activity in a new task and blocks until setResult stores the
 * outcome and opens the gate, or until the timeout passes. onCreate must run first so the gate
 * exists. The outcome fields are static, so every instance and caller shares them.
 */
package com.ixtatec.assistant.googlepay;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixtatec.assistant.utilities.event.EventTracker;

public class PlayProvider extends ContentProvider {
    private static String authority = "com.ixtatec.assistant.terrariabox.provider.GooglePayProvider";
    private static String path = "Pay";
    private static String uri = "content://" + authority + "/" + path;
    private static ConditionVariable resultGate;
    private static boolean success = false;
    private static String error = "";
    private static int code = -1;
    private int playServicesStatus = -444;
    private static UriMatcher uriMatcher;
    /** How long a buy request waits for the purchase screen's outcome. */
    private static final long RESULT_TIMEOUT_MS = 5 * 60 * 1000;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, path, 1);
    }

    public PlayProvider(String name , String auth){

    }

    /**
     * Writes all three outcome fields before open(), so the thread woken in call() reads this
     * outcome. Without a gate from onCreate the outcome is dropped.
     */
    public static void setResult(boolean suc , int cod , String msg){
        if(resultGate != null){
            success = suc;error = msg; code = cod;
            resultGate.open();
        }
    }

    public PlayProvider() {
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Stays empty for any other method or action, when Play services is unavailable, or when
        // the wait times out.
        Bundle result = new Bundle();
        if("mod_get_pay_from_box".equals(method)){
            String action = extras.getString("action");
            Object[] objects ={action};
            if("Action_Buy".equals(action)){
                EventTracker.logEvent("click_jump_GooglePlayActivity","0","GooglePlayActivity",extras.getString("id"),extras.getString("fromPage"),extras.getString("id"));
                // Only ConnectionResult.SUCCESS leads to the purchase screen. Any other status
                // returns the empty Bundle.
                playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
                if(playServicesStatus == ConnectionResult.SUCCESS){
                    // Closing before the launch resets the gate, so an open() left by an earlier
                    // setResult cannot end this wait at once.
                    resultGate.close();
                    Intent intent = new Intent(getContext() , GooglePlayActivity.class);
                    intent.putExtra("id" , extras.getString("id"));
                    intent.putExtra("page" , extras.getString("fromPage"));
                    intent.putExtra("param" , extras.getString("id"));
                    // A provider's context is not an activity, so starting one needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    // waits until setResult reports the purchase outcome; none in time leaves the result empty
                    if (!resultGate.block(RESULT_TIMEOUT_MS)) {
                        return result;
                    }
                    // These hold whatever the latest setResult stored.
                    result.putBoolean("success",success);
                    result.putString("error",error);
                    result.putInt("code",code);
                }
            }
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // The gate is static, so only the first onCreate creates it, and later instances share
        // that one.
        if(resultGate == null){
            synchronized (this){
                resultGate = new ConditionVariable();
            }
        }
        return true;
    }

    /**
     * No rows are served here, since the provider's work runs only through call().
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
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

    @Nullable
    @Override
    public Cursor query(Uri uri, String projection[], String selection, String[] selectionArgs, String sort) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
