package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.r.android.content.IContentProvider;

import java.lang.reflect.Proxy;

/**
 * Wraps the media store provider ("media") in a ContentProviderHook, so the sandboxed app's calls go out under the host
 * package.
 */
final class MediaHookFactory extends SystemServiceHook.HookFactory {
    @Override
    public final IInterface createHook(Context context, IInterface provider) {
        ContentProviderHook hook = new ContentProviderHook(context, provider);
        IInterface proxy = (IInterface) Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                new Class[] {IContentProvider.Class, IInterface.class}, hook);
        hook.wrapBinder(proxy);
        return proxy;
    }
}
