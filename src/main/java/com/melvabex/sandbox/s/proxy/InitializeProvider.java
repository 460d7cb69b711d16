package com.melvabex.sandbox.s.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.melvabex.sandbox.c.client.AltClientInfo;
import com.melvabex.sandbox.service.AltClientConfig;
import com.melvabex.sandbox.service.VirtualActivityManager;

/**
 * The host's provider (authority "sandbox", in the host's main process) that the stub processes
 * call: it attaches a starting stub process to the sandbox server and hands it its config, and
 * it takes the activity and service starts a stub process passes back to the host.
 */
public class InitializeProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (extras == null) {
            return null;
        }
        extras.setClassLoader(AltClientInfo.class.getClassLoader());
        VirtualActivityManager vam = VirtualActivityManager.getInstance(getContext());
        int vuid = extras.getInt("vuid", -1);
        Bundle result = new Bundle();
        if ("_sandbox_|_initprocess_".equals(method)) {
            AltClientInfo info = extras.getParcelable("info");
            AltClientConfig config = info == null ? null : vam.attachClient(extras.getInt("vpid", -1), info, vuid,
                    extras.getString("package_name"), extras.getString("process_name"));
            if (config != null) {
                result.putParcelable("config", config);
            }
        } else if ("_sandbox_|_start_activity_".equals(method)) {
            Intent intent = extras.getParcelable("intent");
            if (intent != null) {
                vam.startActivity(vuid, intent);
            }
        } else if ("_sandbox_|_start_service_".equals(method)) {
            Intent intent = extras.getParcelable("intent");
            if (intent != null) {
                vam.startService(vuid, intent);
            }
        } else if ("_sandbox_|_launch_activity_from_history_".equals(method)) {
            ResultReceiver receiver = extras.getParcelable("receiver");
            result.putBoolean("result", vam.handleMonitorRequest(vuid, extras.getString("package_name"), receiver));
        } else {
            return null;
        }
        return result;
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
