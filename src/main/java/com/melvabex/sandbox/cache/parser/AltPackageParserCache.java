/*
 * Holds a compact, parcelable summary of a parsed package: its name, install timestamp, shared
 * user id, the names of disabled components, its static receivers with their intent filters, and
 * its requested permissions. createCache builds the summary from a ParsedPackage. writeToParcel
 * and the Parcel constructor then serialize it in one fixed field order, and both must keep to
 * that order. createPackageInfo and createApplicationInfo are separate helpers that build
 * framework info objects directly from a ParsedPackage, according to the request flags.
 */
package com.melvabex.sandbox.cache.parser;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatec.assistant.DeviceUtils;
import com.melvabex.sandbox.hook.ParsedPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AltPackageParserCache implements Parcelable {

    public String packageName;

    /**
     * Compared with the APK file's lastModified value to decide whether a cached entry is stale;
     * createCache stores whatever timestamp the caller passes in.
     */
    public long installTime;

    /**
     * Shared user id taken from the parsed package; it may be null or empty, and then permission
     * lookups use only this package's own list.
     */
    public String shareUserId;

    // names of components that are declared disabled
    public Set<String> disableStaticComponents;

    /**
     * Written with a presence flag before each entry, so a null element is stored as 0 and skipped
     * when read back.
     */
    public List<AltReceiverInfoCache> receivers;

    public List<String> requestedPermissions;

    /**
     * Used by createCache; all three collections start out non-null and empty.
     */
    private AltPackageParserCache() {
        this.disableStaticComponents = new HashSet<>();
        this.receivers = new ArrayList<>();
        this.requestedPermissions = new ArrayList<>();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: package name, install time,
     * shared user id, then three count-prefixed lists. A receiver whose flag is 0 is skipped, so
     * the list can end up shorter than the count that was read.
     */
    protected AltPackageParserCache(Parcel in) {
        this.disableStaticComponents = new HashSet<>();
        this.receivers = new ArrayList<>();
        this.requestedPermissions = new ArrayList<>();
        this.packageName = in.readString();
        this.installTime = in.readLong();
        this.shareUserId = in.readString();
        int len = in.readInt();
        for (int i = 0; i < len; i++) {
            this.disableStaticComponents.add(in.readString());
        }
        len = in.readInt();
        for (int i = 0; i < len; i++) {
            int idx = in.readInt();
            if (idx != 0) {
                AltReceiverInfoCache receiver = AltReceiverInfoCache.CREATOR.createFromParcel(in);
                receivers.add(receiver);
            }
        }
        len = in.readInt();
        for (int i = 0; i < len; i++) {
            requestedPermissions.add(in.readString());
        }
    }

    /**
     * Used both by the framework when unparceling and directly by PackageCacheStore when it reads
     * the cache file.
     */
    public static final Creator<AltPackageParserCache> CREATOR = new Creator<AltPackageParserCache>() {
        @Override
        public AltPackageParserCache createFromParcel(Parcel source) {
            return new AltPackageParserCache(source);
        }

        @Override
        public AltPackageParserCache[] newArray(int size) {
            return new AltPackageParserCache[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Copies appInfo and fills metaData from the parsed package only when GET_META_DATA is
     * requested and the copy has no metadata; all other flags are ignored. Returns null when no
     * parsed package is given.
     */
    public static ApplicationInfo createApplicationInfo(ApplicationInfo appInfo, ParsedPackage opkg, int flags) {
        if (opkg == null) {
            return null;
        }
        ApplicationInfo ai = new ApplicationInfo(appInfo);
        if ((flags & PackageManager.GET_META_DATA) != 0) {
            if (ai.metaData == null) {
                ai.metaData = opkg.getMetaData();
            }
        }
        return ai;
    }

    /**
     * Fills only the component arrays whose flag bits are set. For example,
     * GET_ACTIVITIES|GET_SERVICES fills activities and services and leaves receivers and providers
     * null. No other PackageInfo fields are set here.
     */
    public static PackageInfo createPackageInfo(ParsedPackage opkg, int flags) {
        if (opkg == null) {
            return null;
        }
        PackageInfo pi = new PackageInfo();
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            List<Object> activities = opkg.getActivities();
            List<ActivityInfo> res = new ArrayList<>(activities.size());
            for (Object o : activities) {
                res.add(ParsedPackage.toActivityInfo(o));
            }
            pi.activities = res.toArray(new ActivityInfo[activities.size()]);
        }
        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            // Receivers are converted to ActivityInfo, the same type the framework uses for them.
            List<Object> activities = opkg.getReceivers();
            List<ActivityInfo> res = new ArrayList<>(activities.size());
            for (Object o : activities) {
                res.add(ParsedPackage.toActivityInfo(o));
            }
            pi.receivers = res.toArray(new ActivityInfo[activities.size()]);
        }
        if ((flags & PackageManager.GET_PROVIDERS) != 0) {
            List<Object> activities = opkg.getProviders();
            List<ProviderInfo> res = new ArrayList<>(activities.size());
            for (Object o : activities) {
                res.add(ParsedPackage.toProviderInfo(o));
            }
            pi.providers = res.toArray(new ProviderInfo[activities.size()]);
        }
        if ((flags & PackageManager.GET_SERVICES) != 0) {
            List<Object> activities = opkg.getServices();
            List<ServiceInfo> res = new ArrayList<>(activities.size());
            for (Object o : activities) {
                res.add(ParsedPackage.toServiceInfo(o));
            }
            pi.services = res.toArray(new ServiceInfo[activities.size()]);
        }
        return pi;
    }

    /**
     * Returns null for a null package or when the parsed package has no activity list; the
     * receiver, provider and service lists are iterated without a null check. Disabled names from
     * all four component kinds go into one set keyed by class name alone, so equal names of
     * different kinds collapse into a single entry.
     */
    public static AltPackageParserCache createCache(ParsedPackage opkg, String pkgName, long installTime) {
        if (opkg == null) {
            return null;
        }
        AltPackageParserCache cache = new AltPackageParserCache();
        cache.installTime = installTime;
        cache.packageName = pkgName;
        cache.shareUserId = opkg.getSharedUserId();
        List<Object> activities = opkg.getActivities();
        if (activities == null) {
            return null;
        }
        for (Object o : activities) {
            ActivityInfo info = ParsedPackage.toActivityInfo(o);
            if (!info.enabled) {
                cache.disableStaticComponents.add(info.name);
            }
        }
        List<Object> _receivers = opkg.getReceivers();

        for (Object o : _receivers) {
            ActivityInfo info = ParsedPackage.toActivityInfo(o);
            AltReceiverInfoCache receiver = new AltReceiverInfoCache();
            receiver.processName = DeviceUtils.resolveProcessName(info.processName, info.packageName);
            receiver.componentName = new ComponentName(info.packageName, info.name);
            // Intent filters are read from the raw parsed object o, not from the converted
            // ActivityInfo.
            receiver.intentFilters = ParsedPackage.getIntentFilters(o);
            cache.receivers.add(receiver);
            if (!info.enabled) {
                cache.disableStaticComponents.add(info.name);
            }
        }
        List<Object> _providers = opkg.getProviders();

        for (Object o : _providers) {
            ProviderInfo info = ParsedPackage.toProviderInfo(o);
            if (!info.enabled) {
                cache.disableStaticComponents.add(info.name);
            }
        }

        List<Object> _services = opkg.getServices();

        for (Object o : _services) {
            ServiceInfo info = ParsedPackage.toServiceInfo(o);
            if (!info.enabled) {
                cache.disableStaticComponents.add(info.name);
            }
        }
        // A null permission list leaves the empty list from the constructor in place.
        List<String> requestedPermissions = opkg.getRequestedPermissions();
        if (requestedPermissions != null) {
            cache.requestedPermissions.addAll(requestedPermissions);
        }
        return cache;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the Parcel constructor. Adding or reordering a field without
        // changing both breaks every later read, including reads of the cache file that
        // PackageCacheManager writes.
        dest.writeString(this.packageName);
        dest.writeLong(this.installTime);
        dest.writeString(this.shareUserId);
        // The set's iteration order is not fixed, but the reader only adds to a set, so the order
        // does not matter.
        dest.writeInt(this.disableStaticComponents.size());
        for (String component : disableStaticComponents) {
            dest.writeString(component);
        }
        dest.writeInt(receivers.size());
        for (int i = 0; i < receivers.size(); i++) {
            AltReceiverInfoCache receiver = receivers.get(i);
            // Presence flag: 0 for a null receiver, or 1 followed by its data; the reader treats
            // any non-zero value as present.
            if (receiver == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                receiver.writeToParcel(dest, flags);
            }
        }
        dest.writeInt(requestedPermissions.size());
        for (String perm : requestedPermissions) {
            dest.writeString(perm);
        }
    }
}
