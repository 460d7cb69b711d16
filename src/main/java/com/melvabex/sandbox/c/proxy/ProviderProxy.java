package com.melvabex.sandbox.c.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.melvabex.sandbox.c.client.SandboxClient;

/**
 * The provider of one stub process slot (authority "sandbox" + slot, ProviderProxy$Pn, declared
 * in the slot's process). The host calls it to start that process and have it attach: the call
 * answers a Bundle once the process's client is initialised, null otherwise.
 */
public class ProviderProxy extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("_sandbox_|_initprocess_".equals(method)) {
            SandboxClient client = SandboxClient.getInstance();
            if (client != null && client.initProcess(getContext(), -1, null, null)) {
                return new Bundle();
            }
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

    /**
     * The provider of stub process slot 0.
     */
    public static class P0 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 1.
     */
    public static class P1 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 2.
     */
    public static class P2 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 3.
     */
    public static class P3 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 4.
     */
    public static class P4 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 5.
     */
    public static class P5 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 6.
     */
    public static class P6 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 7.
     */
    public static class P7 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 8.
     */
    public static class P8 extends ProviderProxy {
    }

    /**
     * The provider of stub process slot 9.
     */
    public static class P9 extends ProviderProxy {
    }
}
