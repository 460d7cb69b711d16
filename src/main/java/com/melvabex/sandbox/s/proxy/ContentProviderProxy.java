package com.melvabex.sandbox.s.proxy;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.r.android.content.ContentProviderClientICS;
import com.melvabex.sandbox.r.android.content.ContentProviderClientJB;
import com.melvabex.sandbox.r.android.content.IContentProviderNative;
import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.io.FileNotFoundException;
import java.util.List;

public class ContentProviderProxy extends ContentProvider {

    static final class ProviderRequest {

        public int userId;
        public ProviderInfo providerInfo;
        public Uri uri;

        public ProviderRequest(int userId, ProviderInfo providerInfo, Uri uri) {
            this.userId = userId;
            this.providerInfo = providerInfo;
            this.uri = uri;
        }
    }

    private VirtualActivityManager sandboxService;
    private PackageService packageResolver;

    private ContentProviderClient getProviderClient(ProviderRequest request) {
        int userId = request.userId;
        ProviderInfo info = request.providerInfo;
        ensureInitialized();
        IBinder vaService = sandboxService.acquireProvider(userId, info);
        if (vaService == null) {
            return null;
        }
        IInterface provider = IContentProviderNative.asInterface.invoke(vaService);
        if (provider == null) {
            return null;
        }

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? ContentProviderClientJB.ctor.newInstance(getContext().getContentResolver(), provider, true)
                : ContentProviderClientICS.ctor.newInstance(getContext().getContentResolver(), provider);
    }

    public static Uri buildProxyUri(int userId, String authority, Uri uri) {
        return Uri.withAppendedPath(Uri.parse(String.format("content://%1$s_proxy/%2$d/%3$s",
                SandboxConfig.AUTHORITY_PREFIX,
                userId,
                authority)), uri.toString());
    }

    private ProviderRequest parseRequest(Uri uri) {
        ensureInitialized();
        List<String> fragments = uri.getPathSegments();
        if (fragments == null || fragments.size() < 3) {
            return null;
        }
        int userId;
        try {
            userId = Integer.parseInt(fragments.get(0));
        } catch (Exception e) {
            return null;
        }
        String authority = fragments.get(1);
        ProviderInfo info = packageResolver.resolveContentProvider(userId, null, authority, 0);
        if (info == null) {
            info = getContext().getPackageManager().resolveContentProvider(authority, 0);
            if (info == null || !packageResolver.isInstalledForUser(userId, info.packageName)) {
                info = null;
            }
        }
        if (info == null) {
            return null;
        }
        Uri vUri = null;
        try {
            String fullPath = uri.toString();
            int startIndex = uri.toString().indexOf(fragments.get(1), 1) + fragments.get(1).length() + 1;
            vUri = Uri.parse(fullPath.substring(startIndex));
        } catch (Exception e) {
            return null;
        }
        return new ProviderRequest(userId, info, vUri);
    }

    private void ensureInitialized() {
        if (sandboxService == null || packageResolver == null) {
            sandboxService = VirtualActivityManager.getInstance(getContext());
            packageResolver = sandboxService.getPackageService();
        }
    }


    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ProviderRequest request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = getProviderClient(request);
        if (client == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = client.query(request.uri, projection, selection, selectionArgs, sortOrder);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        ProviderRequest request = parseRequest(uri);
        if (request == null) {
            return null;
        }
        ContentProviderClient client = getProviderClient(request);
        if (client == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = client.query(request.uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String mime = null;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return mime;
            }
            try {
                mime = client.getType(request.uri);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return mime;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted = null;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return inserted;
            }
            try {
                inserted = client.insert(request.uri, values);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int effects = 0;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return effects;
            }
            try {
                effects = client.delete(request.uri, selection, selectionArgs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return effects;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int effects = 0;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return effects;
            }
            try {
                effects = client.update(request.uri, values, selection, selectionArgs);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return effects;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ParcelFileDescriptor fd = null;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return fd;
            }
            try {
                fd = client.openFile(request.uri, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return fd;
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        ParcelFileDescriptor fd = null;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return fd;
            }
            try {
                fd = client.openFile(request.uri, mode, signal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return fd;
    }

    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        AssetFileDescriptor assetd = null;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return assetd;
            }
            try {
                assetd = client.openTypedAssetFileDescriptor(request.uri, mimeTypeFilter, opts);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return assetd;

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        AssetFileDescriptor assetd = null;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return assetd;
            }
            try {
                assetd = client.openTypedAssetFileDescriptor(request.uri, mimeTypeFilter, opts, signal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return assetd;
    }

    @NonNull
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T args, PipeDataWriter<T> func) throws FileNotFoundException {
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int effects = 0;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return effects;
            }
            try {
                effects = client.bulkInsert(request.uri, values);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return effects;
    }

    @TargetApi(19)
    @Nullable
    @Override
    public Uri canonicalize(Uri url) {
        Uri pure = null;
        ProviderRequest request = parseRequest(url);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return pure;
            }
            try {
                pure = client.canonicalize(request.uri);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return pure;
    }

    @TargetApi(19)
    @Nullable
    @Override
    public Uri uncanonicalize(Uri url) {
        Uri origin = null;
        ProviderRequest request = parseRequest(url);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return origin;
            }
            try {
                origin = client.uncanonicalize(request.uri);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return origin;
    }

    @Nullable
    @Override
    public String[] getStreamTypes(Uri url, String mimeTypeFilter) {
        String[] types = null;
        ProviderRequest request = parseRequest(url);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return types;
            }
            try {
                types = client.getStreamTypes(request.uri, mimeTypeFilter);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return types;
    }


    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetFileDescriptor fd = null;
        ProviderRequest request = parseRequest(uri);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return fd;
            }
            try {
                fd = client.openAssetFile(request.uri, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return fd;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public AssetFileDescriptor openAssetFile(Uri url, String mode, CancellationSignal signal) throws FileNotFoundException {
        AssetFileDescriptor fd = null;
        ProviderRequest request = parseRequest(url);
        if (request != null) {
            ContentProviderClient client = getProviderClient(request);
            if (client == null) {
                return fd;
            }
            try {
                fd = client.openAssetFile(request.uri, mode, signal);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return fd;
    }
}
