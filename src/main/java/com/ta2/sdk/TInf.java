/*
 * Declares the callback and plugin contracts used across the SDK layer. A channel plugin
 * (IPluginChannel) receives game requests such as init, login, pay and exit. Each request is
 * paired with a callback interface that carries the result back later. IActivity and IApplication
 * carry host activity and application lifecycle events into a plugin, while IPluginAdvert and the
 * splash interfaces cover ads and splash playback. Only the init, user, pay and exit callbacks are
 * declared public.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TInf {
    interface ISDKVersion {
        String getVersion();
    }

    interface ISplash {
        void play(Activity activity, ISplashListener listener);
    }

    interface ISplashLoadListener {
        void onLoadSuccess();
        void onLoadFailed();
    }

    interface ISplashListener {
        void onFinish();
    }
    public interface ISDKInitCallback {
        void onInitSuccess();
        void onInitFailed(int errCode, String errDesc);
    }

    /**
     * Joins the login and logout callbacks so one listener handed to IPluginChannel.init can take
     * both kinds of event.
     */
    public interface ISDKUserListener extends ISDKLoginCallback, ISDKLogoutCallback {

    }
    interface ISDKLoginCallback {
        void onLoginSuccess(String tsdkUserId, String tsdkToken, String channelUserId, String channelToken );
        void onLoginFailed(int errCode, String errDesc);
    }

    interface ISDKLogoutCallback {
        void onLogout();
    }

    public interface ISDKUPayCallback {
        void onPayFinish();
        void onPayFailed(int errCode, String errDesc);
    }

    /**
     * Result of creating an order: tsdkOrder is the order id, and payInfo is a string with the
     * order details, which TPluginChannel parses as JSON.
     */
    interface ISDKOrderCallback {
        void onSuccess(String tsdkOrder, String payInfo);
        void onFailed(int errCode, String errDesc);
    }

    /**
     * TPluginChannel reports only the two channel outcomes, confirm and cancel, from the channel
     * SDK's exit result.
     */
    public interface ISDKExitCallback {
        void onChannelConfirmExit();
        void onChannelCancelExit();
        void onGameExit();
    }

    interface IPluginAdvert {
        String getSDKVersion();
        String getPluginVersion();

        void initAds();

        boolean isAdTypeSupported(int adType);

        void preloadAds();

        void showAds(int adType);

        void hideAds(int adType);
    }

    interface IPluginChannel {
        String getSDKVersion();
        String getPluginVersion();

        /**
         * The user listener is supplied at init, so later login and logout events can reach it
         * even when they do not answer a login or logout call.
         */
        void init(ISDKInitCallback initCallback, ISDKUserListener userListener);

        void showToolbar();

        void hideToolbar();

        void login(ISDKLoginCallback loginCallback);

        void logout(ISDKLogoutCallback logoutCallback);

        void pay(String payInfo, ISDKUPayCallback uPayCallback);

        void submitData(int submitType, String gameRoleInfo);

        void switchAccount();

        void exit(ISDKExitCallback exitCallback);

        boolean supportSwitchAccountInf();
    }

    interface IActivity {
        void onCreate(Activity activity, Bundle savedInstanceState);
        void onStart();
        void onResume();
        void onWindowFocusChanged(boolean hasFocus);
        void onPause();
        void onStop();
        void onDestroy();
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onNewIntent(Intent intent);
        void onRestart();
    }

    /**
     * Both paths carry a status code, so a caller can inspect it on success as well as on failure.
     */
    interface IResponse {
        void onFailure(int statusCode, String responseErrMsg);
        void onSuccess(int statusCode, String responseString);
    }

    interface IApplication {
        void onApplicationCreate(Application application);
        //可以保持空的实现
        void onApplicationAttachBaseContext(Application application, Context base);
    }
}
