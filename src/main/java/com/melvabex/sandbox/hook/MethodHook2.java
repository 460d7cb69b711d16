package com.melvabex.sandbox.hook;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * One hook on one binder method, looked up by method name in a ServiceProxyHandler's hooks map.
 * beforeInvoke runs before the real call and may answer it; afterInvoke filters the real result.
 */
class MethodHook2 {
    /**
     * The answer set by beforeInvoke, kept per thread because one hook serves every caller.
     */
    private final ThreadLocal<Object> result = new ThreadLocal<Object>();

    /**
     * Runs before the real call. Returns true when the call is answered here with the value given
     * to setResult and the real method is not called; false lets the real method run with args as
     * they are now.
     */
    protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
        return false;
    }

    /**
     * Runs after the real call; what it returns is handed to the caller.
     */
    protected Object afterInvoke(Object proxy, Method method, Object[] args, Object result, Context context) {
        return result;
    }

    /**
     * Sets the answer that beforeInvoke gives when it returns true.
     */
    public final void setResult(Object value) {
        result.set(value);
    }

    /**
     * Returns the answer last set on this thread.
     */
    final Object getResult() {
        return result.get();
    }

    /**
     * Returns the index of the first element at or after start that is an instance of type, or -1.
     */
    static int indexOfInstance(Object[] args, Class<?> type, int start) {
        if (args != null) {
            for (int i = start; i < args.length; i++) {
                if (type.isInstance(args[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns a hook that answers nothing and changes nothing, so the real call goes ahead.
     */
    static MethodHook2 passThrough() {
        return new MethodHook2();
    }

    /**
     * Answers every call with a fixed number, converted to the method's return type: non-zero is
     * true for a boolean method, and a method returning an object gets null.
     */
    static class ValueHook extends MethodHook2 {
        private final int value;

        ValueHook(int value) {
            this.value = value;
        }

        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                setResult(value != 0);
            } else if (type == long.class) {
                setResult((long) value);
            } else if (type == int.class) {
                setResult(value);
            } else {
                setResult(null);
            }
            return true;
        }
    }
}
