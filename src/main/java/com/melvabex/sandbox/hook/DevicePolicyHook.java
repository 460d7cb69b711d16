package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.ixtatec.assistant.CpuAbi;

import java.lang.reflect.Method;

/**
 * Proxy for the "device_policy" binder service that swaps selected calls, looked up by method
 * name, for fixed results.
 */
public final class DevicePolicyHook extends ServiceProxyHandler {
    protected DevicePolicyHook(Context context, IInterface service) {
        super(context, service, "device_policy");
    }

    @Override
    protected final boolean isEnabled() {
        // Hooks apply unconditionally, with no per-context or per-version switch.
        return true;
    }

    @Override
    protected final void registerHooks() {
        // Each caller is told it is not an active admin, whatever component it passes.
        this.hooks.put("isAdminActive", new FalseResultHook());
        this.hooks.put("removeActiveAdmin", new RemoveActiveAdminHook());
        this.hooks.put("lockNow", new NullResultHook());
        this.hooks.put("setPasswordQuality", new NullResultHook());
        // These names are only registered on the SDK levels checked, so older platforms get no
        // entry for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.hooks.put("getTrustAgentConfiguration", new NullResultHook());
        }

        // Setting and reading password quality are both replaced, so the reported quality is
        // always 0.
        this.hooks.put("getPasswordQuality", new PasswordQualityHook());
        this.hooks.put("getCameraDisabled", new FalseResultHook());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.hooks.put("getStorageEncryptionStatus", new MethodHook2.ValueHook(0));
        }

        if (CpuAbi.isAndroidOreoOrLater()) {
            this.hooks.put("isCallerApplicationRestrictionsManagingPackage", new MethodHook2.ValueHook(0));
            this.hooks.put("enableSystemApp", new MethodHook2.ValueHook(1));
            this.hooks.put("enableSystemAppWithIntent", new MethodHook2.ValueHook(1));
            this.hooks.put("enforceCanManageCaCerts", new MethodHook2.ValueHook(1));
            this.hooks.put("getKeepUninstalledPackages", new MethodHook2.ValueHook(1));
            this.hooks.put("getPermissionGrantState", new MethodHook2.ValueHook(1));
            this.hooks.put("installCaCert", new MethodHook2.ValueHook(1));
            this.hooks.put("installKeyPair", new MethodHook2.ValueHook(1));
            this.hooks.put("isApplicationHidden", new MethodHook2.ValueHook(1));
            this.hooks.put("isPackageSuspended", new MethodHook2.ValueHook(1));
            this.hooks.put("removeKeyPair", new MethodHook2.ValueHook(1));
            this.hooks.put("setApplicationHidden", new MethodHook2.ValueHook(1));
            this.hooks.put("setApplicationRestrictions", new MethodHook2.ValueHook(1));
            this.hooks.put("setKeepUninstalledPackages", new MethodHook2.ValueHook(1));
            this.hooks.put("setPackagesSuspended", new MethodHook2.ValueHook(1));
            this.hooks.put("setPermissionGrantState", new MethodHook2.ValueHook(1));
            this.hooks.put("setPermissionPolicy", new MethodHook2.ValueHook(1));
            this.hooks.put("setUninstallBlocked", new MethodHook2.ValueHook(1));
            this.hooks.put("uninstallCaCerts", new MethodHook2.ValueHook(1));
        }

    }

    final class PasswordQualityHook extends MethodHook2 {
        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            // Arguments are ignored; every caller and admin component gets the same 0.
            this.setResult(0);
            return true;
        }
    }

    final class NullResultHook extends MethodHook2 {
        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            // The cast picks the Object overload of setResult, so null is stored as the result.
            this.setResult(null);
            return true;
        }
    }

    final class FalseResultHook extends MethodHook2 {
        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            this.setResult(false);
            return true;
        }
    }

    static final class RemoveActiveAdminHook extends MethodHook2 {
        @Override
        protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context context) {
            return super.afterInvoke(receiver, method, args, result, context);
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context context) {
            // Removal is answered with null before the call, like the other setters here.
            this.setResult(null);
            return true;
        }
    }
}
