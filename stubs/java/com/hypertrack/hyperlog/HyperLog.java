/*
 * Logs reach only logcat; the library also keeps them in a database for upload.
 */
package com.hypertrack.hyperlog;

import android.util.Log;

/**
 * Stand-in for the HyperLog logging library (com.hypertrack.hyperlog), which no registry here serves.
 * It keeps the calls the app makes and hands each one on to android.util.Log; calls below the level set by
 * setLogLevel are dropped.
 */
public final class HyperLog {
    private static int logLevel = Log.VERBOSE;

    private HyperLog() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String message) {
        if (logLevel <= Log.VERBOSE) Log.v(tag, message);
    }

    public static void i(String tag, String message) {
        if (logLevel <= Log.INFO) Log.i(tag, message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (logLevel <= Log.INFO) Log.i(tag, message, throwable);
    }

    public static void w(String tag, String message) {
        if (logLevel <= Log.WARN) Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        if (logLevel <= Log.ERROR) Log.e(tag, message);
    }
}
