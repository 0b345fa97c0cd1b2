/*
 * Passes tag and message straight to Android's info and debug log levels.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * SDK日志，输出到android.util.Log
 */
public class ULLog {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
