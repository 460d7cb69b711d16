package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

/**
 * An instance field of a hidden class, filled by {@link MirrorClass#load}. Reads give null and
 * writes do nothing where the runtime refuses them.
 */
public final class MirrorField<T> {
    private final Field field;

    MirrorField(Field field) {
        this.field = field;
    }

    /** The field's value in {@code obj}, or null when it cannot be read. */
    @SuppressWarnings("unchecked")
    public T get(Object obj) {
        try {
            return (T) field.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets the field in {@code obj} to {@code value}. */
    public void set(Object obj, T value) {
        try {
            field.set(obj, value);
        } catch (Exception e) {
            // Left unchanged.
        }
    }
}
