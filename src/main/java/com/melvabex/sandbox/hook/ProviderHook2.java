package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Proxy for a sandboxed app's own provider, reached in another sandbox process: each call that
 * names its calling package in the first argument names the given package instead, so the
 * provider sees the sandboxed caller rather than the host.
 */
final class ProviderHook2 extends ServiceProxyHandler {
    private String callingPackage;

    ProviderHook2(Context context, IInterface provider, String callingPackage) {
        super(context, provider, "content provider");
        this.callingPackage = callingPackage;
    }

    @Override
    protected final void registerHooks() {
        hookAllMethods(new CallingPackageHook());
    }

    final class CallingPackageHook extends MethodHook2 {
        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (args != null && args.length > 0 && args[0] instanceof String && callingPackage != null) {
                args[0] = callingPackage;
            }
            return false;
        }
    }
}
