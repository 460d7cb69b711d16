package com.ixtatec.assistant.sandbox;

/**
 * Thrown when the package manager fails while the platform dependencies are resolved, so the
 * resolution stops instead of storing a partial map.
 */
public class PackageManagerDied extends Exception {
    public PackageManagerDied(String message, Throwable cause) {
        super(message, cause);
    }
}
