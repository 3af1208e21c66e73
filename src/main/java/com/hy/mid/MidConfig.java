/*
 * Holds the SDK's fixed server endpoints. One host serves account, verification and payment calls,
 * and a second host serves the mid layer's order, token, user info and extras calls. Every
 * endpoint appends a path to one of the two host constants, so changing a host moves all of its
 * endpoints together.
 */
package com.hy.mid;

/**
 * 服务器地址配置
 */
public class MidConfig {

    /**
     * Base for every URL_SDK_* constant. It has no trailing slash because each appended path
     * begins with one.
     */
    public static final String HOST_SDK = "http://hysdk.game-platform.example:9603";
    /**
     * Base for every URL_MID_* constant, on its own port.
     */
    public static final String HOST_MID = "http://mid.game-platform.example:9604";

    public static final String URL_SDK_NOTICE = HOST_SDK + "/sdk/notice";
    public static final String URL_SDK_LOGIN = HOST_SDK + "/sdk/login";
    public static final String URL_SDK_REGISTER = HOST_SDK + "/sdk/register";
    public static final String URL_SDK_AUTOREGISTER = HOST_SDK + "/sdk/autoregister";
    public static final String URL_SDK_SMSCODE = HOST_SDK + "/sdk/smscode";
    public static final String URL_SDK_BIND = HOST_SDK + "/sdk/bindphone";
    public static final String URL_SDK_PASSWORD = HOST_SDK + "/sdk/password";
    public static final String URL_SDK_IDCARD = HOST_SDK + "/sdk/idcard";
    public static final String URL_SDK_ORDER = HOST_SDK + "/sdk/order";
    public static final String URL_SDK_ALIPAY = HOST_SDK + "/sdk/alipay";
    public static final String URL_SDK_WXPAY = HOST_SDK + "/sdk/wxpay";
    public static final String URL_SDK_WXWEBPAY = HOST_SDK + "/sdk/wxwebpay";
    public static final String URL_SDK_UNIONPAY = HOST_SDK + "/sdk/unionpay";
    public static final String URL_SDK_WXORDERCHECK = HOST_SDK + "/sdk/wxordercheck";

    public static final String URL_MID_MORE = HOST_MID + "/mid/more";
    public static final String URL_MID_USERINFO = HOST_MID + "/mid/userinfo";
    public static final String URL_MID_ORDER = HOST_MID + "/mid/order";
    public static final String URL_MID_TOKEN = HOST_MID + "/mid/token";
}
