/*
 * The constructor sets up user state, the login dialog and the network layer in a fixed order.
 * login shows the dialog built there, so the constructor must run first.
 */
package com.hy.sdk;

import android.content.Context;

import com.hy.mid.MidListener;
import com.hy.sdk.ui.LoginDialog;

/**
 * 初始化账号、登录框和网络层，并打开登录框。
 */
public class HYSdk {

    public HYSdk(Context context, MidListener listener) {
        HYUser.init(context);
        // HYHttp 的构造读取 LoginDialog.getInstance()，登录框要先建好
        LoginDialog.create(context);
        HYHttp.init(context, listener);
    }

    public void login() {
        LoginDialog.getInstance().show();
    }
}
