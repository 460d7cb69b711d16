package com.melvabex.sandbox.r.java.nio.channels.spi;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorMethod;

import java.nio.channels.SelectionKey;

/** Mirror of the hidden members of {@code java.nio.channels.spi.AbstractSelector}. */
public final class AbstractSelector {
    public static Class<?> Class = MirrorClass.load(AbstractSelector.class, "java.nio.channels.spi.AbstractSelector");
    @Params({"java.nio.channels.spi.AbstractSelectableChannel", "int", "java.lang.Object"})
    public static MirrorMethod<SelectionKey> register;
}
