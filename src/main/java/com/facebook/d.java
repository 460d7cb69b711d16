package com.facebook;

/**
 * Marks the app's screens that take part in its callbacks; nothing is called through it.
 */
public interface d {
}
