package com.melvabex.sandbox.hook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.ixtatec.assistant.ProviderCaller;
import com.ixtatec.assistant.SandboxConfig;
import com.melvabex.sandbox.NativeObserver;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.service.AltUser;

import dalvik.system.DexFile;

import java.io.File;
import java.util.Random;

public final class SandboxProvider extends ContentProvider {
    private static Uri authorityUri = Uri.parse("content://" + SandboxConfig.SANDBOX64_HELPER);

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        return true;
    }

    @Override // android.content.ContentProvider
    public final Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private static long getFolderSize(String path) {
        final long[] size = {0};
        NativeUtils.nativeScanFolder(new DefaultNativeObserver() {
            @Override // com.melvabex.sandbox.NativeObserver
            public final void onResult(int type, long data) {
                if (type == 1) {
                    size[0] = data;
                }
            }
        }, path);
        return size[0];
    }

    static abstract class DefaultNativeObserver implements NativeObserver {
        @Override // com.melvabex.sandbox.NativeObserver
        public int cancelCheckThreshold() {
            return 0;
        }

        @Override // com.melvabex.sandbox.NativeObserver
        public boolean isCancled() {
            return false;
        }

        DefaultNativeObserver() {
        }
    }

    @Override // android.content.ContentProvider
    public final Bundle call(String method, String arg, Bundle extras) {
        Bundle result;
        if ("getPackageSize".equals(method)) {
            int i = extras.getInt("vuid");
            String string = extras.getString("package");
            if (!isPackageName(string)) {
                return null;
            }
            PackageStats packageStats = new PackageStats(string);
            packageStats.cacheSize = getFolderSize(PackageManagerProxy.getPackageDataPath(i, string) + "cache/");
            packageStats.externalCacheSize = getFolderSize(PackageManagerProxy.getExternalPackageDir(i, string) + "cache/");
            packageStats.dataSize = getFolderSize(PackageManagerProxy.getPackageDataPath(i, string)) - packageStats.cacheSize;
            packageStats.externalDataSize = getFolderSize(PackageManagerProxy.getExternalPackageDir(i, string)) - packageStats.externalCacheSize;
            File file = new File(PackageManagerProxy.getApkFilePath(string).replace(".apk", ".dex"));
            if (file.exists()) {
                packageStats.codeSize = file.length();
            }
            result = new Bundle();
            result.putParcelable("stats", packageStats);
        } else if ("clearData".equals(method)) {
            result = clearAppData(extras);
        } else if ("forceStop".equals(method)) {
            result = forceStopProcesses(extras);
        } else if ("optimize".equals(method)) {
            result = loadDexFiles(extras);
        } else if ("killOrphans".equals(method)) {
            NativeUtils.nativeKillOrphans(extras.getBoolean("kill_all"));
            result = null;
        } else if ("updateAdId".equals(method)) {
            AltUser altUser = (AltUser) extras.getParcelable("user");
            result = new Bundle();
            result.putParcelable("user", altUser);
        } else {
            result = null;
        }
        return result;
    }

    public static PackageStats getPackageStats(Context context, int vuid, String pkg) {
        PackageStats packageStats;
        Bundle bundle = new Bundle();
        bundle.putInt("vuid", vuid);
        bundle.putString("package", pkg);
        try {
            Bundle bundle2 = ProviderCaller.call(context, authorityUri, "getPackageSize", null, bundle);
            if (bundle2 != null) {
                packageStats = (PackageStats) bundle2.getParcelable("stats");
            } else {
                packageStats = null;
            }
            return packageStats;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bundle clearAppData(Bundle extras) {
        final File externalTarget;
        int i = extras.getInt("vuid");
        String string = extras.getString("package");
        boolean async = extras.getBoolean("async");
        if (!isPackageName(string)) {
            return null;
        }
        String packageDataPath = PackageManagerProxy.getPackageDataPath(i, string);
        String externalPackageDir = PackageManagerProxy.getExternalPackageDir(i, string);
        String tempDirPath = PackageManagerProxy.getTempDirPath();
        String externalTempDirPath = PackageManagerProxy.getExternalTempDirPath();
        File tempDir = new File(tempDirPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        File externalTempDir = new File(externalTempDirPath);
        if (!externalTempDir.exists()) {
            externalTempDir.mkdirs();
        }
        // Move the data directories aside under an unused name, then delete them
        while (true) {
            String format = String.format("%s_%d_%d_%s_%d", string, Integer.valueOf(0), Long.valueOf(System.currentTimeMillis()), "rb", Integer.valueOf(new Random().nextInt(1000)));
            if (!new File(tempDirPath, format).exists() && !new File(externalTempDirPath, format).exists()) {
                final File dataTarget = new File(tempDirPath, format);
                externalTarget = new File(externalTempDirPath, format);
                new File(packageDataPath).renameTo(dataTarget);
                new File(externalPackageDir).renameTo(externalTarget);
                Runnable runnable = new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        NativeUtils.nativeRmDir(dataTarget.getAbsolutePath());
                        NativeUtils.nativeRmDir(externalTarget.getAbsolutePath());
                    }
                };
                if (async) {
                    new Thread(runnable).start();
                } else {
                    runnable.run();
                }
                return null;
            }
        }
    }

    public static void optimizePackages(Context context, String[] apks, String[] pkgs) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("apk", apks);
        bundle.putStringArray("package", pkgs);
        try {
            ProviderCaller.call(context, authorityUri, "optimize", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Bundle loadDexFiles(Bundle extras) {
        String[] apkPaths = extras.getStringArray("apk");
        String[] packageNames = extras.getStringArray("package");
        for (int i = 0; i < apkPaths.length; i++) {
            if (!isPackageName(packageNames[i])) {
                continue;
            }
            File file = new File(PackageManagerProxy.getExternalPackagePath(packageNames[i], false));
            file.mkdirs();
            String dexPath = SandboxPackageManager.getDexPath(new File(apkPaths[i]), file);
            try {
                DexFile.loadDex(apkPaths[i], dexPath, 0).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static boolean isPackageName(String name) {
        return name != null && name.length() > 0 && !".".equals(name) && !name.contains("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    private static Bundle forceStopProcesses(Bundle extras) {
        Object obj = extras.get("pid");
        if (obj != null) {
            if (obj instanceof Integer) {
                Process.killProcess(((Integer) obj).intValue());
            } else if (obj instanceof int[]) {
                for (int i : (int[]) obj) {
                    Process.killProcess(i);
                }
            }
        }
        return null;
    }
}
