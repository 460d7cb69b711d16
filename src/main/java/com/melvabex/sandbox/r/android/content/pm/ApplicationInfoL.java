package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorField;

/** Mirror of the hidden members of {@code android.content.pm.ApplicationInfo}. */
public final class ApplicationInfoL {
    public static Class<?> Class = MirrorClass.load(ApplicationInfoL.class, "android.content.pm.ApplicationInfo");
    public static MirrorField<String> scanSourceDir;
    public static MirrorField<String> scanPublicSourceDir;
    public static MirrorField<String[]> splitSourceDirs;
    public static MirrorField<String[]> splitPublicSourceDirs;
}
