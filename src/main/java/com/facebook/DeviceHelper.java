package com.facebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixtatec.assistant.DimenUtils;
import com.ixtatec.assistant.sdk.BoxApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's device helper: network state, device ids, storage roots, process names and the
 * label and icon of an APK file.
 */
public class DeviceHelper {

    /**
     * Tab text size: 15dp in pixels.
     */
    public static int tabTextSize(Context context) {
        return DimenUtils.dpToPx(context.getResources(), 15);
    }

    /**
     * The name of the process with this pid, from /proc/pid/cmdline; "" when it can't be read.
     */
    public static String processName(int pid) {
        try {
            FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline");
            try {
                byte[] buffer = new byte[256];
                int n = in.read(buffer);
                int end = 0;
                while (end < n && buffer[end] != 0) {
                    end++;
                }
                return new String(buffer, 0, end, "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The icon of the APK that packageInfo was read from (its source dirs point at the file).
     */
    public static Drawable apkIcon(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadIcon(BoxApplication.getInstance().getPackageManager());
    }

    /**
     * The label of the APK that packageInfo was read from.
     */
    public static CharSequence apkLabel(PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadLabel(BoxApplication.getInstance().getPackageManager());
    }

    /**
     * The IMEI, or "" when the phone state can't be read.
     */
    public static String imei(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Android id, or "" when there is none.
     */
    public static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * True when a network connection is up.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when connected through Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when connected through a network other than Wi-Fi (mobile data).
     */
    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The advertising id the system settings hold, or "" when there is none.
     */
    public static String advertisingId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        return id == null ? "" : id;
    }

    /**
     * The root paths of the mounted storage volumes, the primary one first.
     */
    public static List<String> storageRoots(Context context) {
        List<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int cut = path.indexOf("/Android/data/");
                String root = cut > 0 ? path.substring(0, cut) : path;
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
