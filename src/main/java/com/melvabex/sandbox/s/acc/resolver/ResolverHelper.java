package com.melvabex.sandbox.s.acc.resolver;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.melvabex.sandbox.hook.ParsedPackage;

import java.util.List;

/**
 * Intent resolution against the manifest filters of one parsed sandbox package: each query appends
 * a ResolveInfo per matching filter of each component to outList. With MATCH_DEFAULT_ONLY only
 * filters with CATEGORY_DEFAULT count.
 */
public class ResolverHelper {

    public static void queryIntentActivities(Context context, ParsedPackage pms, Intent intent, int flags,
                                             List<ResolveInfo> outList) {
        for (Object component : pms.getActivities()) {
            for (IntentFilter filter : ParsedPackage.getIntentFilters(component)) {
                int match = filter.match(context.getContentResolver(), intent, true, "");
                if (match >= 0) {
                    ActivityInfo ai = pms.generateActivityInfo(component, flags);
                    if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                        if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                            ResolveInfo ri = buildActivityResolveInfo(ai, filter);
                            ri.match = match;
                            ri.isDefault = true;
                            outList.add(ri);
                        }
                    } else {
                        ResolveInfo ri = buildActivityResolveInfo(ai, filter);
                        ri.match = match;
                        ri.isDefault = false;
                        outList.add(ri);
                    }
                }
            }
        }
    }

    public static void queryIntentReceivers(Context context, ParsedPackage pms, Intent intent, int flags,
                                            List<ResolveInfo> outList) {
        for (Object component : pms.getReceivers()) {
            for (IntentFilter filter : ParsedPackage.getIntentFilters(component)) {
                int match = filter.match(context.getContentResolver(), intent, true, "");
                if (match >= 0) {
                    ActivityInfo ai = pms.generateReceiverInfo(component, flags);
                    if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                        if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                            ResolveInfo ri = buildActivityResolveInfo(ai, filter);
                            ri.match = match;
                            ri.isDefault = true;
                            outList.add(ri);
                        }
                    } else {
                        ResolveInfo ri = buildActivityResolveInfo(ai, filter);
                        ri.match = match;
                        ri.isDefault = false;
                        outList.add(ri);
                    }
                }
            }
        }
    }

    public static void queryIntentServices(Context context, ParsedPackage pms, Intent intent, int flags,
                                           List<ResolveInfo> outList) {
        for (Object component : pms.getServices()) {
            for (IntentFilter filter : ParsedPackage.getIntentFilters(component)) {
                int match = filter.match(context.getContentResolver(), intent, true, "");
                if (match >= 0) {
                    ServiceInfo ai = pms.generateServiceInfo(component, flags);
                    if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                        if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                            ResolveInfo ri = buildServiceResolveInfo(ai, filter);
                            ri.match = match;
                            ri.isDefault = true;
                            outList.add(ri);
                        }
                    } else {
                        ResolveInfo ri = buildServiceResolveInfo(ai, filter);
                        ri.match = match;
                        ri.isDefault = false;
                        outList.add(ri);
                    }
                }
            }
        }
    }

    public static void queryIntentContentProviders(Context context, ParsedPackage pms, Intent intent, int flags,
                                                   List<ResolveInfo> outList) {
        for (Object component : pms.getProviders()) {
            for (IntentFilter filter : ParsedPackage.getIntentFilters(component)) {
                int match = filter.match(context.getContentResolver(), intent, true, "");
                if (match >= 0) {
                    ProviderInfo ai = pms.generateProviderInfo(component, flags);
                    if ((flags & PackageManager.MATCH_DEFAULT_ONLY) != 0) {
                        if (filter.hasCategory(Intent.CATEGORY_DEFAULT)) {
                            ResolveInfo ri = buildProviderResolveInfo(ai, filter);
                            ri.match = match;
                            ri.isDefault = true;
                            outList.add(ri);
                        }
                    } else {
                        ResolveInfo ri = buildProviderResolveInfo(ai, filter);
                        ri.match = match;
                        ri.isDefault = false;
                        outList.add(ri);
                    }
                }
            }
        }
    }

    private static ResolveInfo buildActivityResolveInfo(ActivityInfo info, IntentFilter
            filter) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = info;
        ri.filter = filter;
        ri.resolvePackageName = info.packageName;
        ri.labelRes = info.labelRes;
        ri.icon = info.icon;
        ri.specificIndex = 1;
        ri.priority = filter.getPriority();
        ri.preferredOrder = 0;
        return ri;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static ResolveInfo buildProviderResolveInfo(ProviderInfo info, IntentFilter
            filter) {
        ResolveInfo ri = new ResolveInfo();
        ri.providerInfo = info;
        ri.filter = filter;
        ri.resolvePackageName = info.packageName;
        ri.labelRes = info.labelRes;
        ri.icon = info.icon;
        ri.specificIndex = 1;
        ri.priority = filter.getPriority();
        ri.preferredOrder = 0;
        return ri;
    }

    private static ResolveInfo buildServiceResolveInfo(ServiceInfo info, IntentFilter filter) {
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = info;
        ri.filter = filter;
        ri.resolvePackageName = info.packageName;
        ri.labelRes = info.labelRes;
        ri.icon = info.icon;
        ri.specificIndex = 1;
        ri.priority = filter.getPriority();
        ri.preferredOrder = 0;
        return ri;
    }
}
