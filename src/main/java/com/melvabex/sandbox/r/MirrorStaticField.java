package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

/**
 * A static field of a hidden class, filled by {@link MirrorClass#load}. Reads give null and writes
 * do nothing where the runtime refuses them (a static final field, for one).
 */
public final class MirrorStaticField<T> {
    private final Field field;

    MirrorStaticField(Field field) {
        this.field = field;
    }

    /** The field's value, or null when it cannot be read. */
    @SuppressWarnings("unchecked")
    public T get() {
        try {
            return (T) field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets the field to {@code value}. */
    public void set(T value) {
        try {
            field.set(null, value);
        } catch (Exception e) {
            // Left unchanged.
        }
    }
}
