/*
 * Holds process-wide sandbox settings: class names of the proxy components, naming prefixes,
 * limits and feature flags. Most fields are non-final statics that other code can overwrite.
 */
package com.ixtatec.assistant;

import com.melvabex.sandbox.c.proxy.ActivityProxy;
import com.melvabex.sandbox.c.proxy.DialogProxy;
import com.melvabex.sandbox.c.proxy.ServiceProxy;
import com.melvabex.sandbox.common.KnownApps;
import com.melvabex.sandbox.s.proxy.JobProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentActivityProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentReceiverProxy;
import com.melvabex.sandbox.s.proxy.PendingIntentServiceProxy;
import com.melvabex.sandbox.s.proxy.ShortcutProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class SandboxConfig {
    /**
     * In a Java binary name, $P names a nested class P inside each proxy class.
     */
    public static final String ACTIVITY_PROXY = ActivityProxy.class.getName() + "$P";
    public static final String DIALOG_PROXY = DialogProxy.class.getName() + "$P";
    public static final String SERVICE_PROXY = ServiceProxy.class.getName() + "$P";
    /**
     * Same string as SERVICE_PROXY.
     */
    public static final String DEFAULT_PROXY = SERVICE_PROXY;
    /**
     * Read on each call of getInitProviderAuthority, so changing it changes the authority that
     * method returns.
     */
    public static String AUTHORITY_PREFIX = "sandbox";   //AUTHORITY
    /**
     * AltJobRegistry compares pending jobs' service class against this to leave JobProxy jobs out
     * of its results.
     */
    public static final String JOB_PROXY = JobProxy.class.getName();
    public static final String PENDING_ACTIVITY_PROXY = PendingIntentActivityProxy.class.getName();
    public static final String PENDING_SERVICE_PROXY = PendingIntentServiceProxy.class.getName();
    public static final String PENDING_RECEIVER_PROXY = PendingIntentReceiverProxy.class.getName();
    public static final String SHORTCUT_PROXY = ShortcutProxy.class.getName();
    /**
     * When true, stub processes add "_p" and their slot to the process name they show.
     */
    public static boolean appendVpidToProcessName = false;
    public static String PACKAGE_PREFIX = "sandbox";
    public static String DATA_DIR_NAME = "sandbox";
    /**
     * Eight hours in milliseconds: 8 × 3,600,000 = 28,800,000.
     */
    public static final long CLEAN_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(8);
    /**
     * Filled in the static block with two package names mapped to KnownApps constants.
     */
    public static Map<String, Integer> PACKAGE_TO_VUID = new HashMap();
    /**
     * MIME type prefixes for image, video and audio types, added in the static block.
     */
    public static Set<String> MEDIA_MIME_PREFIXES = new HashSet();
    public static boolean disableFlagP = false;
    public static boolean disableFlagQ = false;
    public static boolean enableFlagR = true;
    public static boolean disableFlagS = false;
    public static int MAX_PROCESS_COUNT = 16;
    public static boolean disableFlagU = false;
    public static String LABEL_SUFFIX = "(sandbox)";
    public static String EMPTY_LABEL = "";
    public static String SANDBOX64_PACKAGE = "com.melvabex.sandbox64";
    public static String SANDBOX64_HELPER = "sandbox64Helper";
    public static boolean disableFlagZ = false;
    /**
     * Set per sandbox process from the sandboxed app's notification setting; when true its
     * notifications are not posted.
     */
    public static boolean notificationsDisabled = false;
    /**
     * Selects NotificationRebuilder.prepareNotification over rebuildNotification.
     */
    public static boolean usePreparedNotification = false;
    /**
     * When true, shortcut install broadcasts of a sandboxed app are filtered and forwarded
     * rather than dropped.
     */
    public static boolean forwardShortcutBroadcasts = false;
    public static int DEFAULT_INDEX = -1;
    public static int DEFAULT_LIMIT = 150;

    public static String getInitProviderAuthority() {
        return AUTHORITY_PREFIX + ".init_provider";
    }

    static {
        PACKAGE_TO_VUID.put("com.tencent.mm", KnownApps.WECHAT);
        PACKAGE_TO_VUID.put("com.tencent.mobileqq", KnownApps.MOBILE_QQ);
        MEDIA_MIME_PREFIXES.add("image/");
        MEDIA_MIME_PREFIXES.add("video/");
        MEDIA_MIME_PREFIXES.add("audio/");
    }
}
