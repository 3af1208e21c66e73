/*
 * Adapts HYSdk to the IMidSdk base class. The constructor wraps the caller's MidListener in a
 * dispatcher and hands that wrapper to HYSdk, so every later result (login, logout, payment, exit)
 * comes back through it. A login result carrying account data is not passed on directly. It starts
 * a token request, whose reply is what the caller receives, and a notice request that fills the
 * shared loginInfo map and may open a web page. The optional FloatView is shown after login,
 * hidden on opt 6 and removed on exit. A payment first creates a signed server order, then opens a
 * payment dialog with the returned order id.
 */
package com.hy.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.hy.mid.IMidSdk;
import com.hy.mid.MidCache;
import com.hy.mid.MidConfig;
import com.hy.mid.MidHttp;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.mid.gson.Gson;
import com.hy.mid.http.RequestParams;
import com.hy.sdk.ui.DefaultPayDialog;
import com.hy.sdk.ui.FloatView;
import com.hy.sdk.ui.PaymentDialog;
import com.hy.sdk.ui.WebPageDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends IMidSdk {
    private Context context;
    private HYSdk sdk;
    private FloatView floatView = null;
    /**
     * Becomes true only once the token reply arrives, and logout() sets it back to false; it is
     * volatile so a write made in one callback is visible to other threads.
     */
    private volatile boolean hasLogin;
    private MidListener listener;
    /**
     * Shared by the token and notice callbacks and handed to the FloatView; it holds Token,
     * QQGroup and QQNum as each reply arrives.
     */
    private Map<String, String> loginInfo;

    public Channel(Context context, MidListener listener) {
        this(context, listener, true);
    }

    public Channel(Context context, MidListener listener, boolean showFloat) {
        super(context);
        this.sdk = null;
        this.floatView = null;
        this.hasLogin = false;
        this.context = context;
        this.loginInfo = new HashMap();

        // A missing HY_FLOAT value still creates the view, because "0".equals(null) is false; only
        // an explicit "0" or showFloat false suppresses it.
        if (showFloat && !"0".equals(MidUtils.getConfig(context, "HY_FLOAT"))) {
            this.floatView = new FloatView(this.context);
        }
        // Inside this anonymous class, listener names the constructor parameter (the caller's
        // listener), which shadows the field; the field this.listener is this wrapper itself,
        // which is why Channel.this.listener is written out below.
        this.listener = new MidListener() {
            @Override
            public void onCallback(MidResult result) {
                // An opt 3 result carries login data as JSON. It is consumed here and replaced by
                // the token reply, which is why this branch returns before the plain forward at
                // the end.
                if (result.opt == 3) {
                    HYHttp.LoginData data = new Gson().fromJson(result.data, HYHttp.LoginData.class);
                    Map userInfoMap = new HashMap();
                    userInfoMap.put("uid", data.uid);
                    userInfoMap.put("auth_code", data.auth_code);
                    userInfoMap.put("id_auth", data.id_auth);
                    userInfoMap.put("phone", data.phone);
                    userInfoMap.put("isnew", data.isnew);
                    userInfoMap.put("id_auth_time", data.id_auth_time);
                    // The token and notice requests run independently, and their replies may
                    // arrive in either order, both writing into loginInfo.
                    MidHttp.getInstance().getMidToken(userInfoMap, new MidListener() {
                        @Override
                        public void onCallback(MidResult tokenResult) {
                            // Token is stored whatever opt the token reply has, then that reply
                            // goes to the caller; hasLogin turns true only after the float is set
                            // up.
                            loginInfo.put("Token", MidUtils.getAccessToken());
                            listener.onCallback(tokenResult);
                            if (floatView != null) {
                                floatView.showFloat();
                                floatView.setExtras(loginInfo, Channel.this.listener);
                            }
                            hasLogin = true;
                        }
                    });
                    HYHttp.getInstance().getNotice(new MidListener() {
                        @Override
                        public void onCallback(MidResult result) {
                            // Any missing key makes getString throw, so the remaining keys and the
                            // web page are skipped; the exception is only printed.
                            try {
                                JSONObject object = new JSONObject(result.data);
                                loginInfo.put("QQGroup", object.getString("QQGroup"));
                                loginInfo.put("QQNum", object.getString("QQNum"));
                                if ("1".equals(object.getString("Show"))) {
                                    new WebPageDialog(context, object.getString("Url")).show();
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                // Every other result, including opt 6, is forwarded unchanged; opt 6 also hides
                // the float first.
                if (result.opt == 6 && floatView != null) {
                    floatView.hideFloat();
                }
                listener.onCallback(result);
            }
        };
        // The wrapper must be assigned before HYSdk is built, or HYSdk would receive null. The opt
        // 1 result is then sent through it at once, so it reaches the caller during construction.
        sdk = new HYSdk(this.context, this.listener);
        this.listener.onCallback(new MidResult(1));
    }

    @Override
    public void logout() {
        this.hasLogin = false;
        // This goes through the wrapper, so the float is hidden before the caller sees opt 6.
        this.listener.onCallback(new MidResult(6));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasLogin && floatView != null) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (hasLogin && floatView != null) {
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    protected void doLogin() {
        HYHttp.getInstance().clickData("登录", "doLogin");
        // HYSdk was built with the wrapper, so its login result returns through the dispatch in
        // the constructor.
        sdk.login();
    }

    @Override
    protected void doEvent(int event, EventParams eventParams) {
    }

    @Override
    protected void doPay(PayParams payParam) {
        hyPay(payParam);
    }

    @Override
    protected void doLogout() {
        // Same dispatch as logout(): the wrapper hides the float and then forwards opt 6.
        listener.onCallback(new MidResult(6));
    }

    @Override
    protected void doExit() {
        MidUtils.exit(context, new MidListener() {
            @Override
            public void onCallback(MidResult result) {
                // Only an opt 12 exit result removes the float; every result is passed on through
                // the wrapper.
                if (result.opt == 12 && floatView != null) {
                    floatView.removeFloatView();
                }
                listener.onCallback(result);
            }
        });
    }

    @Override
    protected String doGetPlatformId() {
        return MidUtils.getPlatformId(context, "MoQiHuYu");
    }

    public void hyPay(final PayParams payParams) {
        MidLog.dumpR("doPay: " + payParams.toString());

        Map data = new HashMap();
        data.put("uid", payParams.roleId);
        data.put("curappid", MidUtils.getMidId());
        data.put("appid", MidCache.HY_APPID);
        data.put("ooid", payParams.orderId);
        data.put("pid", payParams.productId);
        data.put("pnum", String.valueOf(payParams.buyCount));
        data.put("adsrc", MidUtils.getChannel(context));
        // flag is "wxpay" followed by HY_FLAG when HY_WXID is configured, else HY_FLAG alone; for
        // example, HY_WXID set and HY_FLAG "1" gives "wxpay1".
        data.put("flag",
                (TextUtils.isEmpty(MidUtils.getConfig(context, "HY_WXID")) ? "" : "wxpay")
                        + MidUtils.getConfig(context, "HY_FLAG"));

        // The signature covers appid, uid, ooid and pid joined with no separator and keyed by
        // HY_APPKEY. extra and signature are added afterwards and are not signed. The raw Map is
        // why the String casts are needed.
        StringBuffer buffer = new StringBuffer();
        buffer.append((String) data.get("appid"))
                .append((String) data.get("uid"))
                .append((String) data.get("ooid"))
                .append((String) data.get("pid"));
        String signature = MidUtils.signature(buffer.toString(), MidCache.HY_APPKEY);

        data.put("extra", payParams.extraInfo);
        data.put("signature", signature);

        HYHttp.getInstance().getOrder(MidConfig.URL_SDK_ORDER, new RequestParams(data), new MidListener() {
            @Override
            public void onCallback(MidResult orderResult) {
                if (orderResult.opt == 0) {
                    // The server's order id replaces orderId on the clone, so payParams keeps the
                    // order id it was passed with; the dialogs get the wrapper listener.
                    PayParams orderParams = payParams.clone();
                    orderParams.orderId = orderResult.data;
                    Dialog dialog = new DefaultPayDialog(context, orderParams, listener);
                    // "_YYB" builds use their own payment dialog
                    if (MidUtils.getMidId().indexOf("_YYB") != -1) {
                        dialog = new PaymentDialog(context, orderParams, listener);
                    }
                    dialog.show();
                } else {
                    // A failure is reported as opt 10 with the server's data, through the wrapper,
                    // which forwards it unchanged.
                    listener.onCallback(new MidResult(10, orderResult.data));
                }
            }
        });
    }
}
