/*
 * Stand-in for the Facebook SDK's ShareOpenGraphObject (not rebuilt: Facebook share is an outside
 * service). Only the getters the app calls, under their shipped obfuscated names.
 */
package com.facebook.share.model;

import java.util.Set;

/**
 * An Open Graph object: named properties.
 */
public abstract class ShareOpenGraphObject implements ShareModel {

    /** The value of a property. */
    public abstract Object a(String key);

    /** The names of the properties. */
    public abstract Set<String> b();
}
