/*
 * Thin forwarders to android.util.Log that keep the tag and message unchanged. d and debug both
 * log at debug level, and only error passes a throwable along.
 */
package cn.belrotor.launcher2.util;

import android.util.Log;

/**
 * The launcher's log.
 */
public final class LauncherLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
