package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;

/**
 * Mirror of the hidden members of {@code com.android.internal.telephony.PhoneConstants}. The
 * constant exists only on MediaTek dual-SIM builds, so {@code Class} is null elsewhere.
 */
public final class PhoneConstantsMtk {
    public static Class<?> Class = MirrorClass.load(PhoneConstantsMtk.class, "com.android.internal.telephony.PhoneConstants");
    public static MirrorStaticField<Integer> GEMINI_SIM_NUM;
}
