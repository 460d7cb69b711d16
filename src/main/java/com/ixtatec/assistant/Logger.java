package com.ixtatec.assistant;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Debug log under the tag "Logger". Each method takes a format string and its arguments
 * ("<tag> %s", value), or plain words that are joined with spaces; with no arguments it logs an
 * empty line.
 */
public class Logger {
    private static final String TAG = "Logger";
    /**
     * Nothing is logged while false.
     */
    public static boolean enabled = true;

    public static void log(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void debug(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void printf(Object... args) {
        write(Log.DEBUG, args);
    }

    public static void info(Object... args) {
        write(Log.INFO, args);
    }

    public static void warn(Object... args) {
        write(Log.WARN, args);
    }

    public static void error(Object... args) {
        write(Log.ERROR, args);
    }

    private static void write(int priority, Object... args) {
        if (enabled) {
            Log.println(priority, TAG, format(args));
        }
    }

    /**
     * Formats the first argument with the rest when it holds a '%', else joins all with spaces.
     */
    private static String format(Object... args) {
        if (args.length == 0) {
            return "";
        }
        if (args[0] instanceof String && ((String) args[0]).indexOf('%') >= 0) {
            Object[] rest = new Object[args.length - 1];
            System.arraycopy(args, 1, rest, 0, rest.length);
            try {
                return String.format((String) args[0], rest);
            } catch (IllegalFormatException e) {
                // falls through to joining
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg);
        }
        return sb.toString();
    }
}
