package com.ixtatec.assistant;

import android.app.ActivityThread;
import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.melvabex.sandbox.service.PackageService;
import com.melvabex.sandbox.service.VirtualActivityManager;

import java.util.List;

/**
 * The device's package manager with the sandbox's packages in front: a package installed in the
 * sandbox answers from the sandbox (for one sandbox user, or any user when the key is negative),
 * every other one from the device. It is a real PackageManager (the framework's own
 * implementation, built on the context's), so it can stand wherever one is expected.
 */
public class PackageQuery extends ApplicationPackageManager {
    private final Context context;
    private final int vuid;

    public PackageQuery(Context context) {
        this(context, -1);
    }

    public PackageQuery(Context context, int vuid) {
        // The framework constructor only stores its two arguments; the first is the context's
        // ContextImpl, a class that can't be named here, so it is stored through its field.
        super(null, ActivityThread.getPackageManager());
        com.melvabex.sandbox.r.android.app.ApplicationPackageManager.mContext.set(this,
                com.melvabex.sandbox.r.android.app.ContextImpl.getImpl.invoke(context));
        this.context = context;
        this.vuid = vuid;
    }

    private PackageService service() {
        return VirtualActivityManager.getInstance(context).getPackageService();
    }

    /**
     * The sandbox user that has the package installed, or -1.
     */
    private int sandboxUser(String packageName) {
        PackageService service = service();
        if (vuid >= 0) {
            return service.isInstalledForUser(vuid, packageName) ? vuid : -1;
        }
        for (int user : service.getUserIds()) {
            if (service.isInstalledForUser(user, packageName)) {
                return user;
            }
        }
        return -1;
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        int user = sandboxUser(packageName);
        PackageInfo info = user >= 0 ? service().getPackageInfo(user, null, packageName, flags) : null;
        return info != null ? info : super.getPackageInfo(packageName, flags);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        int user = sandboxUser(packageName);
        ApplicationInfo info = user >= 0 ? service().getApplicationInfo(user, null, packageName, flags) : null;
        return info != null ? info : super.getApplicationInfo(packageName, flags);
    }

    /**
     * For a sandbox package, its launcher activity as the sandbox resolves it.
     */
    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        int user = sandboxUser(packageName);
        if (user < 0) {
            return super.getLaunchIntentForPackage(packageName);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        ResolveInfo info = service().resolveActivity(user, intent, 0);
        if (info == null) {
            return null;
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The packages installed for a sandbox user.
     */
    public List<PackageInfo> getInstalledPackages(int vuid, int flags) {
        return service().getInstalledPackages(vuid, null, flags);
    }

    /**
     * The applications installed on the device.
     */
    public List<ApplicationInfo> getInstalledApplications() {
        return getInstalledApplications(0);
    }

    /**
     * The applications installed for a sandbox user.
     */
    public List<ApplicationInfo> getInstalledApplications(int vuid, int flags) {
        return service().getInstalledApplications(vuid, null, flags);
    }
}
