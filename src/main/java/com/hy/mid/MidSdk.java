/*
 * Entry point of the SDK. init stores the game's listener, builds the shared cache, utility and
 * HTTP singletons for the activity, and then creates the channel.
 */
package com.hy.mid;

import android.app.Activity;

import com.hy.sdk.Channel;

/**
 * SDK入口
 */
public class MidSdk {

    private static MidListener listener = null;

    /**
     * Sets up the SDK's shared state for the activity and returns the channel; the channel's
     * constructor answers opt 1 (init done) to the listener before this returns.
     */
    public static IMidSdk init(Activity activity, MidListener listener) {
        MidLog.dumpR("MidSdk init");
        // The three singletons are built under one lock before the channel is created. MidHttp
        // reads MidUtils.getMidId, which reads MidCache, so all three must exist first.
        synchronized (MidSdk.class) {
            MidSdk.listener = listener;
            MidCache.init(activity);
            MidUtils.init(activity);
            MidHttp.init(activity);
        }
        return new Channel(activity, listener);
    }

    /**
     * The listener given to init; null before init.
     */
    public static MidListener getListener() {
        return listener;
    }
}
