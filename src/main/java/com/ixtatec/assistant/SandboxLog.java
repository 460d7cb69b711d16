package com.ixtatec.assistant;

import android.util.Log;

/**
 * Sandbox log. A call without arguments records that a place in the code was reached, under the
 * name of the method that made the call.
 */
public class SandboxLog {
    private static final String TAG = "Sandbox";

    public static void debug() {
        Log.d(TAG, caller());
    }

    public static void info() {
        Log.i(TAG, caller());
    }

    public static void error() {
        Log.e(TAG, caller());
    }

    /**
     * Logged just before the process gives up.
     */
    public static void fatal() {
        Log.e(TAG, "fatal in " + caller());
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    /**
     * Class and method of the code that called the log method.
     */
    private static String caller() {
        StackTraceElement at = new Throwable().getStackTrace()[2];
        return at.getClassName() + "." + at.getMethodName();
    }
}
