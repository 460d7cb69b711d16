/*
 * Resolves where the built-in plugin archives live under the download root and compares their
 * package versions. getPluginFile points at the working copy in the inner directory, and
 * getAssetPluginFile points at the copy extracted from app assets into a fixed subfolder.
 * copyAssetPlugins clears the external plugin folders and extracts each PluginType asset once.
 * hasNewerArchive and isVersionBelow read versionCode through PackageManager.getPackageArchiveInfo
 * on these files. The directory getters create their folder on first use.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart.plugin.inner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.ixtatec.assistant.FileUtils2;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.download.DownloadPaths;
import com.melvabex.sandbox.p.FileUtils;

import java.io.File;
import java.io.IOException;

public class InnerPluginPaths {
    /**
     * Working plugin copies sit directly in this folder, one file per PluginType name.
     */
    private static final File innerDir = new File(DownloadPaths.rootDir, "inner");
    private static final File assetsDir = new File(innerDir, "assets/2.1.5633");
    private static final File externalPluginDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + BoxApplication.getInstance().getPackageName() + "/innerplugin/2.1.5633");
    private static final File downloadDir = new File(Environment.getExternalStorageDirectory(),
            "Android/data/" + BoxApplication.getInstance().getPackageName() + "/innerplugin-download/");

    public static File getInnerDir() {
        if (!innerDir.exists()) {
            innerDir.mkdirs();
        }
        return innerDir;
    }

    public static File getPluginFile(PluginType type) {
        return new File(getInnerDir(), type.getPluginName());
    }

    public static void copyAssetPlugins(Context mContext) {
        // Deletes the parent of externalPluginDir, so every subfolder of innerplugin is removed,
        // not only the one for this path.
        FileUtils2.deleteRecursively(externalPluginDir.getParentFile());
        FileUtils2.deleteRecursively(downloadDir);
        for (PluginType type : PluginType.values()) {
            File pluginFile = new File(getAssetsDir(), type.getPluginName());
            // An already extracted file is kept as is, so a changed asset under the same assetsDir
            // path is not copied again.
            if (!pluginFile.exists()) {
                try {
                    FileUtils.copyToFile(mContext.getAssets().open(type.getPluginName()), pluginFile);
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Returns true only when the working copy exists, parses as an archive whose package matches
     * pluginType.getPkgName(), and has a strictly higher versionCode than the asset copy. For
     * example, 12 against 10 gives true, 10 against 10 gives false, and an unparsable asset copy
     * gives false.
     */
    public static boolean hasNewerArchive(Context mContext, PluginType pluginType) {
        File itemFile = getPluginFile(pluginType);
        boolean should = false;
        if (itemFile.exists()) {
            PackageManager pm = mContext.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(itemFile.getAbsolutePath(), 0);
            if (packageInfo != null && TextUtils.equals(packageInfo.packageName, pluginType.getPkgName())) {
                PackageInfo assetPackageInfo = pm.getPackageArchiveInfo(getAssetPluginFile(pluginType).getAbsolutePath(), 0);
                if (assetPackageInfo != null && packageInfo.versionCode > assetPackageInfo.versionCode) {
                    should = true;
                }
            }
        }
        return should;
    }

    /**
     * A missing or unparsable file counts as below. No package name is checked here. With
     * expectVersion 5, a versionCode of 5 gives false and 4 gives true.
     */
    public static boolean isVersionBelow(Context mContext, PluginType pluginType, int expectVersion) {
        File pluginFile = getPluginFile(pluginType);
        PackageManager pm = mContext.getPackageManager();
        boolean below = true;
        if (pluginFile.exists()) {
            PackageInfo packageInfo = pm.getPackageArchiveInfo(pluginFile.getAbsolutePath(), 0);
            if (packageInfo != null && packageInfo.versionCode >= expectVersion) {
                below = false;
            }
        }
        return below;
    }

    public static File getAssetsDir() {
        if (!assetsDir.exists()) {
            assetsDir.mkdirs();
        }
        return assetsDir;
    }

    public static File getAssetPluginFile(PluginType type) {
        return new File(getAssetsDir(), type.getPluginName());
    }
}
