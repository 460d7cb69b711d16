package com.melvabex.sandbox.mirror.android.app;

import com.melvabex.sandbox.r.MirrorClass;
import com.melvabex.sandbox.r.MirrorClass.Params;
import com.melvabex.sandbox.r.MirrorStaticMethod;

/** Mirror of the hidden members of {@code android.app.SearchableInfo}. */
public final class SearchableInfo {
    public static Class<?> Class = MirrorClass.load(SearchableInfo.class, "android.app.SearchableInfo");
    @Params({"android.content.Context", "org.xmlpull.v1.XmlPullParser", "android.content.ComponentName"})
    public static MirrorStaticMethod<android.app.SearchableInfo> getActivityMetaData;
}
