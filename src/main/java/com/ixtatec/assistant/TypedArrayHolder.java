/*
 * Mutable box holding one TypedArray that callers can set or replace.
 */
package com.ixtatec.assistant;

import android.content.res.TypedArray;

public final class TypedArrayHolder {
    public TypedArray typedArray;

    public TypedArrayHolder() {
    }

    public TypedArrayHolder(TypedArray typedArray) {
        this.typedArray = typedArray;
    }
}
