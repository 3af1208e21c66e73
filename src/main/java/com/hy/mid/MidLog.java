/*
 * Writes SDK messages to logcat under one tag: dumpD at debug level and dumpR at info level. A
 * null message prints as "null".
 */
package com.hy.mid;

import android.util.Log;

/**
 * SDK日志
 */
public class MidLog {

    private static final String TAG = "MidSdk";

    public static void dumpD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void dumpR(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
