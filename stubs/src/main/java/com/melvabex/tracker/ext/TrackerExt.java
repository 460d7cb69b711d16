// Stand-in for the maker's event tracker library (com.melvabex.tracker.ext): an analytics
// service that is not rebuilt. Its clients send nothing.
package com.melvabex.tracker.ext;

/**
 * Factory of tracker clients.
 */
public class TrackerExt {

    /**
     * Returns a new, unconfigured client. Safe to call from a static initializer.
     */
    public static TrackerClientExt newTrackerClientExt() {
        return new TrackerClientExt();
    }
}
