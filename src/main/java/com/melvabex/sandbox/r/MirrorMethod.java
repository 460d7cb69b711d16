package com.melvabex.sandbox.r;

import java.lang.reflect.Method;

/** An instance method of a hidden class, filled by {@link MirrorClass#load}. */
public final class MirrorMethod<T> {
    private final Method method;

    MirrorMethod(Method method) {
        this.method = method;
    }

    /** Calls the method on {@code receiver}; null when the call fails or throws. */
    @SuppressWarnings("unchecked")
    public T invoke(Object receiver, Object... args) {
        try {
            return (T) method.invoke(receiver, args);
        } catch (Exception e) {
            return null;
        }
    }
}
