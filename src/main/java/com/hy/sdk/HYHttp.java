/*
 * Wraps every network call of the SDK's account and payment screens: login, registration, phone
 * and ID binding, password change, SMS codes, notices, payment orders and order checks. Each
 * public method builds a parameter map, usually signs the concatenation of some of its values with
 * MidUtils.signature and the app key, then posts it through one shared AsyncHttpClient whose JSON
 * handler reads the server's Code, Message and Data fields. Login and register results flow
 * through shared handlers that write MidCache flags, report statistics, save the account in HYUser
 * and switch the LoginDialog page before calling the listener. The userName and password fields
 * are written when request parameters are built and read later when the response arrives, so the
 * builders must run before the matching handlers. The class is a static instance that init must
 * create before getInstance returns anything but null.
 */
package com.hy.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.hy.mid.MidCache;
import com.hy.mid.MidConfig;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidStatistics;
import com.hy.mid.MidUtils;
import com.hy.mid.gson.Gson;
import com.hy.mid.http.AsyncHttpClient;
import com.hy.mid.http.Base64;
import com.hy.mid.http.JsonHttpResponseHandler;
import com.hy.mid.http.RequestParams;
import com.hy.mid.httpclient.Header;
import com.hy.sdk.statistics.StatisticsReporter;
import com.hy.sdk.ui.FloatMenuDialog;
import com.hy.sdk.ui.LoginDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one HTTP client, the login dialog and the listener given to init; account-related handlers
 * report through that listener, while notice, order and SMS calls report through the listener
 * passed to each call, which shadows the field inside those methods.
 */
public class HYHttp {

    /**
     * Set only by init; stays null until init runs, and each later init call replaces it with a
     * fresh client and dialog reference.
     */
    private static HYHttp instance = null;
    /**
     * Used for every post and get and for toasts, channel and IMEI lookups.
     */
    private Context context = null;
    /**
     * One client serves all requests, so every call shares the 20 second timeout set in the
     * constructor.
     */
    private AsyncHttpClient httpClient = null;
    private MidUtils utils = null;
    /**
     * Receives the results of autoLogin, the login and register handlers and wxOrderCheck; those
     * paths call it without a null check, so init must be given a non-null listener before they
     * are used.
     */
    private MidListener listener = null;
    /**
     * Last account name entered; written by buildLoginParams, buildRegisterParams and
     * modifyPassword, and read when a response arrives to decide between the device-login and
     * account-login branches and to save the account.
     */
    private String userName;
    /**
     * Plain-text password kept beside userName; it is hashed with md5 only when placed in request
     * parameters, and saved unhashed through HYUser.UserItem.
     */
    private String password;
    /**
     * Cached from LoginDialog.getInstance() at construction, so it is the dialog that exists when
     * init runs; all page switches after a response go through this reference.
     */
    private LoginDialog dialog;

    /**
     * Captures the context and listener and creates a client; no request is sent here.
     */
    public HYHttp(Context context, MidListener listener) {
        this.context = context;
        dialog = LoginDialog.getInstance();
        this.listener = listener;

        utils = MidUtils.getInstance();
        httpClient = new AsyncHttpClient();
        // 1000 * 20 gives 20000 milliseconds, the timeout for every request made by this client.
        httpClient.setTimeout(1000 * 20);
    }

    /**
     * Returns null until init has been called.
     */
    public static HYHttp getInstance() {
        return instance;
    }

    /**
     * Creates a new instance on every call, dropping any previous one together with its stored
     * userName and password.
     */
    public static void init(Context context, MidListener listener) {
        // The lock is the LoginDialog class object, so it only orders this assignment against
        // other code that locks the same class.
        synchronized (LoginDialog.class) {
            instance = new HYHttp(context, listener);
        }
    }

    /**
     * Posts version and appid to the notice URL and, on Code 0 with a non-null listener, hands
     * back a map of Show, Url, QQGroup, QQNum and notice_str; any other outcome, including network
     * failure, produces no callback.
     */
    public void getNotice(final MidListener listener) {
        MidLog.dumpD("getNotice:");
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);

        httpClient.post(context, MidConfig.URL_SDK_NOTICE, new RequestParams(
                params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    MidLog.dumpD("getNotice: " + response.toString());
                    // Data is read before Code is checked, so a response without Data ends in the
                    // catch block; in either case the listener is not called.
                    int code = response.getInt("Code");
                    JSONObject data = response.getJSONObject("Data");
                    if (code == 0) {
                        if (listener != null) {// 成功
                            Map<String, String> result = new HashMap<String, String>();
                            // show_notice is read as an int and turned into a string, so a server
                            // value of 1 reaches the caller as "1".
                            result.put("Show",
                                    String.valueOf(data.getInt("show_notice")));
                            result.put("Url", data.getString("notice_url"));
                            result.put("QQGroup", data.getString("qqgroup"));
                            result.put("QQNum", data.getString("qqnum"));
                            result.put("notice_str", data.getString("notice_str"));
                            listener.onCallback(new MidResult(
                                    0, result));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with the given name and password, shows a loading indicator until the request
     * finishes, and on success closes the dialog; on a rejected login it returns to the default
     * login page instead.
     */
    public void autoLogin(final String name, final String pwd) {
        utils.loadingBeg("登录中...");
        // Building the parameters also stores name and pwd in the userName and password fields,
        // which the success branch below saves as the account.
        RequestParams params = buildLoginParams(name, pwd);
        MidLog.dumpD("login");

        httpClient.post(context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("responseLogin: " + response.toString());
                            MidResult midResult = new MidResult();
                            // Code 0 maps to opt 3 and every other code to opt 4; the listener
                            // tells success from failure by this value.
                            midResult.opt = response.getInt("Code") == 0 ? 3 : 4;
                            if (midResult.opt == 3) { // 成功
                                JSONObject data = response.getJSONObject("Data");
                                midResult.data = data.toString();
                                // Only the exact string "1" counts as a new user; "0", an empty
                                // string or any other value gives false.
                                boolean isNew = "1".equals(data.getString("isnew"));
                                MidStatistics.register(context, data.getString("uid"), isNew);

                                // A missing hasIdAuth key is stored as 0, so the cached flag is
                                // always rewritten on a successful login.
                                if (data.has("hasIdAuth")) {
                                    int hasIdAuth = data.getInt("hasIdAuth");
                                    MidCache.putInt("hasIdAuth", hasIdAuth);

                                    if (hasIdAuth == 1) {
                                        // The key is built from the first saved account's name,
                                        // not from the name just used to log in; if the two differ
                                        // the marker lands under the first account.
                                        String key = "IDCARD_" + HYUser.getInstance().getFirstUserItem().name;
                                        String value = MidCache.getString(key);
                                        if (TextUtils.isEmpty(value)) {
                                            // A value like "alice|" mirrors the name|idNo layout
                                            // that bindIdCard stores, with an empty ID part, and
                                            // is written only when no value is cached yet so a
                                            // stored ID number is never overwritten.
                                            value = name + "|";
                                            MidCache.putString(key, value);
                                        }

                                    }

                                } else {
                                    MidCache.putInt("hasIdAuth", 0);
                                }

                                //关闭登录框
                                HYUser.getInstance().addUserItem(new HYUser.UserItem(userName, password));
                                // loginType -1 marks an account login; the device-login branches
                                // elsewhere store 0 instead. The account saved just above uses the
                                // fields set by buildLoginParams.
                                MidCache.putInt("loginType", -1);

                                // Closing the dialog happens only on success; the failure branch
                                // below reopens the default login page.
                                dialog.dismiss();

                            } else {
                                // 显示登录界面
                                dialog.showLoginDefault();
                                // Messages containing 认证 are not toasted; the listener still
                                // receives opt 4 for them.
                                if (!response.getString("Message").contains("认证")) {
                                    MidUtils.showToast(context,
                                            response.getString("Message"));
                                }

                            }
                            // Reached on both success and server rejection, but skipped when a
                            // JSON key is missing, because the exception jumps past it.
                            listener.onCallback(midResult);
                        } catch (JSONException e) {
                            // A missing key in the response sends the user back to the login page
                            // with a generic toast, and the listener gets no callback.
                            e.printStackTrace();
                            //异常发生
                            dialog.showLoginDefault();
                            MidUtils.showToast(context, "异常发生，请重试！");

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        // Network failures are routed through handleLoginResponse with a synthetic
                        // Code of -1, so they end as opt 4 with the throwable's message as the
                        // toast, not through the showLoginDefault path used above.
                        handleLoginResponse(buildErrorResponse(throwable.getMessage()));
                    }


                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the loading indicator started at the
                        // top is always closed.
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Sends the app id and the first saved account's credentials with a GET to the more-games URL
     * and, on Code 0, returns seven Data fields renamed to lower-camel keys.
     */
    public void getMoreGame(final MidListener listener) {
        MidLog.dumpD("getMoreGame:");
        Map<String, String> params = new HashMap<String, String>();
        params.put("AppId", MidUtils.getMidId());
        try {
            // The name is URL-encoded as UTF-8 before it is put in the map.
            params.put("UserName", URLEncoder.encode(HYUser.getInstance().getFirstUserItem().name, "UTF-8"));
            // The server receives the md5 of the stored plain password, the same form the login
            // request uses.
            params.put("Password", MidUtils.md5(HYUser.getInstance().getFirstUserItem().password));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This is one of the two GET requests in the class; all other calls use post.
        httpClient.get(context, MidConfig.URL_MID_MORE, new RequestParams(
                params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    MidLog.dumpD("getMoreGame: " + response.toString());
                    int code = response.getInt("Code");
                    JSONObject data = response.getJSONObject("Data");
                    // Only Code 0 with a listener produces a callback; Data is read before this
                    // check, so a non-zero response without Data also ends silently in the catch.
                    if (code == 0) {
                        if (listener != null) {// 成功
                            Map<String, String> result = new HashMap<String, String>();
                            // Server keys are capitalised and result keys are not, so Icon arrives
                            // as icon, CustomQQ as customQQ and so on.
                            result.put("icon", data.getString("Icon"));
                            result.put("link", data.getString("Link"));
                            result.put("text", data.getString("Text"));
                            result.put("appId", data.getString("AppId"));
                            result.put("logo", data.getString("Logo"));
                            result.put("customService", data.getString("CustomService"));
                            result.put("customQQ", data.getString("CustomQQ"));

                            listener.onCallback(new MidResult(
                                    0, result));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries the same URL as getMoreGame but sends only the app id and returns just the Logo
     * field under the key logo.
     */
    public void getLogo(final MidListener listener) {
        MidLog.dumpD("getLogo:");
        Map<String, String> params = new HashMap<String, String>();
        params.put("AppId", MidUtils.getMidId());
        httpClient.get(context, MidConfig.URL_MID_MORE, new RequestParams(
                params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    MidLog.dumpD("getLogo: " + response.toString());
                    int code = response.getInt("Code");
                    JSONObject data = response.getJSONObject("Data");
                    if (code == 0) {
                        if (listener != null) {// 成功
                            Map<String, String> result = new HashMap<String, String>();
                            result.put("logo", data.getString("Logo"));
                            listener.onCallback(new MidResult(
                                    0, result));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds a real name and ID number to the logged-in session identified by the access token, and
     * on success caches them under the first saved account's name.
     */
    public void bindIdCard(final String name, final String idNo, final MidListener listener) {
        MidLog.dumpD("bindIdCard: " + name + ", " + idNo);
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("access_token", MidUtils.getAccessToken());
        // The name goes out as Base64 of its bytes in the platform charset with NO_WRAP, so no
        // line breaks appear in the parameter; the ID number is sent as is.
        params.put("name", Base64.encodeToString(name.getBytes(), Base64.NO_WRAP));
        params.put("idno", idNo);

        // The signed text is appid, access_token, the Base64 name and idno joined with no
        // separator, in that order; the server's check depends on this exact order.
        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("access_token"));
        message.append(params.get("name"));
        message.append(params.get("idno"));
        // Unlike the other requests, this one passes false as a third argument to
        // MidUtils.signature.
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY, false);
        params.put("signature", signature);

        RequestParams rp = new RequestParams(params);
        MidLog.dumpD("bindIdCard");
        httpClient.post(context,
                MidConfig.URL_SDK_IDCARD, rp,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("bindIdCard: " + response.toString());
                            int code = response.getInt("Code");
                            if (code == 0) {
                                // Same IDCARD_ key scheme as the login handlers, so a later login
                                // that sees hasIdAuth 1 finds this value and leaves it unchanged.
                                String key = "IDCARD_" + HYUser.getInstance().getFirstUserItem().name;
                                // The cached value uses the raw name, not the Base64 form sent to
                                // the server; for example name "Li" and idNo "123" store "Li|123".
                                String value = name + "|" + idNo;
                                MidCache.putString(key, value);
                                if (listener != null) {// 成功
                                    // Success carries an empty string as data; a non-zero code
                                    // only shows the server's message and never calls the
                                    // listener.
                                    listener.onCallback(new MidResult(0, ""));
                                }
                            } else {
                                MidUtils.showToast(context, response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // No loading indicator was started by this method, so there is nothing to
                    // close when the request ends.
                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Requests the payment data for an existing order id from the UnionPay order URL and returns
     * the tn value on Code 0.
     */
    public void getOrderUnionPay(String oid,
                                 final MidListener listener) {
        MidLog.dumpD("getOrderUnionPay: " + oid);
        utils.loadingBeg("获取银联订单...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("oid", oid);

        // Signature over appid followed directly by oid; the same scheme is used by the other
        // order methods and by wxOrderCheck.
        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("oid"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        httpClient.post(context,
                MidConfig.URL_SDK_UNIONPAY, new RequestParams(
                        params), new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("getOrderUnionPay: "
                                    + response.toString());
                            int code = response.getInt("Code");
                            if (code == 0) {// 成功
                                if (listener != null) {

                                    JSONObject data = response.getJSONObject("Data");
                                    // Only tn is passed on; other Data fields are dropped.
                                    String tn = data.getString("tn");
                                    listener.onCallback(new MidResult(
                                            0, tn));

                                }
                            } else {// 其它业务异常
                                // A business failure shows a toast and leaves the listener without
                                // any callback.
                                MidUtils.showToast(context, "获取银联订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures also end with a toast only, so a caller waiting on the
                    // listener gets no result in this case.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(context, "网络异常，获取银联订单失败!");
                    }


                    @Override
                    public void onFinish() {
                        // Closes the loading indicator after either outcome.
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Same request shape as getOrderUnionPay against the WX web-pay URL; on Code 0 the listener
     * receives the mweburl string from Data.
     */
    public void getOrderWXWebPay(String oid,
                                 final MidListener listener) {
        MidLog.dumpD("getOrderWXWebPay: " + oid);
        utils.loadingBeg("获取微信订单...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("oid", oid);

        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("oid"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        httpClient.post(context,
                MidConfig.URL_SDK_WXWEBPAY, new RequestParams(
                        params), new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("getOrderWXWebPay: "
                                    + response.toString());
                            int code = response.getInt("Code");
                            if (code == 0) {// 成功
                                if (listener != null) {

                                    JSONObject data = response.getJSONObject("Data");
                                    // Data must carry mweburl; if it is missing the JSONException
                                    // is only printed and no callback is made.
                                    String mwebUrl = data.getString("mweburl");
                                    listener.onCallback(new MidResult(
                                            0, mwebUrl));

                                }
                            } else {// 其它业务异常
                                MidUtils.showToast(context, "获取微信订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(context, "网络异常，获取微信订单失败!");
                    }


                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Same request shape as the other order calls against the WX SDK pay URL, but on success it
     * forwards the whole Data object as a JSON string for the caller to parse.
     */
    public void getOrderWXSdkPay(String oid,
                                 final MidListener listener) {
        MidLog.dumpD("getOrderWXSdkPay: " + oid);
        utils.loadingBeg("获取微信订单...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("oid", oid);

        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("oid"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        httpClient.post(context,
                MidConfig.URL_SDK_WXPAY, new RequestParams(
                        params), new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("getOrderWXSdkPay: "
                                    + response.toString());
                            int code = response.getInt("Code");
                            if (code == 0) {// 成功
                                if (listener != null) {

                                    JSONObject data = response.getJSONObject("Data");
                                    // Passing data.toString() leaves all field selection to the
                                    // listener, unlike the other order calls that extract one
                                    // value.
                                    listener.onCallback(new MidResult(
                                            0, data.toString()));

                                }
                            } else {// 其它业务异常
                                MidUtils.showToast(context, "获取微信订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(context, "网络异常，获取微信订单失败!");
                    }


                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Same request shape as the other order calls against the AliPay URL; the order string comes
     * from Data field str.
     */
    public void getOrderAliPay(String oid,
                               final MidListener listener) {
        MidLog.dumpD("getOrderAliPay: " + oid);
        utils.loadingBeg("获取支付宝订单...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("oid", oid);

        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("oid"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        httpClient.post(context,
                MidConfig.URL_SDK_ALIPAY, new RequestParams(
                        params), new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("getOrderAliPay: "
                                    + response.toString());
                            int code = response.getInt("Code");
                            if (code == 0) {// 成功
                                if (listener != null) {

                                    JSONObject data = response.getJSONObject("Data");
                                    // str is passed on unchanged as the order info.
                                    String orderInfo = data.getString("str");
                                    listener.onCallback(new MidResult(
                                            0, orderInfo));

                                }
                            } else {// 其它业务异常
                                MidUtils.showToast(context, "获取支付宝订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(context, "网络异常，获取支付宝订单失败!");
                    }


                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Posts caller-built parameters to a caller-given URL to create an order; unlike the fixed
     * order calls, it reports both server rejections and network failures to the listener with
     * result code -1.
     */
    public void getOrder(String url, RequestParams params,
                         final MidListener listener) {
        // params is logged in full before sending.
        MidLog.dumpD("getOrder: " + params.toString());
        utils.loadingBeg("获取订单2...");
        httpClient.post(context, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    MidLog.dumpD("getOrder: " + response.toString());
                    int code = response.getInt("Code");
                    if (code == 0) {// 成功
                        if (listener != null) {

                            JSONObject data = response.getJSONObject("Data");
                            // The recharge type is stored in the static MidCache.HY_RECHARGETYPE
                            // before the callback, so listeners can read it; type must be a
                            // decimal integer string, e.g. "2" becomes 2.
                            MidCache.HY_RECHARGETYPE = Integer.valueOf(data.getString("type"));
                            // The returned oid is what the fixed order methods above expect as
                            // their oid argument.
                            String oid = data.getString("oid");
                            listener.onCallback(new MidResult(
                                    0, oid));

                        }
                    } else {// 其它业务异常
                        // The server message is both toasted and passed to the listener as the
                        // result data.
                        MidUtils.showToast(context, "获取订单失败: " + response.getString("Message"));
                        if (listener != null) {
                            listener.onCallback(new MidResult(-1, response.getString("Message")));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                MidLog.dumpD(throwable.getMessage());
                MidUtils.showToast(context, "网络异常，获取订单失败!");
                if (listener != null) {
                    // The listener receives the throwable's message, which may be null.
                    listener.onCallback(new MidResult(-1, throwable.getMessage()));
                }
            }


            @Override
            public void onFinish() {
                utils.loadingEnd();
            }

        });
    }

    /**
     * Posts a device-based registration request signed over appid and udid; the response body is
     * not read, and failures are only logged.
     */
    public void autoRegister() {
        utils.loadingBeg("注册中...");
        StringBuffer message = new StringBuffer();
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        // The device GUID comes from utils.getDeviceGuid() and is sent without URL encoding,
        // whereas the login and register builders encode MidCache.HY_DEVGUID.
        params.put("udid", utils.getDeviceGuid());
        params.put("adsrc", MidUtils.getChannel(context));
        params.put("idfa", MidUtils.getImei(context));
        params.put("platform", "android");

        // For appid "A" and udid "U" the signed text is "AU".
        message.append(params.get("appid")).append(params.get("udid"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        RequestParams rp = new RequestParams(params);
        MidLog.dumpD("autoRegister: " + rp.toString());
        httpClient.post(context, MidConfig.URL_SDK_AUTOREGISTER,
                rp, new JsonHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Sends an account registration or phone login built by buildRegisterParams; which response
     * handler runs depends on whether an SMS code was given.
     */
    public void register(final String userName,final String password,final boolean registerOrLogin, final String smsCode, final String source, final String orderId) {
        utils.loadingBeg("注册中...");
        // registerOrLogin becomes the isbind parameter; the call also stores userName and password
        // in the fields read by the handlers.
        RequestParams params = buildRegisterParams(userName, password, registerOrLogin, smsCode);
        MidLog.dumpD("register");
        httpClient.post(context, MidConfig.URL_SDK_REGISTER, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        // A non-empty smsCode goes to handleRegisterResponse; an empty or null one
                        // goes to handlePhoneLoginResponse, which can also take the device-login
                        // branch.
                        if (!TextUtils.isEmpty(smsCode)) {
                            handleRegisterResponse(response);
                        }else{
                            handlePhoneLoginResponse(response);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        // Network failures use the generic login handler with a synthetic Code -1,
                        // so they show a toast and report opt 4.
                        handleLoginResponse(buildErrorResponse(throwable.getMessage()));
                    }

                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });

    }

    /**
     * Fills the register request and records userName and password in the instance fields; the SMS
     * code is sent but not covered by the signature.
     */
    RequestParams buildRegisterParams(String userName, String password, boolean isBind, String smsCode) {
        StringBuffer message = new StringBuffer();
        Map<String, String> params = new HashMap<String, String>();
        // These assignments happen before any encoding, so the fields keep the plain values even
        // if an encoding step throws.
        this.userName = userName;
        this.password = password;
        try {
            params.put("version", MidCache.HY_VERSION);
            params.put("appid", MidCache.HY_APPID);
            // udid and username are URL-encoded as UTF-8, and the encoded forms are what go into
            // the signature below.
            params.put("udid", URLEncoder.encode(MidCache.HY_DEVGUID, "UTF-8"));
            params.put("username", URLEncoder.encode(userName, "UTF-8"));
            params.put("password", MidUtils.md5(password));
            // The boolean is sent as the text "true" or "false".
            if (isBind) {
                params.put("isbind", "true");
            } else {
                params.put("isbind", "false");
            }
            // null or empty smsCode is sent as an empty string rather than omitted.
            if (TextUtils.isEmpty(smsCode)) {
                smsCode = "";
            }
            params.put("smscode", smsCode);
            params.put("adsrc", MidUtils.getChannel(context));
            params.put("idfa", MidUtils.getImei(context));
            params.put("platform", "android");

            // Signed text is appid, encoded udid, encoded username and md5 password joined in that
            // order; for "A", "U", "bob", "H" it is "AUbobH".
            message.append(params.get("appid")).append(params.get("udid"))
                    .append(params.get("username")).append(params.get("password"));

            String signature = MidUtils.signature(message.toString(),
                    MidCache.HY_APPKEY);
            params.put("signature", signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new RequestParams(params);
    }

    /**
     * Handles a register response sent with an SMS code: on Code 0 it updates cache flags and
     * statistics, saves the account and picks the next dialog page; on other codes it shows the
     * message. The field listener gets opt 3 or 4 afterwards.
     */
    private void handleRegisterResponse(JSONObject response) {
        try {
            MidLog.dumpD("responseLogin: " + response.toString());
            MidResult midResult = new MidResult();
            midResult.opt = response.getInt("Code") == 0 ? 3 : 4;
            if (midResult.opt == 3) { // 成功
                JSONObject data = response.getJSONObject("Data");
                midResult.data = data.toString();

                // The cached hasIdAuth flag defaults to 0 when absent; unlike the login paths, no
                // IDCARD_ marker is written here.
                if (data.has("hasIdAuth")) {
                    int hasIdAuth = data.getInt("hasIdAuth");
                    MidCache.putInt("hasIdAuth", hasIdAuth);

                } else {
                    MidCache.putInt("hasIdAuth", 0);
                }

                boolean isNew = "1".equals(data.getString("isnew"));
                MidStatistics.register(context, data.getString("uid"), isNew);

                // Report 6 is sent only when the server says the user is not new.
                if (!isNew) {
                    StatisticsReporter.getInstance().report(6);
                }

                // Saves the plain credentials stored by buildRegisterParams, then marks the login
                // type as an account login.
                HYUser.getInstance().addUserItem(new HYUser.UserItem(userName, password));
                MidCache.putInt("loginType", -1);

                //判断是否是强制绑定手机号，打开手机号绑定窗口
                String id_auth = data.getString("id_auth");
                // id_auth must be present in Data, or getString throws and the listener is
                // skipped; the value "1" opens the forced phone-binding page, anything else closes
                // the dialog.
                if ("1".equals(id_auth)) {
                    dialog.showForcedBindPhone();
                } else {
                    dialog.closeDialog();
                }

            } else {
                // Messages containing 认证 are not toasted, matching the login handlers.
                if (!response.getString("Message").contains("认证")) {
                    MidUtils.showToast(context, response.getString("Message"));
                }

            }
            // The listener is called only when every required key was read; a JSONException shows
            // a toast and skips it.
            listener.onCallback(midResult);
        } catch(JSONException e){
            e.printStackTrace();
            MidUtils.showToast(context, "异常发生，请重试！");
        }
    }

    /**
     * Gson target for a login response's Data; field names match the JSON keys. The handlers in
     * this class read only phone, which must be present since they call length() on it.
     */
    public static class LoginData {
        public int hasIdAuth;
        public String auth_code;
        public String isnew;
        public String uid;
        public String phone;
        public String id_auth;
        public String id_auth_time;
    }

    /**
     * Handles a register response sent without an SMS code. Besides the steps of
     * handleLoginResponse, it first opens either the forced phone-binding page or the login page
     * depending on id_auth, and the later branches then switch the dialog again.
     */
    private void handlePhoneLoginResponse(JSONObject response) {
        try {
            MidLog.dumpD("responseLogin: " + response.toString());
            MidResult midResult = new MidResult();
            midResult.opt = response.getInt("Code") == 0 ? 3 : 4;
            if (midResult.opt == 3) { // 成功
                JSONObject data = response.getJSONObject("Data");
                midResult.data = data.toString();

                if (data.has("hasIdAuth")) {
                    int hasIdAuth = data.getInt("hasIdAuth");
                    MidCache.putInt("hasIdAuth", hasIdAuth);

                } else {
                    MidCache.putInt("hasIdAuth", 0);
                }

                // isnew and uid must be present; their absence aborts the handler before any
                // dialog change and skips the listener.
                boolean isNew = "1".equals(data.getString("isnew"));
                MidStatistics.register(context, data.getString("uid"), isNew);

                //判断是否是强制绑定手机号，打开手机号绑定窗口
                String id_auth = data.getString("id_auth");
                // This page choice runs before the guest and account branches below, which may
                // then replace it with the register page, the bind prompt or a dismissal.
                if ("1".equals(id_auth)) {
                    dialog.showForcedBindPhone();
                } else {
                    dialog.showLoginPage();
                }

                // Both stored fields empty means the request was a device login, so the user is
                // sent to the register page and loginType is set to 0.
                if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
                    StatisticsReporter.getInstance().report(1);
                    dialog.showRegisterPage();
                    MidCache.putInt("loginType", 0);
                } else {
                    if (!isNew) {
                        StatisticsReporter.getInstance().report(6);
                    }

                    HYUser.getInstance().addUserItem(new HYUser.UserItem(userName, password));
                    MidCache.putInt("loginType", -1);

                    // Data is parsed again through Gson from the string saved in midResult.data.
                    LoginData loginData = new Gson().fromJson(midResult.data, LoginData.class);
                    // An empty phone leads to the bind prompt with report 13 for new users; a
                    // non-empty phone closes the dialog with report 10 for new users.
                    if (loginData.phone.length() == 0) {
                        if (isNew) {
                            StatisticsReporter.getInstance().report(13);
                        }
                        // Inside this branch phone is empty, so the argument passed is always
                        // true.
                        dialog.showBindOrDismiss(TextUtils.isEmpty(loginData.phone));
                    } else {
                        if (isNew) {
                            StatisticsReporter.getInstance().report(10);
                        }
                        dialog.dismiss();
                    }

                }

            } else {
                if (!response.getString("Message").contains("认证")) {
                    MidUtils.showToast(context, response.getString("Message"));
                }

            }
            listener.onCallback(midResult);
        }  catch(JSONException e){
            e.printStackTrace();
            MidUtils.showToast(context, "异常发生，请重试！");
        }
    }

    /**
     * Shared result handler for login and for network failures of login, register and auto-login.
     * On Code 0 it caches hasIdAuth, registers statistics, then either treats the call as a device
     * login or saves the account and decides between the phone-binding prompt and closing the
     * dialog; the field listener is called at the end.
     */
    private void handleLoginResponse(JSONObject response) {
        try {
            MidLog.dumpD("responseLogin: " + response.toString());
            MidResult midResult = new MidResult();
            // getInt also accepts the text "-1" written by buildErrorResponse, turning it into -1,
            // so synthetic errors map to opt 4.
            midResult.opt = response.getInt("Code") == 0 ? 3 : 4;
            if (midResult.opt == 3) { // 成功
                JSONObject data = response.getJSONObject("Data");
                midResult.data = data.toString();

                if (data.has("hasIdAuth")) {
                    int hasIdAuth = data.getInt("hasIdAuth");
                    MidCache.putInt("hasIdAuth", hasIdAuth);

                } else {
                    MidCache.putInt("hasIdAuth", 0);
                }

                // Statistics registration happens before the guest check, so device logins are
                // registered as well.
                boolean isNew = "1".equals(data.getString("isnew"));
                MidStatistics.register(context, data.getString("uid"), isNew);

                // The decision uses the fields stored by the last parameter builder, not anything
                // in the response.
                if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
                    StatisticsReporter.getInstance().report(1);
                    dialog.showRegisterPage();
                    // loginType 0 is only stored on this device-login path; account logins store
                    // -1.
                    MidCache.putInt("loginType", 0);
                } else {
                    if (!isNew) {
                        StatisticsReporter.getInstance().report(6);
                    }

                    HYUser.getInstance().addUserItem(new HYUser.UserItem(userName, password));
                    MidCache.putInt("loginType", -1);

                    // phone must be present in Data; an empty string takes the binding branch.
                    LoginData loginData = new Gson().fromJson(midResult.data, LoginData.class);
                    if (loginData.phone.length() == 0) {
                        if (isNew) {
                            StatisticsReporter.getInstance().report(13);
                        }
                        dialog.showBindOrDismiss(TextUtils.isEmpty(loginData.phone));
                    } else {
                        if (isNew) {
                            StatisticsReporter.getInstance().report(10);
                        }
                        dialog.dismiss();
                    }

                }

            } else {
                if (!response.getString("Message").contains("认证")) {
                    MidUtils.showToast(context, response.getString("Message"));
                }

            }
            listener.onCallback(midResult);
        } catch (JSONException e) {
            e.printStackTrace();
            MidUtils.showToast(context, "异常发生，请重试！");
        }
    }

    /**
     * Builds the minimal response the login handlers expect, with Code and Message only, so a
     * network failure follows the same rejection path as a server error.
     */
    private JSONObject buildErrorResponse(String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Code is stored as the text "-1", which getInt in the handlers converts back to -1.
            jsonObject.put("Code", "-1");
            // With a null message, JSONObject.put removes the key instead of storing null, so the
            // handler's getString("Message") throws and the generic toast is shown.
            jsonObject.put("Message", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Plain login: parameters come from buildLoginParams and both success and failure go to
     * handleLoginResponse, with the loading indicator closed in onFinish.
     */
    public void login(final String userName, final String password) {
        utils.loadingBeg("登录中...");
        RequestParams params = buildLoginParams(userName, password);
        MidLog.dumpD("login");

        httpClient.post(context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        handleLoginResponse(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        handleLoginResponse(buildErrorResponse(throwable.getMessage()));
                    }


                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Builds a signed login request and records userName and password in the instance fields. When
     * both are empty it produces a device login keyed only by udid; otherwise it adds the encoded
     * name and the md5 of the password.
     */
    RequestParams buildLoginParams(String userName, String password) {
        StringBuffer message = new StringBuffer();
        Map<String, String> params = new HashMap<String, String>();
        this.userName = userName;
        this.password = password;
        try {
            params.put("version", MidCache.HY_VERSION);
            params.put("appid", MidCache.HY_APPID);
            params.put("udid", URLEncoder.encode(MidCache.HY_DEVGUID, "UTF-8"));
            params.put("adsrc", MidUtils.getChannel(context));
            params.put("idfa", MidUtils.getImei(context));
            params.put("platform", "android");

            // Both values must be empty for the device branch; if only one is empty the account
            // branch is taken.
            if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(password)) {
                params.put("type", "device");
                // Device login signs only appid and udid, e.g. "A" and "U" give "AU".
                message.append(params.get("appid")).append(
                        params.get("udid"));
            } else {
                params.put("username",
                        URLEncoder.encode(userName, "UTF-8"));
                params.put("password", MidUtils.md5(password));
                // Account login signs appid, encoded udid, encoded username and md5 password in
                // that order, the same layout as the register request.
                message.append(params.get("appid")).append(params.get("udid"))
                        .append(params.get("username"))
                        .append(params.get("password"));
            }
            String signature = MidUtils.signature(message.toString(),
                    MidCache.HY_APPKEY);
            params.put("signature", signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new RequestParams(params);
    }

    /**
     * Login that combines the autoLogin success steps with the handleLoginResponse branches;
     * autoLogin true saves the account and closes the dialog at once, false runs the device or
     * account decision. Rejections do not reopen the login page.
     */
    public void loginWithOutAuth(final String userName, final String password, final boolean autoLogin) {
        utils.loadingBeg("登录中...");
        RequestParams params = buildLoginParams(userName, password);
        MidLog.dumpD("login");

        httpClient.post(context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("responseLogin: " + response.toString());
                            MidResult midResult = new MidResult();
                            midResult.opt = response.getInt("Code") == 0 ? 3 : 4;
                            if (midResult.opt == 3) { // 成功
                                JSONObject data = response.getJSONObject("Data");
                                midResult.data = data.toString();
                                boolean isNew = "1".equals(data.getString("isnew"));
                                MidStatistics.register(context, data.getString("uid"), isNew);

                                if (data.has("hasIdAuth")) {
                                    int hasIdAuth = data.getInt("hasIdAuth");
                                    MidCache.putInt("hasIdAuth", hasIdAuth);

                                    if (hasIdAuth == 1) {
                                        String key = "IDCARD_" + HYUser.getInstance().getFirstUserItem().name;
                                        String value = MidCache.getString(key);
                                        if (TextUtils.isEmpty(value)) {
                                            // The marker uses the userName parameter, which equals
                                            // the field here because buildLoginParams stored it
                                            // just before the request.
                                            value = userName + "|";
                                            MidCache.putString(key, value);
                                        }

                                    }

                                } else {
                                    MidCache.putInt("hasIdAuth", 0);
                                }

                                // With autoLogin true there is no device-login check and no
                                // statistics report; the account is saved even if both fields are
                                // empty.
                                if (autoLogin) {
                                    //关闭登录框
                                    HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                    MidCache.putInt("loginType", -1);
                                    dialog.dismiss();
                                } else {
                                    // Same guest test as handleLoginResponse: both stored fields
                                    // empty means a device login and a switch to the register
                                    // page.
                                    if (TextUtils.isEmpty(HYHttp.this.userName) && TextUtils.isEmpty(HYHttp.this.password)) {
                                        StatisticsReporter.getInstance().report(1);
                                        dialog.showRegisterPage();
                                        MidCache.putInt("loginType", 0);
                                    } else {
                                        if (!isNew) {
                                            StatisticsReporter.getInstance().report(6);
                                        }

                                        HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                        MidCache.putInt("loginType", -1);

                                        LoginData loginData = new Gson().fromJson(midResult.data, LoginData.class);
                                        if (loginData.phone.length() == 0) {
                                            if (isNew) {
                                                StatisticsReporter.getInstance().report(13);
                                            }
                                            dialog.showBindOrDismiss(TextUtils.isEmpty(loginData.phone));
                                        } else {
                                            if (isNew) {
                                                StatisticsReporter.getInstance().report(10);
                                            }
                                            dialog.dismiss();
                                        }

                                    }

                                }
                            } else {
                                if (!response.getString("Message").contains("认证")) {
                                    MidUtils.showToast(context,
                                            response.getString("Message"));
                                }

                            }
                            listener.onCallback(midResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MidUtils.showToast(context, "异常发生，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        // Network failures skip the branches above and go through
                        // handleLoginResponse with a synthetic Code -1.
                        handleLoginResponse(buildErrorResponse(throwable.getMessage()));
                    }

                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });
    }

    /**
     * Login started from the float menu; it follows the handleLoginResponse branches and also
     * writes the IDCARD_ marker, and after saving an account it refreshes the current float menu.
     */
    public void loginWithFloatView(final String userName, final String password) {
        utils.loadingBeg("登录中...");
        RequestParams params = buildLoginParams(userName, password);
        MidLog.dumpD("login");

        httpClient.post(context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            MidLog.dumpD("responseLogin: " + response.toString());
                            MidResult midResult = new MidResult();
                            midResult.opt = response.getInt("Code") == 0 ? 3 : 4;
                            if (midResult.opt == 3) { // 成功
                                JSONObject data = response.getJSONObject("Data");
                                midResult.data = data.toString();
                                boolean isNew = "1".equals(data.getString("isnew"));
                                MidStatistics.register(context, data.getString("uid"), isNew);
                                if (data.has("hasIdAuth")) {
                                    int hasIdAuth = data.getInt("hasIdAuth");
                                    MidCache.putInt("hasIdAuth", hasIdAuth);

                                    if (hasIdAuth == 1) {
                                        String key = "IDCARD_" + HYUser.getInstance().getFirstUserItem().name;
                                        String value = MidCache.getString(key);
                                        if (TextUtils.isEmpty(value)) {
                                            value = userName + "|";
                                            MidCache.putString(key, value);
                                        }

                                    }

                                } else {
                                    MidCache.putInt("hasIdAuth", 0);
                                }

                                if (TextUtils.isEmpty(HYHttp.this.userName) && TextUtils.isEmpty(HYHttp.this.password)) {
                                    StatisticsReporter.getInstance().report(1);
                                    dialog.showRegisterPage();
                                    MidCache.putInt("loginType", 0);
                                } else {
                                    if (!isNew) {
                                        StatisticsReporter.getInstance().report(6);
                                    }

                                    HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                    MidCache.putInt("loginType", -1);
                                    // Called without a null check, so a float menu must be current
                                    // when an account login succeeds through this method.
                                    FloatMenuDialog.getCurrent().refresh();

                                    LoginData loginData = new Gson().fromJson(midResult.data, LoginData.class);
                                    if (loginData.phone.length() == 0) {
                                        if (isNew) {
                                            StatisticsReporter.getInstance().report(13);
                                        }
                                        dialog.showBindOrDismiss(TextUtils.isEmpty(loginData.phone));
                                    } else {
                                        if (isNew) {
                                            StatisticsReporter.getInstance().report(10);
                                        }
                                        dialog.dismiss();
                                    }

                                }

                            } else {
                                if (!response.getString("Message").contains("认证")) {
                                    MidUtils.showToast(context,
                                            response.getString("Message"));
                                }

                            }
                            listener.onCallback(midResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MidUtils.showToast(context, "异常发生，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        handleLoginResponse(buildErrorResponse(throwable.getMessage()));
                    }

                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });
    }

    //发送手机注册，获取验证码接口
    public void phoneRegisterSmsCode(final String phone, final MidListener listener) {
        // Requests an SMS code for phone registration with type 1, signed over appid and phone;
        // success gives no callback, only a non-zero Code calls the listener with -1 and toasts
        // the message.
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("type", "1");
        params.put("phone", phone);

        StringBuffer message = new StringBuffer();
        // For appid "A" and phone "138" the signed text is "A138".
        message.append(params.get("appid"));
        message.append(params.get("phone"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        utils.loadingBeg("请稍后...");
        RequestParams rp = new RequestParams(params);
        MidLog.dumpD("phoneRegisterSmsCode: " + rp.toString());
        httpClient.post(context, MidConfig.URL_SDK_SMSCODE, rp,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        MidLog.dumpD("phoneRegisterSmsCode: " + response.toString());
                        try {
                            int code = response.getInt("Code");
                            // Code 0 is silent, so callers must treat the absence of a callback as
                            // the code having been sent.
                            if (code != 0) {

                                if (listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(context, response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Network failures are only logged; neither the listener nor a toast is
                        // triggered.
                        MidLog.dumpD(throwable.getMessage());
                    }


                    @Override
                    public void onFinish() {
                        // The loading indicator started before the post is closed here after
                        // either outcome.
                        utils.loadingEnd();
                    }

                });

    }


    //发送手机找回密码，获取验证码接口
    public void phoneRetrieveSmsCode(final String username, final MidListener listener) {
        // Requests an SMS code for password recovery with type 2, keyed and signed by username
        // instead of phone; result handling matches phoneRegisterSmsCode.
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("type", "2");
        // The username is sent without URL encoding, unlike in the login builder.
        params.put("username", username);

        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("username"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        utils.loadingBeg("请稍后...");
        RequestParams rp = new RequestParams(params);
        MidLog.dumpD("phoneRetrieveSmsCode: " + rp.toString());
        httpClient.post(context, MidConfig.URL_SDK_SMSCODE, rp,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        MidLog.dumpD("phoneRetrieveSmsCode: " + response.toString());
                        try {
                            int code = response.getInt("Code");
                            if (code != 0) {

                                if (listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(context, response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                    }


                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });

    }

    /**
     * Requests an SMS code for binding a phone to the current session with type 3; result handling
     * matches the other SMS-code requests.
     */
    public void bindPhoneSmsCode(final String phone, final MidListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("type", "3");
        params.put("phone", phone);
        // The access token is sent but not included in the signature, which covers only appid and
        // phone.
        params.put("access_token", MidUtils.getAccessToken());



        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("phone"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        utils.loadingBeg("请稍后...");
        RequestParams rp = new RequestParams(params);
        MidLog.dumpD("bindPhoneSmsCode");
        httpClient.post(context, MidConfig.URL_SDK_SMSCODE, rp,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        MidLog.dumpD("bindPhoneSmsCode: " + response.toString());
                        try {
                            int code = response.getInt("Code");
                            if (code != 0) {

                                if (listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(context, response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                    }


                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }

                });

    }

    /**
     * Binds a phone to the session identified by the access token, using the SMS code from
     * bindPhoneSmsCode; no listener is involved, the outcome is shown through the dialog or a
     * toast.
     */
    public void bindPhone(final String phone, final String smsCode, final boolean showPhone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("access_token", MidUtils.getAccessToken());
        params.put("phone", phone);
        params.put("smscode", smsCode);
        StringBuffer message = new StringBuffer();
        // Signed text is appid, access_token, phone and smscode joined in that order.
        message.append(params.get("appid"));
        message.append(params.get("access_token"));
        message.append(params.get("phone"));
        message.append(params.get("smscode"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        utils.loadingBeg("绑定中...");
        RequestParams rp = new RequestParams(params);
        MidLog.dumpD("bindPhone");
        httpClient.post(context, MidConfig.URL_SDK_BIND, rp,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        MidLog.dumpD("bindPhone: " + response.toString());
                        try {
                            int code = response.getInt("Code");
                            if (code == 0) {// 成功
                                // On success showPhone true opens the bind-phone page, false
                                // closes the dialog; a non-zero code only toasts the message.
                                if (showPhone) {
                                    dialog.showBindPhone();
                                } else {
                                    dialog.dismiss();
                                }

                            } else {// 其它业务异常
                                MidUtils.showToast(context,
                                        response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        // Network failures are only logged, leaving the current dialog page
                        // unchanged.
                        MidLog.dumpD(throwable.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }
                });
    }

    /**
     * True when the last stored userName is null or empty, as after a device login; it reflects
     * the last request built, not confirmed server state.
     */
    public boolean isGuestUser() {
        return TextUtils.isEmpty(userName);
    }

    /**
     * Sets a new password with an SMS code; on success it saves the new credentials, hides the
     * float menu if shown and restarts the login flow from the beginning.
     */
    public void modifyPassword(final String userName, final String password, final String smsCode, final boolean isFind) {
        Map<String, String> params = new HashMap<String, String>();
        // Storing the fields here means that after this call isGuestUser and the login handlers
        // see this account.
        this.userName = userName;
        this.password = password;

        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        // username is sent without URL encoding and the new password as its md5.
        params.put("username", userName);
        params.put("smscode", smsCode);
        params.put("password", MidUtils.md5(password));
        // The signature covers appid, username and smscode only; the new password is not part of
        // it.
        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("username"));
        message.append(params.get("smscode"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        utils.loadingBeg("修改中...");
        RequestParams requestParams = new RequestParams(params);
        MidLog.dumpD("modifyPassword");
        httpClient.post(context, MidConfig.URL_SDK_PASSWORD, requestParams,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        MidLog.dumpD("modifyPassword: " + response.toString());
                        try {
                            int code = response.getInt("Code");
                            if (code == 0) {
                                // The saved account holds the new plain password, so the next
                                // login from saved accounts uses it.
                                HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                MidUtils.showToast(context, "修改成功");

                                // The float menu is hidden only when one exists and is showing.
                                if (FloatMenuDialog.getCurrent() != null && FloatMenuDialog.getCurrent().isShowing()) {
                                    FloatMenuDialog.getCurrent().hide();
                                }
                                dialog.showLoginFromStart();
                            } else {
                                MidUtils.showToast(context,
                                        response.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }
                });
    }

    /**
     * Asks the server whether a WX order is complete and always reports exactly one result code to
     * the field listener: 9 when Code is 0, 10 for any other code, a JSON error or a network
     * failure.
     */
    public void wxOrderCheck(String orderId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", MidCache.HY_VERSION);
        params.put("appid", MidCache.HY_APPID);
        params.put("oid", orderId);

        StringBuffer message = new StringBuffer();
        message.append(params.get("appid"));
        message.append(params.get("oid"));
        String signature = MidUtils.signature(message.toString(),
                MidCache.HY_APPKEY);
        params.put("signature", signature);

        utils.loadingBeg("请稍后...");
        RequestParams rp = new RequestParams(params);
        MidLog.dumpD("wxOrderCheck: " + rp.toString());
        httpClient.post(context, MidConfig.URL_SDK_WXORDERCHECK, rp,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        MidLog.dumpD("wxOrderCheck: " + response.toString());
                        try {
                            int code = response.getInt("Code");

                            // For example Code 0 yields 9 and Code 5 yields 10.
                            int returnCode = code == 0 ? 9 : 10;
                            listener.onCallback(new MidResult(returnCode));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response without Code is reported as 10, the same as a failed
                            // check.
                            listener.onCallback(new MidResult(10));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        MidLog.dumpD(throwable.getMessage());
                        // Network failures report 10, so the listener cannot tell a failed request
                        // from an unpaid order.
                        listener.onCallback(new MidResult(10));
                    }

                    @Override
                    public void onFinish() {
                        utils.loadingEnd();
                    }
                });
    }


    public void clickData(String pageName, String buttonName) {
    }

}
