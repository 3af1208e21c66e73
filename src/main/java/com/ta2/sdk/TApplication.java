/*
 * Application class that passes attachBaseContext and onCreate on to the channel plugin returned
 * by TPluginChannel.getInstance(), each after the framework's own handling.
 */
package com.ta2.sdk;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the game. Passes its creation to the channel plugin.
 */
public class TApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called only after super, so the plugin receives an application whose base context is
        // already attached.
        TInf.IApplication application = TPluginChannel.getInstance();
        application.onApplicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TInf.IApplication application = TPluginChannel.getInstance();
        application.onApplicationCreate(this);
    }
}
