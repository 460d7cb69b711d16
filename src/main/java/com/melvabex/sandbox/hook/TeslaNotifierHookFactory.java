/*
 * Builds the content-provider proxy that SystemServiceHook hands out for the
 * "com.teslacoilsw.notifier" authority. Calls on the IContentProvider interface go through a
 * ProviderHook that carries a TagBadgeWriter. HookFactory.getHook caches the result per real
 * provider interface.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import com.ixtatec.assistant.VdexFile;
import com.melvabex.sandbox.r.android.content.IContentProvider;

import java.lang.reflect.Proxy;

final class TeslaNotifierHookFactory extends SystemServiceHook.HookFactory
{
    @Override
    public final IInterface createHook(Context context, IInterface paramIInterface)
    {
        ProviderHook hook = new ProviderHook(context, paramIInterface, new VdexFile.TagBadgeWriter());
        IInterface iProvider = (IInterface) Proxy.newProxyInstance(paramIInterface.getClass().getClassLoader(), new Class[] { IContentProvider.Class}, hook);
        hook.wrapBinder(iProvider);
        return iProvider;
    }
}
