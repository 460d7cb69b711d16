package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.c.client.SandboxClient;

import java.lang.reflect.Method;

/**
 * Proxy for a system service that the sandboxed app reaches directly: every call goes out under
 * the host package, since the system knows this process only as the host.
 */
class HostServiceHook extends ServiceProxyHandler {
    HostServiceHook(Context context, IInterface service, String serviceName) {
        super(context, service, serviceName);
    }

    @Override
    protected void registerHooks() {
        hookAllMethods(new HostPackageHook());
    }

    /**
     * Replaces each String argument that names the sandboxed app's package with the host
     * package, then lets the call go ahead.
     */
    static class HostPackageHook extends MethodHook2 {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            String initPackage = SandboxClient.getInitPackage();
            if (args != null && initPackage != null) {
                for (int i = 0; i < args.length; i++) {
                    if (initPackage.equals(args[i])) {
                        args[i] = SandboxClient.getHostPackage();
                    }
                }
            }
            return false;
        }
    }
}
