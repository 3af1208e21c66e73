/*
 * Wraps Log.d behind a static on/off flag.
 */
package com.ta2.sdk;

import android.util.Log;

/**
 * Debug log of the plugin. TNativeStub.closeLog() turns it off for the rest of the process.
 */
class TLog {
    /**
     * Starts true, and only close() changes it; nothing sets it back.
     */
    private static boolean enabled = true;

    static void close() {
        enabled = false;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
