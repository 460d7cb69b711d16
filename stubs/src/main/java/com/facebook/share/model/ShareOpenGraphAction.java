/*
 * Stand-in for the Facebook SDK's ShareOpenGraphAction (not rebuilt: Facebook share is an outside
 * service). Only the getters the app calls, under their shipped obfuscated names.
 */
package com.facebook.share.model;

import java.util.Set;

/**
 * An Open Graph action: named properties.
 */
public abstract class ShareOpenGraphAction implements ShareModel {

    /** The value of a property. */
    public abstract Object a(String key);

    /** The names of the properties. */
    public abstract Set<String> b();

    /** The value of a text property. */
    public abstract String b(String key);
}
