package com.melvabex.sandbox.hook;

import android.content.ContentValues;
import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.c.client.SandboxClient;
import com.melvabex.sandbox.r.android.content.IContentProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps the download provider ("downloads") so the sandboxed app's calls go out under the host
 * package, including the notification package of a download it inserts, which the provider
 * checks against the caller.
 */
final class DownloadsHookFactory extends SystemServiceHook.HookFactory {
    @Override
    public final IInterface createHook(Context context, IInterface provider) {
        DownloadsHook hook = new DownloadsHook(context, provider);
        IInterface proxy = (IInterface) Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                new Class[] {IContentProvider.Class, IInterface.class}, hook);
        hook.wrapBinder(proxy);
        return proxy;
    }

    static final class DownloadsHook extends ContentProviderHook {
        DownloadsHook(Context context, IInterface provider) {
            super(context, provider);
        }

        @Override
        protected final void registerHooks() {
            super.registerHooks();
            hooks.put("insert", new NotificationPackageHook());
        }
    }

    static final class NotificationPackageHook extends HostServiceHook.HostPackageHook {
        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            int index = indexOfInstance(args, ContentValues.class, 0);
            if (index >= 0) {
                ContentValues values = (ContentValues) args[index];
                String pkg = values.getAsString("notificationpackage");
                if (pkg != null && pkg.equals(SandboxClient.getInitPackage())) {
                    values.put("notificationpackage", SandboxClient.getHostPackage());
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}
