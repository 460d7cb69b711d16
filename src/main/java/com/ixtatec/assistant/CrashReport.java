/*
 * Holds one crash's details, passed in a Message from reportCrashInternal to the handler that
 * writes the log.
 */
package com.ixtatec.assistant;

final class CrashReport {
    public String activityStack;
    public int delayMillis = 0;
    public String extraInfo;
    public boolean hasActivity;
    public String packageName;
    public int vuid;

    private CrashReport() {
    }

    CrashReport(byte b) {
        this();
    }
}
