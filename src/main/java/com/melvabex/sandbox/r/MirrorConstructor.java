package com.melvabex.sandbox.r;

import java.lang.reflect.Constructor;

/**
 * A constructor of a hidden class, filled by {@link MirrorClass#load}; its overload is given by
 * {@link MirrorClass.Params} on the field.
 */
public final class MirrorConstructor<T> {
    private final Constructor<?> ctor;

    MirrorConstructor(Constructor<?> ctor) {
        this.ctor = ctor;
    }

    /** A new instance built from {@code args}; null when construction fails or throws. */
    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) ctor.newInstance(args);
        } catch (Exception e) {
            return null;
        }
    }
}
