package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler of a java.lang.reflect.Proxy placed over a service's binder interface. A call whose
 * method name has a hook in hooks goes through it; any other call goes to the real interface.
 */
abstract class ServiceProxyHandler implements InvocationHandler {
    /**
     * Hooks by binder method name, filled by registerHooks.
     */
    protected final Map<String, MethodHook2> hooks = new HashMap<String, MethodHook2>();
    protected final Context context;
    protected final IInterface service;
    protected final String serviceName;
    private BinderProxy binder;

    /**
     * Keeps the real interface and calls registerHooks, so every hook is in place before the
     * proxy exists. Subclass fields are not yet set while registerHooks runs.
     */
    protected ServiceProxyHandler(Context context, IInterface service, String serviceName) {
        this.context = context;
        this.service = service;
        this.serviceName = serviceName;
        registerHooks();
    }

    /**
     * Whether the hooks apply; when false every call goes straight to the real interface.
     */
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Puts this handler's hooks into hooks.
     */
    protected void registerHooks() {
    }

    /**
     * Puts hook on every method of the interfaces that the real service or its superclasses
     * implement.
     */
    protected final void hookAllMethods(MethodHook2 hook) {
        for (Class<?> c = service.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> type : c.getInterfaces()) {
                for (Method method : type.getMethods()) {
                    hooks.put(method.getName(), hook);
                }
            }
        }
    }

    /**
     * Ties the proxy to a binder whose queryLocalInterface hands it out; must run before
     * getBinder.
     */
    final void wrapBinder(IInterface proxy) {
        binder = new BinderProxy(service.asBinder(), proxy);
    }

    /**
     * Returns the binder made by wrapBinder, for ServiceManager's cache.
     */
    final IBinder getBinder() {
        return binder;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        MethodHook2 hook = isEnabled() ? hooks.get(method.getName()) : null;
        try {
            if (hook != null && hook.beforeInvoke(proxy, method, args, context)) {
                return hook.getResult();
            }
            Object result = method.invoke(service, args);
            return hook != null ? hook.afterInvoke(proxy, method, args, result, context) : result;
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
