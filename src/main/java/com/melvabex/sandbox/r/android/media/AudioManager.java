package com.melvabex.sandbox.r.android.media;

import android.os.IInterface;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorStaticField;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.media.AudioManager}. */
public final class AudioManager {
    public static Class<?> Class = MirrorClass.load(AudioManager.class, "android.media.AudioManager");
    public static MirrorStaticMethod<IInterface> getService;
    public static MirrorStaticField<IInterface> sService;
}
