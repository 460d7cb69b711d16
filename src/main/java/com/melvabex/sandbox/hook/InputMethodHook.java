package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;
import android.view.inputmethod.EditorInfo;

import com.melvabex.sandbox.c.client.SandboxClient;

import java.lang.reflect.Method;

/**
 * Proxy for the "input_method" service: calls go out under the host package, and so does the
 * EditorInfo that starts an input session, whose package the system checks against the caller.
 */
final class InputMethodHook extends HostServiceHook {
    InputMethodHook(Context context, IInterface service) {
        super(context, service, "input_method");
    }

    @Override
    protected final void registerHooks() {
        super.registerHooks();
        hooks.put("startInput", new EditorInfoHook());
        hooks.put("windowGainedFocus", new EditorInfoHook());
        hooks.put("startInputOrWindowGainedFocus", new EditorInfoHook());
    }

    static final class EditorInfoHook extends HostPackageHook {
        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            int index = indexOfInstance(args, EditorInfo.class, 0);
            if (index >= 0) {
                EditorInfo info = (EditorInfo) args[index];
                if (info.packageName != null && info.packageName.equals(SandboxClient.getInitPackage())) {
                    info.packageName = SandboxClient.getHostPackage();
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}
