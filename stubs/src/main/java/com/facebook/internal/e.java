/*
 * Stand-in for the Facebook SDK's dialog feature type, under its shipped obfuscated name `e` (not
 * rebuilt: Facebook share is an outside service).
 */
package com.facebook.internal;

/**
 * A feature of a Facebook dialog.
 */
public interface e {

    String getAction();

    String name();

    int getMinVersion();
}
