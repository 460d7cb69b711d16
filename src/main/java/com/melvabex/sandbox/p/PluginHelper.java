package com.melvabex.sandbox.p;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.ixtatec.assistant.PackageQuery;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plugins of sandboxed apps and the per-app settings the sandbox keeps: plugins recorded for each
 * host package, crash counts, renamed labels and whether notifications show.
 */
public class PluginHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sandbox_plugins", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(BoxApplication.getInstance());
    }

    /**
     * The plugins recorded for the host package that are still installed for the user.
     */
    public static List<String> getInstalledPlugins(PackageQuery query, int userId, String hostPackage) {
        Set<String> recorded = prefs().getStringSet("plugins_" + userId + "_" + hostPackage, new HashSet<String>());
        List<String> result = new ArrayList<>();
        for (PackageInfo info : query.getInstalledPackages(userId, 0)) {
            if (recorded.contains(info.packageName)) {
                result.add(info.packageName);
            }
        }
        return result;
    }

    /**
     * Removes the plugin from the host package's record and from the sandbox.
     */
    public static void uninstallPlugin(Context context, int userId, String hostPackage, String pluginPackage) {
        String key = "plugins_" + userId + "_" + hostPackage;
        Set<String> recorded = new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
        recorded.remove(pluginPackage);
        prefs(context).edit().putStringSet(key, recorded).apply();
        VirtualActivityManager.getInstance(context).getPackageService().uninstallPackage(userId, pluginPackage);
    }

    public static void increaseCrashRecord(int userId, String packageName) {
        String key = "crash_" + userId + "_" + packageName;
        prefs().edit().putInt(key, prefs().getInt(key, 0) + 1).apply();
    }

    /**
     * The label the user gave the app; null when it keeps its own.
     */
    public static String getRenamedLabel(int userId, String packageName) {
        return prefs().getString("label_" + userId + "_" + packageName, null);
    }

    public static boolean getNotifEnabled(int userId, String packageName) {
        return prefs().getBoolean("notif_" + userId + "_" + packageName, true);
    }
}
