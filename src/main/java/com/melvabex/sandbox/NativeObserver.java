package com.melvabex.sandbox;

/**
 * Receives the results of a NativeUtils folder scan and tells the scan when to stop.
 */
public interface NativeObserver {

    /**
     * One result of the scan; type 1 carries the total size in bytes.
     */
    void onResult(int type, long data);

    /**
     * How many files the scan walks between two isCancled checks; 0 never checks.
     */
    int cancelCheckThreshold();

    boolean isCancled();
}
