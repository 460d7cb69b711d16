package com.melvabex.sandbox.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the sandbox's binders that the host and the stub processes call each other through:
 * every method of the interface it serves crosses Binder. Call n is the interface's n-th method in
 * signature order; onTransact runs it on this object, and asInterface gives another process's
 * binder as a proxy whose calls transact with it. Arguments and results travel as Parcel values,
 * interfaces as their binders read back through their asInterface, and an AltParceledListSlice
 * argument comes back holding what the callee put in it.
 */
public abstract class AltBinder extends Binder implements IInterface {
    private static final ClassLoader LOADER = AltBinder.class.getClassLoader();
    private static final Map<Class<?>, List<Method>> CALLS = new HashMap<>();
    private final Class<? extends IInterface> type;

    protected AltBinder(Class<? extends IInterface> type) {
        this.type = type;
        attachInterface(this, type.getName());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * The interface's methods that cross, in signature order.
     */
    private static synchronized List<Method> calls(Class<?> type) {
        List<Method> calls = CALLS.get(type);
        if (calls == null) {
            calls = new ArrayList<>();
            for (Method method : type.getMethods()) {
                if (method.getDeclaringClass() != IInterface.class && !Modifier.isStatic(method.getModifiers())) {
                    calls.add(method);
                }
            }
            Collections.sort(calls, new Comparator<Method>() {
                @Override
                public int compare(Method a, Method b) {
                    return a.toString().compareTo(b.toString());
                }
            });
            CALLS.put(type, calls);
        }
        return calls;
    }

    /**
     * The interface behind a binder: this process's object itself, else a proxy whose calls
     * transact with the binder; null for a null binder.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IInterface> T asInterface(final IBinder binder, final Class<T> type) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(type.getName());
        if (type.isInstance(local)) {
            return (T) local;
        }
        final List<Method> calls = calls(type);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                int call = calls.indexOf(method);
                if (call < 0) {
                    return method.getName().equals("asBinder") ? binder : method.invoke(binder, args);
                }
                Class<?>[] types = method.getParameterTypes();
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(type.getName());
                    for (int i = 0; i < types.length; i++) {
                        write(data, types[i], args[i]);
                    }
                    binder.transact(FIRST_CALL_TRANSACTION + call, data, reply, 0);
                    reply.readException();
                    Object result = method.getReturnType() == void.class ? null : read(reply, method.getReturnType());
                    for (int i = 0; i < types.length; i++) {
                        if (args[i] instanceof AltParceledListSlice) {
                            List list = ((AltParceledListSlice) args[i]).getList();
                            list.clear();
                            reply.readList(list, LOADER);
                        }
                    }
                    return result;
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        });
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        List<Method> calls = calls(type);
        int call = code - FIRST_CALL_TRANSACTION;
        if (call < 0 || call >= calls.size()) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(type.getName());
        Method method = calls.get(call);
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = read(data, types[i]);
        }
        Object result;
        try {
            result = method.invoke(this, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        reply.writeNoException();
        if (method.getReturnType() != void.class) {
            write(reply, method.getReturnType(), result);
        }
        for (Object arg : args) {
            if (arg instanceof AltParceledListSlice) {
                reply.writeList(((AltParceledListSlice) arg).getList());
            }
        }
        return true;
    }

    private static void write(Parcel out, Class<?> type, Object value) {
        if (IInterface.class.isAssignableFrom(type)) {
            out.writeStrongBinder(value != null ? ((IInterface) value).asBinder() : null);
        } else {
            out.writeValue(value);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Parcel in, Class<?> type) {
        if (IInterface.class.isAssignableFrom(type)) {
            IBinder binder = in.readStrongBinder();
            try {
                // A framework interface is read back through its generated Stub.
                return Class.forName(type.getName() + "$Stub", true, type.getClassLoader())
                        .getMethod("asInterface", IBinder.class).invoke(null, binder);
            } catch (ReflectiveOperationException e) {
                return asInterface(binder, (Class<? extends IInterface>) type);
            }
        }
        Object value = in.readValue(LOADER);
        if (value instanceof Object[] && !type.isInstance(value)) {
            Object[] items = (Object[]) value;
            return Arrays.copyOf(items, items.length, (Class<? extends Object[]>) type);
        }
        return value;
    }
}
