/*
 * Cocos2d-x activity base that passes its lifecycle to the TPluginChannel singleton through
 * TInf.IActivity. Only onCreate hands the plugin this activity, so the later callbacks take no
 * activity argument and the plugin must keep what onCreate gave it.
 */
package com.ta2.sdk;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Activity base of the game. Passes every lifecycle call to the channel plugin after the engine
 * has handled it.
 */
public class TCocos2dxActivity extends Cocos2dxActivity {
    /**
     * Field initializers run when the activity is constructed, before onCreate, so
     * TPluginChannel.getInstance must already work at that point.
     */
    private TInf.IActivity plugin = TPluginChannel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on a fresh launch.
        plugin.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        plugin.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        plugin.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        plugin.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        plugin.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plugin.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are passed on unchanged, so activities the plugin started
        // receive their results.
        plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        plugin.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        plugin.onRestart();
    }
}
