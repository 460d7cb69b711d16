package com.melvabex.sandbox.r;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Binds a mirror class to the hidden framework class it stands for. A mirror class declares
 * {@code public static Class<?> Class = MirrorClass.load(Mirror.class, "real.ClassName");} and one
 * static field per member it reaches, typed {@link MirrorField}, {@link MirrorStaticField},
 * {@link MirrorMethod}, {@link MirrorStaticMethod} or {@link MirrorConstructor}. Loading fills each
 * of those fields from the real member of the same name (a constructor field from the constructor);
 * {@link Params} picks an overload. A member that is absent, or static where an instance member is
 * declared (or the other way round), leaves its field null.
 */
public final class MirrorClass {

    /**
     * Parameter types of the overload a method or constructor field stands for, as class names
     * ("int", "java.lang.String", "android.os.IBinder"). Without it a method field takes the first
     * method of its name.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Params {
        String[] value();
    }

    private static final Class<?>[] PRIMITIVES = {boolean.class, byte.class, char.class, short.class,
            int.class, long.class, float.class, double.class};

    private MirrorClass() {
    }

    /**
     * Resolves the real class named {@code realName} and fills the mirror's member fields from it.
     * Returns the real class, or null when the class, or any member the mirror declares, is absent
     * on this device: a caller that checks the mirror's {@code Class} uses it only where it is whole.
     * The members that did resolve are filled either way.
     */
    public static Class<?> load(Class<?> mirror, String realName) {
        Class<?> real;
        try {
            real = Class.forName(realName, false, mirror.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
        boolean whole = true;
        for (Field field : mirror.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.getType() == Class.class) {
                continue;
            }
            Object value = resolve(real, field);
            if (value == null) {
                whole = false;
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(null, value);
            } catch (IllegalAccessException e) {
                whole = false;
            }
        }
        return whole ? real : null;
    }

    /** Builds the mirror object for one mirror field, or null when its real member is absent. */
    private static Object resolve(Class<?> real, Field field) {
        Class<?> kind = field.getType();
        String name = field.getName();
        try {
            if (kind == MirrorConstructor.class) {
                Constructor<?> ctor = real.getDeclaredConstructor(paramTypes(field));
                return accessible(ctor) ? new MirrorConstructor<Object>(ctor) : null;
            }
            if (kind == MirrorMethod.class || kind == MirrorStaticMethod.class) {
                Method method = findMethod(real, field, name);
                if (method == null || Modifier.isStatic(method.getModifiers()) != (kind == MirrorStaticMethod.class)
                        || !accessible(method)) {
                    return null;
                }
                return kind == MirrorMethod.class ? new MirrorMethod<Object>(method) : new MirrorStaticMethod<Object>(method);
            }
            if (kind == MirrorField.class || kind == MirrorStaticField.class) {
                Field target = real.getDeclaredField(name);
                if (Modifier.isStatic(target.getModifiers()) != (kind == MirrorStaticField.class) || !accessible(target)) {
                    return null;
                }
                return kind == MirrorField.class ? new MirrorField<Object>(target) : new MirrorStaticField<Object>(target);
            }
        } catch (Exception | LinkageError e) {
            return null;
        }
        return null;
    }

    private static Method findMethod(Class<?> real, Field field, String name) throws ClassNotFoundException, NoSuchMethodException {
        if (field.isAnnotationPresent(Params.class)) {
            return real.getDeclaredMethod(name, paramTypes(field));
        }
        for (Method method : real.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    private static Class<?>[] paramTypes(Field field) throws ClassNotFoundException {
        Params params = field.getAnnotation(Params.class);
        String[] names = params == null ? new String[0] : params.value();
        Class<?>[] types = new Class<?>[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = typeNamed(names[i], field.getDeclaringClass().getClassLoader());
        }
        return types;
    }

    private static Class<?> typeNamed(String name, ClassLoader loader) throws ClassNotFoundException {
        for (Class<?> primitive : PRIMITIVES) {
            if (primitive.getName().equals(name)) {
                return primitive;
            }
        }
        return Class.forName(name, false, loader);
    }

    /** Opens a member for reflective use; false where the runtime refuses access to it. */
    private static boolean accessible(AccessibleObject member) {
        try {
            member.setAccessible(true);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
