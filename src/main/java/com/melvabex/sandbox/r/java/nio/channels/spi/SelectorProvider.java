package com.melvabex.sandbox.r.java.nio.channels.spi;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/** Mirror of the hidden members of {@code java.nio.channels.spi.SelectorProvider}. */
public final class SelectorProvider {
    public static Class<?> Class = MirrorClass.load(SelectorProvider.class, "java.nio.channels.spi.SelectorProvider");
    public static MirrorStaticField<java.nio.channels.spi.SelectorProvider> provider;
}
