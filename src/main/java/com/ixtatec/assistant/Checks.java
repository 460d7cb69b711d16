/*
 * Returns the reference unchanged, or throws NullPointerException whose message is the text of
 * errorMessage, which becomes "null" when errorMessage is null.
 */
package com.ixtatec.assistant;

import android.support.annotation.Nullable;

/**
 * 检查工具
 * 
 */
public final class Checks {
    public static <T> T requireNonNull(T reference, @Nullable Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
