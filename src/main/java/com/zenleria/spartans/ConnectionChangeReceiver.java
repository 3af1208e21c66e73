/*
 * On each connectivity broadcast, logs whether an active network is connected and, if so, its type
 * name; no state changes.
 */
package com.zenleria.spartans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Receives the connectivity broadcast that AppActivity registers and logs the network state.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChange";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no default network this returns null, which is logged the same way as a network
        // that exists but is not connected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d(TAG, "network connected: " + networkInfo.getTypeName());
        } else {
            Log.d(TAG, "network disconnected");
        }
    }
}
