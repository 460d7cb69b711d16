package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IInterface;

import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.r.android.content.ParceledListSliceJellyBeanMR2;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Proxy for the "package" service: questions about a package, component or provider of the
 * sandbox are answered by the sandbox's package manager (PackageManagerProxy); everything else
 * goes to the system unchanged, since a package named here is the one asked about, not the
 * caller.
 */
final class PackageManagerHook extends ServiceProxyHandler {
    private static final int PACKAGE_INFO = 0;
    private static final int APPLICATION_INFO = 1;
    private static final int ACTIVITY_INFO = 2;
    private static final int RECEIVER_INFO = 3;
    private static final int SERVICE_INFO = 4;
    private static final int PROVIDER_INFO = 5;
    private static final int PACKAGE_UID = 6;
    private static final int INSTALLER = 7;
    private static final int ENABLED_SETTING = 8;
    private static final int SET_ENABLED_SETTING = 9;
    private static final int CHECK_PERMISSION = 10;
    private static final int RESOLVE_PROVIDER = 11;
    private static final int QUERY_ACTIVITIES = 12;
    private static final int QUERY_RECEIVERS = 13;
    private static final int QUERY_SERVICES = 14;
    private static final int QUERY_PROVIDERS = 15;

    PackageManagerHook(Context context, IInterface service) {
        super(context, service, "package");
    }

    @Override
    protected final void registerHooks() {
        hooks.put("getPackageInfo", new SandboxAnswerHook(PACKAGE_INFO));
        hooks.put("getApplicationInfo", new SandboxAnswerHook(APPLICATION_INFO));
        hooks.put("getActivityInfo", new SandboxAnswerHook(ACTIVITY_INFO));
        hooks.put("getReceiverInfo", new SandboxAnswerHook(RECEIVER_INFO));
        hooks.put("getServiceInfo", new SandboxAnswerHook(SERVICE_INFO));
        hooks.put("getProviderInfo", new SandboxAnswerHook(PROVIDER_INFO));
        hooks.put("getPackageUid", new SandboxAnswerHook(PACKAGE_UID));
        hooks.put("getInstallerPackageName", new SandboxAnswerHook(INSTALLER));
        hooks.put("getComponentEnabledSetting", new SandboxAnswerHook(ENABLED_SETTING));
        hooks.put("setComponentEnabledSetting", new SandboxAnswerHook(SET_ENABLED_SETTING));
        hooks.put("checkPermission", new SandboxAnswerHook(CHECK_PERMISSION));
        hooks.put("resolveContentProvider", new SandboxAnswerHook(RESOLVE_PROVIDER));
        hooks.put("queryIntentActivities", new SandboxAnswerHook(QUERY_ACTIVITIES));
        hooks.put("queryIntentReceivers", new SandboxAnswerHook(QUERY_RECEIVERS));
        hooks.put("queryIntentServices", new SandboxAnswerHook(QUERY_SERVICES));
        hooks.put("queryIntentContentProviders", new SandboxAnswerHook(QUERY_PROVIDERS));
    }

    /**
     * Answers one kind of question from the sandbox when it knows the package, component or
     * provider asked about; otherwise the system answers. Flags are passed as an int whatever
     * width the platform gives them.
     */
    static final class SandboxAnswerHook extends MethodHook2 {
        private final int kind;

        SandboxAnswerHook(int kind) {
            this.kind = kind;
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            PackageManagerProxy pm = PackageManagerProxy.getInstance();
            if (pm == null || args == null || args.length == 0 || args[0] == null) {
                return false;
            }
            int flags = args.length > 1 && args[1] instanceof Number ? ((Number) args[1]).intValue() : 0;
            Object answer = null;
            switch (kind) {
                case PACKAGE_INFO:
                    answer = pm.getPackageInfo((String) args[0], flags);
                    break;
                case APPLICATION_INFO:
                    answer = pm.getApplicationInfo((String) args[0], flags);
                    break;
                case ACTIVITY_INFO:
                    answer = pm.getActivityInfo((ComponentName) args[0], flags);
                    break;
                case RECEIVER_INFO:
                    answer = pm.getReceiverInfo((ComponentName) args[0], flags);
                    break;
                case SERVICE_INFO:
                    answer = pm.getServiceInfo((ComponentName) args[0], flags);
                    break;
                case PROVIDER_INFO:
                    answer = pm.getProviderInfoByComponent((ComponentName) args[0], flags);
                    break;
                case PACKAGE_UID:
                    if (pm.hasPackage((String) args[0])) {
                        answer = pm.getPackageUid((String) args[0]);
                    }
                    break;
                case INSTALLER:
                    if (pm.hasPackage((String) args[0])) {
                        answer = pm.getInstallerPackageName((String) args[0]);
                    }
                    break;
                case ENABLED_SETTING:
                    if (pm.hasPackage(((ComponentName) args[0]).getPackageName())) {
                        answer = pm.getComponentEnabledState((ComponentName) args[0]);
                    }
                    break;
                case SET_ENABLED_SETTING:
                    // Here args[1] is the new state and args[2] the flags.
                    if (args.length > 2 && pm.hasPackage(((ComponentName) args[0]).getPackageName())) {
                        pm.setComponentEnabledSetting((ComponentName) args[0], flags, (Integer) args[2]);
                        setResult(null);
                        return true;
                    }
                    break;
                case CHECK_PERMISSION:
                    if (args.length > 1 && args[1] instanceof String && pm.hasPackage((String) args[1])) {
                        answer = pm.checkPermission((String) args[0], (String) args[1]);
                    }
                    break;
                case RESOLVE_PROVIDER:
                    answer = pm.getProviderInfo((String) args[0], flags);
                    break;
                default:
                    answer = query(pm, method, args);
                    break;
            }
            if (answer == null) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            setResult(answer);
            return true;
        }

        /**
         * Returns the sandbox's matches for a query intent, in the platform's list type, or null
         * when the sandbox has none.
         */
        private Object query(PackageManagerProxy pm, Method method, Object[] args) {
            if (!(args[0] instanceof Intent) || args.length < 3) {
                return null;
            }
            Intent intent = (Intent) args[0];
            String type = (String) args[1];
            int flags = ((Number) args[2]).intValue();
            List<?> list;
            if (kind == QUERY_ACTIVITIES) {
                list = pm.queryIntentActivities(intent, type, flags);
            } else if (kind == QUERY_RECEIVERS) {
                list = pm.queryBroadcastReceivers(intent, type, flags);
            } else if (kind == QUERY_SERVICES) {
                list = pm.queryServices(intent, type, flags);
            } else {
                list = pm.queryIntentProviders(intent, type, flags);
            }
            if (list == null || list.isEmpty()) {
                return null;
            }
            return List.class.isAssignableFrom(method.getReturnType()) ? list : ParceledListSliceJellyBeanMR2.ctor.newInstance(list);
        }
    }
}
