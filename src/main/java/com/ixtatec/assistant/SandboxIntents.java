/*
 * Wraps intents aimed at components inside the sandbox so they can travel through the host's stub
 * activities, services, receivers and pending proxies, and unwraps them again on the far side.
 * Each wrap method stores the real intent, the virtual uid and routing data in extras, in the MIME
 * type or in a selector intent. A matching unwrap method reads the same keys back into one of the
 * small holder classes at the end. Pairs must stay in step: wrapActivityLaunch with
 * unwrapActivityRequest, wrapServiceStart with unwrapServiceRequest, wrapServiceRequest with
 * unwrapDirectServiceRequest, wrapBroadcastIntent with parseUriRequest, wrapIntentWithSelector
 * with unwrapResolvedRequest, and wrapReceiverIntent or wrapIntentForPackage with
 * unwrapComponentRequest. Stub names are a proxy prefix plus a slot index, checked with
 * DeviceUtils.isValidSlot.
 */
package com.ixtatec.assistant;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.melvabex.sandbox.core.PackageManagerProxy;
import com.melvabex.sandbox.c.client.ClientInterface;
import com.melvabex.sandbox.c.client.SandboxClient;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

// 负责沙盒内意图的包装/拆包。
public class SandboxIntents {
    /**
     * The result code the host sends a stub activity's receiver when it should go on to its target.
     */
    public static final int RESULT_LAUNCH_TARGET = 1;

    /**
     * Rebuilds the extras that unwrapResolvedRequest nested under the fill-in and base keys, using
     * the given class loader so the app's own Parcelable types can be read.
     */
    public static Intent unpackExtrasWithLoader(Intent fillin, ClassLoader loader) {
        // Set before getExtras so the top-level bundle unparcels with the app's classes.
        fillin.setExtrasClassLoader(loader);
        try {
            Bundle extras = fillin.getExtras();
            if (extras != null) {
                Bundle fillInExtras = extras.getBundle("_sandbox_|_fill_in_");
                Bundle baseExtras = extras.getBundle("_sandbox_|_base_");
                // If neither nested bundle exists, the intent's extras are left as they are.
                if (fillInExtras != null || baseExtras != null) {
                    if (fillInExtras != null)
                        fillInExtras.setClassLoader(loader);
                    if (baseExtras != null)
                        baseExtras.setClassLoader(loader);
                    if (fillInExtras != null && baseExtras != null) {
                        // On a duplicate key the base value wins, because putAll from the base
                        // overwrites the fill-in entry. For example, fill-in {a=1} and base {a=2,
                        // b=3} give {a=2, b=3}.
                        fillInExtras.putAll(baseExtras);
                    }
                    // replaceExtras drops every other top-level extra, including the two wrapper
                    // keys themselves.
                    fillin.replaceExtras(fillInExtras != null ? fillInExtras : baseExtras);
                }
            }
        } catch (Throwable e) {
            // Any failure is only logged, and the intent is returned with whatever extras it had
            // reached.
            e.printStackTrace();
        }
        return fillin;
    }

    /**
     * Points the intent at a class in the init package and records the virtual uid plus two
     * binders: this client's binder and the caller's activity token. unwrapCallerInfo reads them
     * back.
     */
    public static Intent attachCallerAndComponent(Intent fillin, String targetCls, IBinder token) {
        fillin.setComponent(new ComponentName(SandboxClient.getInitPackage(), targetCls));
        fillin.putExtra("_sandbox_|_uid_", SandboxClient.getVuid());
        // Binder extras are written through the reflected putExtra handle rather than a plain
        // putExtra call.
        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(fillin, "_sandbox_|_caller_process_", SandboxClient.getInstance().asBinder());
        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(fillin, "_sandbox_|_caller_activity_", token);
        return fillin;
    }

    /**
     * Both branches set creator to the core package, so the creator is only null when
     * targetPackage is null and the intent does not pass SandboxRules.isC2dmIntent.
     */
    public static Intent wrapIntentForProcess(String targetPackage, Intent fillIn) {
        String creator = null;
        if (targetPackage != null) {
            PackageManagerProxy.getInstance().getAltPackage(targetPackage);
            creator = SandboxClient.getCorePackage();
        }

        if (fillIn != null && SandboxRules.isC2dmIntent(fillIn)) {
            creator = SandboxClient.getCorePackage();
        }

        return wrapIntentForPackage(SandboxClient.getVuid(), targetPackage, creator, fillIn);
    }

    /**
     * Packs the whole original intent, extras included, under the intent key of a filter-only
     * clone, and redirects the clone to targetPackage. unwrapComponentRequest takes the
     * no-component branch for these wrappers.
     */
    public static Intent wrapIntentForPackage(int vuid, String targetPackage, String creator, Intent fillIn) {
        // cloneFilter copies the matching fields but no extras, so the real extras travel only
        // inside the nested copy.
        Intent wrapped = fillIn.cloneFilter();
        wrapped.putExtra("_sandbox_|_uid_", vuid);
        if (creator != null) {
            wrapped.putExtra("_sandbox_|_creator_", creator);
        }
        wrapped.setPackage(targetPackage);
        wrapped.putExtra("_sandbox_|_intent_", copyIntent(fillIn));
        return wrapped;
    }

    /**
     * Uses the calling client's vuid; kind picks the pending proxy, as described on
     * wrapIntentWithSelector.
     */
    public static Intent wrapIntentForCreator(int kind, Intent fillIn, String creator) {
        return wrapIntentWithSelector(SandboxClient.getVuid(), kind, fillIn, creator);
    }

    /**
     * Passes this client's vuid first and the given number second, where wrapServiceRequest treats
     * it as the stub slot.
     */
    public static Intent wrapServiceIntentForFlags(int vuid, Intent fillIn, ServiceInfo info, int flags) {
        return wrapServiceRequest(SandboxClient.getVuid(), vuid, fillIn, info, flags);
    }

    /**
     * Same argument order as above, so the given number becomes the slot for wrapServiceStart.
     */
    public static Intent wrapServiceIntent(int vuid, Intent fillIn, ServiceInfo info) {
        return wrapServiceStart(SandboxClient.getVuid(), vuid, fillIn, info);
    }

    /**
     * Sends the broadcast to SHORTCUT_PROXY in the init package and stores the real intent as a
     * URI string. parseUriRequest turns it back into an intent.
     */
    public static Intent wrapBroadcastIntent(int vuid, Intent fillIn) {
        Intent wrapped = fillIn.cloneFilter();
        if (fillIn.getComponent() != null) {
            // The original component is kept as the MIME type, for example "p/p.C" for package p
            // and class p.C, because the wrapper's own component is replaced just below.
            wrapped.setDataAndType(wrapped.getData(), fillIn.getComponent().flattenToString());
        }
        wrapped.setComponent(new ComponentName(SandboxClient.getInitPackage(), SandboxConfig.SHORTCUT_PROXY));
        wrapped.putExtra("_sandbox_|_uid_", vuid);
        wrapped.putExtra("_sandbox_|_intent_", copyIntent(fillIn).toUri(0));
        return wrapped;
    }

    public static Intent wrapComponentIntent(ComponentName component, Intent fillIn) {
        return SandboxIntents.wrapReceiverIntent(SandboxClient.getVuid(), component, fillIn);
    }

    /**
     * Builds a bare intent whose action names the receiver, so each receiver gets its own action.
     * For example, package p and class p.R give "_sandbox_p_p.R_".
     */
    public static Intent wrapReceiverIntent(int vuid, ComponentName component, Intent fillIn) {
        Intent wrapped = new Intent();
        String box_action = String.format("_sandbox_%s_%s_",
                component.getPackageName(), component.getClassName());

        wrapped.setAction(box_action);
        wrapped.putExtra("_sandbox_|_uid_", vuid);
        wrapped.putExtra("_sandbox_|_component_", component);
        wrapped.putExtra("_sandbox_|_intent_", copyIntent(fillIn));
        return wrapped;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static String getSelectorCreator(Intent intent) {
        String creator = null;
        Intent selector = intent.getSelector();
        if (selector != null) {
            try {
                creator = selector.getStringExtra("_sandbox_|_creator_");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return creator;
    }

    /**
     * Reverses wrapActivityLaunch: the target component comes from the MIME type and the rest from
     * the plain-named extras.
     */
    public static LaunchRequest unwrapActivityRequest(Intent wrapper) {
        String cls = wrapper.getType();
        LaunchRequest r = null;
        if (cls != null) {
            ComponentName component = ComponentName.unflattenFromString(cls);
            ActivityInfo info = wrapper.getParcelableExtra("info");
            Intent intent = wrapper.getParcelableExtra("intent");
            String caller_package = wrapper.getStringExtra("caller_package");
            String caller_activity = wrapper.getStringExtra("caller_activity");
            // A missing vuid reads as 0, so a wrapper without it still unwraps, for uid 0.
            int uid = wrapper.getIntExtra("vuid", 0);

            String affinity = wrapper.getStringExtra("affinity");
            Intent task_root = wrapper.getParcelableExtra("task_root");
            int clear_target = wrapper.getIntExtra("clear_target", 0);

            // Returns null unless the type parsed as a component and both the info and inner
            // intent are present.
            if (info != null && intent != null && component != null) {
                // An inner intent resolved implicitly gets the component recorded in the type, so
                // later code can rely on a set component.
                if(intent.getComponent() == null)
                    intent.setComponent(component);

                r = new LaunchRequest(uid, intent, component, info, caller_package, caller_activity, affinity, task_root, clear_target);
            }
        }
        return r;
    }

    /**
     * Reverses wrapServiceStart, whose MIME type is the flattened service component. Caller,
     * affinity and task fields stay at their defaults.
     */
    public static LaunchRequest unwrapServiceRequest(Intent wrapper) {
        String cls = wrapper.getType();
        LaunchRequest r = null;
        if (cls != null) {
            ComponentName component = ComponentName.unflattenFromString(cls);

            ServiceInfo info = wrapper.getParcelableExtra("info");
            Intent intent = wrapper.getParcelableExtra("intent");
            int uid = wrapper.getIntExtra("vuid", 0);

            if (info != null && intent != null && component != null) {
                if(intent.getComponent() == null)
                    intent.setComponent(component);

                r = new LaunchRequest(uid, intent, component, info);
            }
        }
        return r;
    }

    /**
     * Reverses wrapServiceRequest. There the type is a pid:counter tag, not a component, so the
     * component is rebuilt from the ServiceInfo's package and class name.
     */
    public static LaunchRequest unwrapDirectServiceRequest(Intent wrapper) {
        LaunchRequest r = null;
        Intent intent = wrapper.getParcelableExtra("intent");
        ServiceInfo info = wrapper.getParcelableExtra("info");
        int uid = wrapper.getIntExtra("vuid", 0);

        if (intent != null && info != null) {
            ComponentName component = new ComponentName(info.packageName, info.name);
            r = new LaunchRequest(uid, intent, component, info);
        }
        return r;
    }

    /**
     * Reverses wrapBroadcastIntent. A negative or missing uid yields null, and so does a URI
     * string that fails to parse, after logging.
     */
    public static ParsedUriIntent parseUriRequest(Intent wrapper) {
        int uid = wrapper.getIntExtra("_sandbox_|_uid_", -1);
        ParsedUriIntent u = null;
        if (uid >= 0) {
            try {
                Intent original = Intent.parseUri(wrapper.getStringExtra("_sandbox_|_intent_"), 0);
                u = new ParsedUriIntent(uid, original);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return u;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static ResolvedIntent unwrapResolvedRequest(Intent wrapper, boolean getCaller) {
        ResolvedIntent r = null;
        Intent selector = wrapper.getSelector();
        if (selector != null) {
            int uid = -1;
            Intent intent = null;
            String creator = null;
            String originalType = null;
            String type = null;
            try {
                // Each read is in the try so that a bad parcel in the selector leaves the
                // defaults, and the check below then returns null.
                uid = selector.getIntExtra("_sandbox_|_uid_", -1);
                intent = selector.getParcelableExtra("_sandbox_|_intent_");
                creator = selector.getStringExtra("_sandbox_|_creator_");
                originalType = selector.getStringExtra("_sandbox_|_original_type_");
                type = selector.getStringExtra("_sandbox_|_type_");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // All three must be present; the type extras are optional.
            if (uid >= 0 && intent != null && creator != null) {
                Intent clone = wrapper.cloneFilter();
                // The clone keeps the outer intent's action, data and categories but takes routing
                // fields from the real intent, replacing the pending proxy target.
                clone.setComponent(intent.getComponent());
                clone.setPackage(intent.getPackage());
                clone.setSelector(intent.getSelector());
                clone.setFlags(intent.getFlags());

                // The data and original type are only restored when the outer type still equals
                // the composed one. If a sender changed the type, that value is kept.
                if (TextUtils.equals(type, wrapper.getType())) {
                    clone.setDataAndType(intent.getData(), originalType);
                }

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    // Clip data the sender attached is kept only if the real intent had none.
                    // FLAG_ACTIVITY_NEW_TASK is copied along with it.
                    if (intent.getClipData() == null && wrapper.getClipData() != null) {
                        clone.setClipData(wrapper.getClipData());
                        if (((wrapper.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)) {
                            clone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    }
                }

                Bundle fillIn = wrapper.getExtras();
                Bundle base = intent.getExtras();

                ClientInterface caller_process = null;
                IBinder caller_activity = null;
                Bundle options = null;
                // When getCaller is set and both caller binders came through, the fill-in is
                // replaced by the nested bundle that attachCallerAndOptions stored, instead of the
                // outer extras.
                if (fillIn != null && getCaller) {
                    try {
                        caller_process = ClientInterface.ClientBase.asInterface(com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(wrapper, "_sandbox_|_caller_process_"));
                        caller_activity = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(wrapper, "_sandbox_|_caller_activity_");
                        options = wrapper.getBundleExtra("_sandbox_|_options_");
                        if (caller_process != null && caller_activity != null) {
                            fillIn = wrapper.getBundleExtra("_sandbox_|_fill_in_");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Both bundles are nested under their keys so unpackExtrasWithLoader can merge
                // them later with the app's class loader.
                if (fillIn != null) {
                    clone.putExtra("_sandbox_|_fill_in_", fillIn);
                }
                if (base != null) {
                    clone.putExtra("_sandbox_|_base_", base);
                }
                r = new ResolvedIntent(uid, creator, clone, fillIn, base, caller_process, caller_activity, options);
            }
        }
        return r;
    }

    /**
     * Reverses wrapReceiverIntent, where a component is present, and wrapIntentForPackage, where
     * only a creator is. A negative or missing uid yields null.
     */
    public static ComponentRequest unwrapComponentRequest(Intent wrapper) {
        int uid = -1;
        ComponentName component = null;
        Intent original = null;
        String creator = null;
        try {
            uid = wrapper.getIntExtra("_sandbox_|_uid_", -1);
            component = wrapper.getParcelableExtra("_sandbox_|_component_");
            original = wrapper.getParcelableExtra("_sandbox_|_intent_");
            creator = wrapper.getStringExtra("_sandbox_|_creator_");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ComponentRequest r = null;

        if (uid >= 0) {
            // Removes the protected prefix from the wrapper's action, which is the wrapper passed
            // in, not the inner intent.
            unprotectAction(wrapper);
            if (component != null) {
                original.setComponent(component);
                // Exactly one of creator and component is set in the result, depending on which
                // the wrapper carried.
                r = new ComponentRequest(uid, null, component, original);
            } else {
                original.setPackage(creator);
                r = new ComponentRequest(uid, creator, null, original);
            }
        }
        return r;
    }


    /**
     * Prepares an intent for unwrapResolvedRequest with getCaller set: its extras are nested under
     * the fill-in key, and the options and both caller binders are added beside them.
     */
    public static void attachCallerAndOptions(Intent fillin, IBinder token, Bundle options) {
        Bundle fill_in = fillin.getExtras();
        if (fill_in != null) {
            fillin.getExtras().clear();
            fillin.putExtra("_sandbox_|_fill_in_", fill_in);
        }
        if (options != null) {
            fillin.putExtra("_sandbox_|_options_", options);
        }
        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(fillin, "_sandbox_|_caller_process_", SandboxClient.getInstance().asBinder());

        com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(fillin, "_sandbox_|_caller_activity_", token);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static Intent wrapIntentWithSelector(int vuid, int kind, Intent realIntent, String processName) {
        if (kind == 3) return null;

        Intent target = realIntent.cloneFilter();
        target.setSourceBounds(realIntent.getSourceBounds());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setClipData(realIntent.getClipData());
        }

        // Keep only the URI permission grant flags.
        int flags = realIntent.getFlags() & 0xc3;

        // Only the masked flag bits reach the proxy intent; every other launch flag of the real
        // intent is dropped here.
        target.addFlags(flags);

        String type = target.getType();
        ComponentName targetComponent = target.getComponent();
        // The real component is folded into the MIME type so it survives the component swap below.
        // For example, type "image/png" with component p/p.C gives "image/png:p/p.C", and no type
        // gives "p/p.C".
        if (type != null && targetComponent != null) {
            type = type + ":" + target.getComponent().flattenToString();
        } else if (targetComponent != null) {
            type = targetComponent.flattenToString();
        }
        // setDataAndType is used because setType alone would clear the data.
        target.setDataAndType(target.getData(), type);

        if (kind == 2)
            target.setComponent(new ComponentName(SandboxClient.getInitPackage(), SandboxConfig.PENDING_ACTIVITY_PROXY));
        else if (kind == 4)
            target.setComponent(new ComponentName(SandboxClient.getInitPackage(), SandboxConfig.PENDING_SERVICE_PROXY));
        else
            target.setComponent(new ComponentName(SandboxClient.getInitPackage(), SandboxConfig.PENDING_RECEIVER_PROXY));

        Intent selector = new Intent();
        selector.putExtra("_sandbox_|_uid_", vuid);
        selector.putExtra("_sandbox_|_intent_", realIntent);
        selector.putExtra("_sandbox_|_creator_", processName);
        // Both the real type and the composed type are stored so unwrapResolvedRequest can tell
        // whether a sender changed the type.
        selector.putExtra("_sandbox_|_original_type_", realIntent.getType());
        selector.putExtra("_sandbox_|_type_", type);

        // The package is cleared so the explicit component alone decides where the intent goes.
        target.setPackage(null);
        target.setSelector(selector);

        return target;
    }

    /**
     * Returns AUTHORITY_PREFIX followed by the decimal slot, or null for an invalid slot. For
     * example, slot 3 gives the prefix plus "3".
     */
    public static String buildStubAuthority(int index) {
        if (!DeviceUtils.isValidSlot(index)) return null;
        return SandboxConfig.AUTHORITY_PREFIX + Integer.toString(index);
    }

    /**
     * Looks up the stub provider for the slot, without checking the slot, and returns the
     * provider's own process name, falling back to its application's. Any exception or missing
     * provider gives null.
     */
    public static String resolveProcessName(Context mContext, int index) {
        String authority = SandboxConfig.AUTHORITY_PREFIX + Integer.toString(index);
        try {
            ProviderInfo provider = mContext.getPackageManager()
                    .resolveContentProvider(authority, 0);
            if (provider != null) {
                if(provider.processName != null)
                    return provider.processName;
                return provider.applicationInfo.processName;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Tries the ACTIVITY_PROXY prefix first and DIALOG_PROXY second; -1 means neither matched with
     * a valid slot.
     */
    public static int parseStubIndex(String authority) {
        int index = parseIndexAfterPrefix(authority, SandboxConfig.ACTIVITY_PROXY);
        if (index < 0)
            index = parseIndexAfterPrefix(authority, SandboxConfig.DIALOG_PROXY);
        return index;
    }

    /**
     * Returns null for an invalid slot. Otherwise it targets SERVICE_PROXY plus the slot, in the
     * core package or in the init package when the core package name is empty.
     */
    public static Intent wrapServiceStart(int vuid, int creator, Intent realIntent, ServiceInfo info) {
        if (!DeviceUtils.isValidSlot(creator)) return null;

        boolean service_external = SandboxIntents.isExternalService(info);

        String processName = SandboxConfig.SERVICE_PROXY + Integer.toString(creator);

        Intent wrapper = new Intent();
        wrapper.setAction("start_service");

        String targetPackage = TextUtils.isEmpty(SandboxClient.getCorePackage()) ? SandboxClient.getInitPackage() : SandboxClient.getCorePackage();

        wrapper.setComponent(new ComponentName(targetPackage, processName));

        ComponentName component = realIntent.getComponent();
        // An implicit intent falls back to the ServiceInfo's component, which is what the MIME
        // type records.
        if (component == null)
            component = new ComponentName(info.packageName, info.name);

        Intent copy = copyIntent(realIntent);
        // Only when both reflected classes resolved, and both intents have extras, is the
        // original's file-descriptor allowance copied onto the copy's extras.
        if (com.melvabex.sandbox.r.android.content.Intent.Class != null && com.melvabex.sandbox.r.android.os.Bundle.Class != null) {
            Bundle b = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(realIntent);
            Bundle b1 = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(copy);
            if (b != null && b1 != null)
                com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.set(b1, com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.get(b));
        }

        wrapper.setType(component.flattenToString());
        wrapper.putExtra("intent", copy);
        wrapper.putExtra("info", info);
        wrapper.putExtra("vuid", vuid);
        return wrapper;
    }


    /**
     * Shared across threads in this process; it only grows, giving each service request a fresh
     * number.
     */
    private static final AtomicInteger requestCounter = new AtomicInteger();

    /**
     * Returns null for an invalid slot. Isolated-process services go to DEFAULT_PROXY and others
     * to SERVICE_PROXY, each followed by the slot, in the core package.
     */
    public static Intent wrapServiceRequest(int vuid, int creator, Intent realIntent, ServiceInfo info, int flags) {
        if (!DeviceUtils.isValidSlot(creator)) return null;

        String serviceProcess = isExternalService(info) ? SandboxConfig.DEFAULT_PROXY : SandboxConfig.SERVICE_PROXY;
        serviceProcess += Integer.toString(creator);

        Intent wrapper = realIntent.cloneFilter();
        wrapper.setComponent(new ComponentName(SandboxClient.getCorePackage(), serviceProcess));

        Intent copy = copyIntent(realIntent);
        if (com.melvabex.sandbox.r.android.content.Intent.Class != null && com.melvabex.sandbox.r.android.os.Bundle.Class != null) {
            Bundle b = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(realIntent);
            Bundle b1 = com.melvabex.sandbox.r.android.content.Intent.mExtras.get(copy);
            if (b != null && b1 != null)
                com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.set(b1, com.melvabex.sandbox.r.android.os.Bundle.mAllowFds.get(b));
        }
        wrapper.putExtra("intent", copy);
        wrapper.putExtra("info", info);

        // The real intent's URI form becomes the action, so wrappers for different real intents
        // differ in their action.
        wrapper.setAction(realIntent.toUri(0));

        // Unique type per request: "<pid>:<counter>"
        wrapper.setType(String.format(Locale.ENGLISH, "%d:%d", android.os.Process.myPid(), requestCounter.incrementAndGet()));
        // With the pid:counter type above, no two wrappers from this process are filter-equal,
        // even for identical real intents.
        wrapper.putExtra("vuid", vuid);
        return wrapper;
    }

    /**
     * Returns null for an invalid slot. The stub class is DIALOG_PROXY when usePrimaryProcess is
     * set and ACTIVITY_PROXY otherwise, followed by the slot. unwrapActivityRequest reads the type
     * and extras back.
     */
    public static Intent wrapActivityLaunch(int vuid, int calleeIdentifier, Intent intent, String callerPackage, String callerActivity, ActivityInfo info, String affinity, Intent task_root, boolean usePrimaryProcess, int clear_target) {
        if (!DeviceUtils.isValidSlot(calleeIdentifier)) return null;

        String stubTargetCls = (usePrimaryProcess ? SandboxConfig.DIALOG_PROXY : SandboxConfig.ACTIVITY_PROXY) + calleeIdentifier;

        Intent wrapper = new Intent();
        wrapper.setComponent(new ComponentName(SandboxClient.getInitPackage(), stubTargetCls));

        ComponentName component = intent.getComponent();
        if (component == null)
            component = new ComponentName(info.packageName, info.name);

        wrapper.setType(component.flattenToString());

        Intent copy = copyIntent(intent);
        wrapper.putExtra("intent", copy);
        wrapper.putExtra("info", info);
        // Caller fields are added only when non-null; affinity and task_root are written even when
        // null.
        if (callerPackage != null) {
            wrapper.putExtra("caller_package", callerPackage);
        }
        if (callerActivity != null) {
            wrapper.putExtra("caller_activity", callerActivity);
        }
        wrapper.putExtra("vuid", vuid);
        wrapper.putExtra("affinity", affinity);
        wrapper.putExtra("task_root", task_root);
        wrapper.putExtra("clear_target", clear_target);

        return wrapper;
    }

    private static Intent copyIntent(Intent intent) {
        return new Intent(intent);
    }

    public static void markFromInner(Intent intent) {
        intent.putExtra("_sandbox_|from_inner", true);
    }

    /**
     * Strips the prefix that protectAction adds. The 19 is that prefix's length, so
     * "_sandbox_protected_X" becomes "X". Actions without the prefix are left unchanged.
     */
    public static void unprotectAction(Intent wrapper) {
        String action = wrapper.getAction();
        if (action != null && action.startsWith("_sandbox_protected_")) {
            wrapper.setAction(action.substring(19));
        }
    }

    public static String protectAction(String action) {
        return "_sandbox_protected_" + action;
    }

    /**
     * Maps a pending proxy component back to the kind that wrapIntentWithSelector used: 2
     * activity, 1 receiver, 4 service. It returns -1 for other classes or when there is no
     * component.
     */
    public static int classifyStubKind(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            if (SandboxConfig.PENDING_ACTIVITY_PROXY.equals(component.getClassName()))
                return 2;
            else if (SandboxConfig.PENDING_RECEIVER_PROXY.equals(component.getClassName()))
                return 1;
            else if (SandboxConfig.PENDING_SERVICE_PROXY.equals(component.getClassName()))
                return 4;
        }
        return -1;
    }

    /**
     * TextUtils.equals makes two nulls equal, and one null unequal.
     */
    public static boolean isCurrentProcess(String processName) {
        return TextUtils.equals(SandboxClient.getCorePackage(), processName);
    }

    /**
     * Built by unwrapComponentRequest, which sets either creator or component and leaves the other
     * null.
     */
    public static class ComponentRequest {
        public int uid;
        public String creator;
        public ComponentName component;
        public Intent intent;

        public ComponentRequest(int uid, String creator, ComponentName component, Intent intent) {
            this.uid = uid;
            this.creator = creator;
            this.component = component;
            this.intent = intent;
        }
    }

    public static class ParsedUriIntent {
        public int uid;
        public Intent intent;

        public ParsedUriIntent(int uid, Intent intent) {
            this.uid = uid;
            this.intent = intent;
        }
    }

    /**
     * The four-argument constructor serves service requests and leaves the caller, affinity and
     * task fields null or 0.
     */
    public static class LaunchRequest {
        public int uid;
        public Intent intent;
        public ComponentName component;
        public ComponentInfo info;

        public String callerPackage;
        public String callerActivity;
        public String affinity;
        public Intent taskRoot;
        public int clearTarget;

        public LaunchRequest(int uid, Intent intent, ComponentName component, ComponentInfo info) {
            this.uid = uid;
            this.intent = intent;
            this.component = component;
            this.info = info;
        }

        public LaunchRequest(int uid, Intent intent, ComponentName component, ComponentInfo info, String callerPackage, String callerActivity, String affinity, Intent task_root, int clear_target) {
            this.uid = uid;
            this.intent = intent;
            this.component = component;
            this.info = info;
            this.callerPackage = callerPackage;
            this.callerActivity = callerActivity;
            this.affinity = affinity;
            this.taskRoot = task_root;
            this.clearTarget = clear_target;
        }
    }

    public static class ResolvedIntent {
        public int uid;
        public String creator;
        public Intent intent;
        public ClientInterface client;
        public IBinder binder;
        private Bundle fillIn;

        public ResolvedIntent(int uid, String creator, Intent intent, Bundle fillin, Bundle base, ClientInterface client, IBinder binder, Bundle options) {
            this.uid = uid;
            this.creator = creator;
            this.intent = intent;
            this.fillIn = fillin;
            this.client = client;
            this.binder = binder;
        }

        /**
         * Checks a copy of the fill-in, with this class's loader set, so that unparcelling for
         * containsKey does not touch the stored bundle. Any failure counts as false.
         */
        public boolean hasAlarmCount() {
            if (fillIn != null) {
                try {
                    Bundle fillInBundle = new Bundle(fillIn);
                    fillInBundle.setClassLoader(getClass().getClassLoader());
                    return fillInBundle.containsKey(Intent.EXTRA_ALARM_COUNT);
                } catch (Throwable e) {
                }
            }
            return false;
        }

        /**
         * Checks the component's package first, then the intent's package. Only when the intent
         * names neither does it look at the creator, which is matched against the allowedPackages
         * set directly.
         */
        public boolean isCallerTrusted() {
            if (intent != null) {
                ComponentName cn = intent.getComponent();
                if (cn != null) {
                    return SandboxRules.isAllowedPackage(cn.getPackageName());
                } else {
                    String p = intent.getPackage();
                    if (p != null) {
                        return SandboxRules.isAllowedPackage(p);
                    }
                }
            }
            if (creator != null) {
                return SandboxRules.allowedPackages.contains(creator);
            }
            return false;
        }
    }

    public static class CallerInfo {
        public int uid;
        public ClientInterface client;
        public IBinder binder;

        public CallerInfo(int uid, ClientInterface client, IBinder binder) {
            this.uid = uid;
            this.client = client;
            this.binder = binder;
        }
    }

    /**
     * Reads what attachCallerAndComponent wrote. The binders are read even when the uid is
     * missing, but a negative or absent uid returns null.
     */
    public static CallerInfo unwrapCallerInfo(Intent intent) {
        int uid = intent.getIntExtra("_sandbox_|_uid_", -1);
        ClientInterface caller_process = ClientInterface.ClientBase.asInterface(com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(intent, "_sandbox_|_caller_process_"));
        IBinder caller_activity = com.melvabex.sandbox.r.android.content.Intent.getIBinderExtra.invoke(intent, "_sandbox_|_caller_activity_");

        return uid < 0 ? null : new CallerInfo(uid, caller_process, caller_activity);
    }

    public static String describeActivity(ActivityInfo info, Intent intent) {
        return "Activity " + info.packageName + "/" + info.name + " intent=" + intent.toString();
    }

    public static String describeReceiver(ComponentName component, Intent intent) {
        return "Receiver " + component.getPackageName() + "/" + component.getClassName() + " intent=" + intent.toString();
    }

    public static String describeService(ServiceInfo info, Intent intent) {
        return "Service " + info.packageName + "/" + info.name + " intent=" + intent.toString();
    }

    public static String describeProvider(ProviderInfo provider) {
        return "ContentProvider " + provider.packageName + "/" + provider.name + " authority=" + provider.authority;
    }

    /**
     * Asks the slot's stub provider to run the init-process call. Any non-null result bundle
     * counts as initialized, and an invalid slot is false without a call.
     */
    public static boolean isProcessInitialized(Context context, int index) {
        if (!DeviceUtils.isValidSlot(index)) return false;
        String authority = SandboxConfig.AUTHORITY_PREFIX + Integer.toString(index);
        Uri uri = Uri.parse("content://" + authority);
        Bundle result = ProviderCaller.call(context, uri, "_sandbox_|_initprocess_", null, null);
        return result != null;
    }

    public static boolean isExternalService(ServiceInfo info) {
        // FLAG_ISOLATED_PROCESS only exists from Jelly Bean, so older releases always report
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) return false;
        return (info.flags & ServiceInfo.FLAG_ISOLATED_PROCESS) != 0;
    }

    public static int parseServiceIndex(String processName) {
        return parseIndexAfterPrefix(processName, SandboxConfig.SERVICE_PROXY);
    }

    /**
     * Input must be non-null. It returns the number after the prefix if it parses and is a valid
     * slot, for example prefix plus "5" gives 5. Trailing text such as "5x" fails to parse and
     * gives -1 after logging.
     */
    private static int parseIndexAfterPrefix(String input, String prefix) {
        if (input.startsWith(prefix)) {
            try {
                int index = Integer.parseInt(input.substring(prefix.length()));
                if (DeviceUtils.isValidSlot(index)) {
                    return index;
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Builds a plain intent for SERVICE_PROXY plus the index in the init package, without checking
     * the slot.
     */
    public static Intent createServiceIntent(int index) {
        Intent serviceIntent = new Intent();
        String serviceProcess = SandboxConfig.SERVICE_PROXY + Integer.toString(index);
        serviceIntent.setComponent(new ComponentName(SandboxClient.getInitPackage(), serviceProcess));
        return serviceIntent;
    }
}
