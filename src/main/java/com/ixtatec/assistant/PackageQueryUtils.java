/*
 * Lists installed packages whose application is not flagged as a system app, passing the caller's
 * flags to PackageManager.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageQueryUtils {

    /**
     * Synchronized on the class, so concurrent calls run one at a time.
     */
    public static synchronized List<PackageInfo> getNonSystemPackages(Context context, int flags) {

        List<PackageInfo> result = new ArrayList<PackageInfo>();

        try {
            PackageManager manager = context.getPackageManager();
            List<PackageInfo> pkgList = manager.getInstalledPackages(flags);

            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pkg = pkgList.get(i);
                // A clear FLAG_SYSTEM bit marks a non-system app.
                if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    result.add(pkg);
            }

        } catch (Exception e) {
            // On any exception the method returns whatever was collected so far, possibly an empty
            // list, instead of throwing.
            e.printStackTrace();
        }

        return result;
    }

}
