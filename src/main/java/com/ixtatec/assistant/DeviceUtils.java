package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import com.melvabex.sandbox.c.client.SandboxClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Device and slot helpers of the sandbox.
 */
public class DeviceUtils {
    /**
     * The number of stub process slots: a slot's process is started through its provider
     * (TerrariaProviderProxy$P0..$P9), so the app has ten. VirtualActivityManager may pick a
     * higher slot once these are taken; that start then fails as if no slot were free.
     */
    private static final int SLOT_COUNT = 10;

    /**
     * True for a stub process slot the server can hand out.
     */
    public static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    /**
     * A component's process name; a component without one runs in its package's process.
     */
    public static String resolveProcessName(String processName, String packageName) {
        return processName != null ? processName : packageName;
    }

    /**
     * True when the host holds every permission its manifest requests; with logMissing the ones
     * it lacks are logged.
     */
    public static boolean checkPermission(Context context, boolean logMissing) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            boolean all = true;
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        all = false;
                        if (logMissing) {
                            Logger.warn("permission missing", permission);
                        }
                    }
                }
            }
            return all;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the package is installed on the device; null asks for Google Play services, which
     * the sandbox needs for sandboxed apps that use it.
     */
    public static boolean isPermissionGranted(String packageName) {
        Context context = SandboxClient.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName != null ? packageName : "com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void copyFile(String src, String dst) throws IOException {
        FileUtils.copyFile(new File(src), new File(dst));
    }

    /**
     * Moves src to dst, replacing dst.
     */
    public static void renameFile(String src, String dst) throws IOException {
        File target = new File(dst);
        target.delete();
        if (!new File(src).renameTo(target)) {
            throw new IOException("cannot move " + src + " to " + dst);
        }
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
