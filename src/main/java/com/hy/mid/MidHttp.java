/*
 * Sends the SDK's requests to the mid server through one shared asynchronous HTTP client and turns
 * each JSON answer into a MidResult for the caller's listener. MidSdk.init must run first, because
 * it builds the single instance whose context is used for every post and every toast. An order
 * request gathers the payment fields, may show the loading dialog from MidUtils, and toasts a
 * message before answering on any failure. A token request also stores the token in MidUtils for
 * later readers, and role-info posts expect no answer.
 */
package com.hy.mid;

import android.content.Context;

import com.hy.mid.http.AsyncHttpClient;
import com.hy.mid.http.JsonHttpResponseHandler;
import com.hy.mid.http.RequestParams;
import com.hy.mid.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中间件服务器请求; answers use the envelope {"Code","Message","Data"}.
 */
public class MidHttp {

    /**
     * Each init call replaces this instance rather than reusing it, so getInstance returns
     * whatever the last init built.
     */
    private static MidHttp instance = null;
    private Context context;
    /**
     * One client serves every request, so the timeout set in the constructor applies to all of
     * them.
     */
    private AsyncHttpClient httpClient;

    private MidHttp(Context context) {
        this.context = context;
        httpClient = new AsyncHttpClient();
        // The timeout is in milliseconds: 1000 * 20 = 20000, which is 20 seconds.
        httpClient.setTimeout(1000 * 20);
    }

    /**
     * Null until MidSdk.init.
     */
    public static MidHttp getInstance() {
        return instance;
    }

    static void init(Context context) {
        // The assignment is locked on the class object, so concurrent init calls set the field one
        // at a time.
        synchronized (MidHttp.class) {
            instance = new MidHttp(context);
        }
    }

    /**
     * Asks the mid server for an order: opt 0 with the Data JSON (OrderId, SdkUserId,
     * UserGameInfo, ChangeType) on success, -1 with "{}" otherwise.
     */
    public void getMidOrder(IMidSdk.PayParams payParams, final boolean showLoading,
                            final MidListener listener) {
        // Numeric fields become text through String.valueOf, and string fields go in as they are,
        // so a null field stays null in the map.
        Map<String, String> params = new HashMap<String, String>();
        // AppId is the mid id from MidUtils.getMidId, the same key that getMidToken adds.
        params.put("AppId", MidUtils.getMidId());
        params.put("curTime", payParams.curTime);
        params.put("userId", payParams.userId);
        params.put("productName", payParams.productName);
        params.put("productId", payParams.productId);
        params.put("orderId", payParams.orderId);
        params.put("price", String.valueOf(payParams.price));
        params.put("buyCount", String.valueOf(payParams.buyCount));
        params.put("notifyUrl", payParams.notifyUrl);
        params.put("serverName", payParams.serverName);
        params.put("serverId", String.valueOf(payParams.serverId));
        params.put("description", payParams.description);
        params.put("roleName", payParams.roleName);
        params.put("roleId", payParams.roleId);
        params.put("roleLevel", String.valueOf(payParams.roleLevel));
        params.put("roleVipLevel", String.valueOf(payParams.roleVipLevel));
        params.put("extraInfo", payParams.extraInfo);
        MidLog.dumpD("getMidOrder: " + params.toString());

        // The dialog opened here is closed in onFinish below, which uses the same showLoading
        // check, so the two checks must stay in step.
        if (showLoading) {
            MidUtils.getInstance().loadingBeg("获取订单...");
        }
        // The map is wrapped in RequestParams and sent as the POST body. The handler callbacks
        // below decide which answer the listener gets.
        httpClient.post(context, MidConfig.URL_MID_ORDER, new RequestParams(params),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            MidLog.dumpD("getMidOrder: " + response.toString());
                            // Code 0 in the envelope means success. Any other value is treated as
                            // a refusal, and its Message is shown to the player.
                            if (response.getInt("Code") == 0) {
                                // Only the Data object is passed on, turned back into JSON text.
                                listener.onCallback(new MidResult(0,
                                        response.getJSONObject("Data").toString()));
                            } else {
                                orderFailed(listener, "获取订单失败: " + response.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A missing Code, Data or Message key ends up here and is reported
                            // like any other failure, so the listener still gets a -1 answer.
                            e.printStackTrace();
                            orderFailed(listener, "获取订单失败!");
                        }
                    }

                    // This is the error variant whose body parsed as JSON. It is handled exactly
                    // like the text-body variant below.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        MidLog.dumpD("getMidOrder: " + throwable.getMessage());
                        orderFailed(listener, "网络异常，获取订单失败!");
                    }

                    // This is the error variant with a non-JSON or empty body; only that body text
                    // is logged.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable throwable) {
                        MidLog.dumpD("getMidOrder: " + response);
                        orderFailed(listener, "网络异常，获取订单失败!");
                    }

                    @Override
                    public void onFinish() {
                        // This repeats the check in getMidOrder, so loadingEnd runs only when
                        // loadingBeg did.
                        if (showLoading) {
                            MidUtils.getInstance().loadingEnd();
                        }
                    }
                });
    }

    /**
     * Shared failure path. The toast is posted to the main looper by MidUtils.showToast, then the
     * listener gets opt -1 with an empty JSON object, so callers can always parse data as JSON.
     */
    private void orderFailed(MidListener listener, String msg) {
        MidUtils.showToast(context, msg);
        listener.onCallback(new MidResult(-1, "{}"));
    }

    /**
     * Trades the HY login (uid, auth_code, ...) for the mid token: opt 3 with the token, which
     * MidUtils.getAccessToken then returns; opt 4 on failure.
     */
    public void getMidToken(Map<String, String> userInfo, final MidListener listener) {
        // Copying userInfo means that adding AppId leaves the caller's map unchanged. An AppId key
        // already in userInfo is overwritten.
        Map<String, String> params = new HashMap<String, String>(userInfo);
        params.put("AppId", MidUtils.getMidId());
        MidLog.dumpD("getMidToken: " + params.toString());

        httpClient.post(context, MidConfig.URL_MID_TOKEN, new RequestParams(params),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            MidLog.dumpD("getMidToken: " + response.toString());
                            if (response.getInt("Code") == 0) {
                                // The token is read from Data before anything is stored, so a
                                // malformed answer leaves the previous accessToken unchanged.
                                String token = response.getJSONObject("Data").getString("Token");
                                // The token is stored before the callback, so the listener can
                                // already read it through MidUtils.getAccessToken.
                                MidUtils.accessToken = token;
                                listener.onCallback(new MidResult(3, token));
                            } else {
                                // On a refusal the server's Message becomes the data. Network and
                                // parse failures below send an empty string instead.
                                listener.onCallback(new MidResult(4, response.getString("Message")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onCallback(new MidResult(4, ""));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject response) {
                        MidLog.dumpD("getMidToken: " + throwable.getMessage());
                        listener.onCallback(new MidResult(4, ""));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response,
                                          Throwable throwable) {
                        MidLog.dumpD("getMidToken: " + response);
                        listener.onCallback(new MidResult(4, ""));
                    }
                });
    }

    /**
     * Posts role info; the answer is only logged.
     */
    public void submitUserInfo(String url, RequestParams params) {
        MidLog.dumpD("submitUserInfo: " + params.toString());
        // The url comes from the caller rather than MidConfig, and no loading dialog, toast or
        // listener is involved in this post.
        httpClient.post(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                MidLog.dumpD("submitUserInfo: " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject response) {
                MidLog.dumpD("submitUserInfo: " + throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                                  Throwable throwable) {
                MidLog.dumpD("submitUserInfo: " + response);
            }
        });
    }
}
