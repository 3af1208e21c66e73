/*
 * Each hook formats its arguments into a single info-level log line that starts with the hook's
 * name.
 */
package com.hy.mid;

import android.app.Activity;
import android.content.Context;

/**
 * 数据统计: the analytics backend is not part of this project, so each call is only logged.
 */
public class MidStatistics {

    public static void onPause(Activity activity) {
        // Only the activity's class name is logged, so separate instances of the same activity
        // look identical.
        MidLog.dumpR("onPause: " + activity.getClass().getName());
    }

    public static void onResume(Activity activity) {
        MidLog.dumpR("onResume: " + activity.getClass().getName());
    }

    public static void event(Context context, int type, IMidSdk.EventParams params) {
        // params is printed through its toString, so it must not be null.
        MidLog.dumpR("event: " + type + " " + params.toString());
    }

    public static void chargeBeg(Context context, String orderId, String productId,
                                 double price, int count) {
        MidLog.dumpR("chargeBeg: " + orderId + " " + productId + " " + price + " " + count);
    }

    public static void register(Context context, String uid, boolean isNew) {
        MidLog.dumpR("register: " + uid + " " + isNew);
    }
}
