package com.melvabex.sandbox.r;

import java.lang.reflect.Method;

/** A static method of a hidden class, filled by {@link MirrorClass#load}. */
public final class MirrorStaticMethod<T> {
    private final Method method;

    MirrorStaticMethod(Method method) {
        this.method = method;
    }

    /** Calls the method; null when the call fails or throws. */
    @SuppressWarnings("unchecked")
    public T invoke(Object... args) {
        try {
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
