/*
 * Adapts the channel's MidSdk to the plugin interface as a singleton. onCreate calls initSdk,
 * which creates the MidSdk with one listener. That listener turns each result code into a call on
 * the user listener, pay callback or exit callback obtained from the base class. login, logout,
 * pay and exit only start the channel operation on the UI thread, and their outcome arrives later
 * through that listener. pay first asks the server for an order via requestOrder, then builds the
 * channel's pay parameters from the order and the current user.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.hy.mid.IMidSdk;
import com.hy.mid.MidListener;
import com.hy.mid.MidResult;
import com.hy.mid.MidSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class TPluginChannel extends TPluginChannelBase {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static TPluginChannel pluginChannel = new TPluginChannel();

    private IMidSdk midSdk;
    /**
     * Written only by the MidSdk listener and read when init posts its result; it stays false
     * until a success code arrives.
     */
    private boolean initSuccess = false;
    private TPluginChannel() {
    }

    public static TPluginChannel getInstance() {
        return pluginChannel;
    }

    /**
     * Reports whatever initSuccess holds when the posted runnable runs, so a success is reported
     * only if MidSdk has already sent its success code by then.
     */
    @Override
    public void init(TInf.ISDKInitCallback initCallback, TInf.ISDKUserListener userListener) {
        super.init(initCallback, userListener);

        //回调渠道的初始化结果
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (initSuccess) {
                    getInitCallback().onInitSuccess();
                } else {
                    getInitCallback().onInitFailed(TStatus.Failed, "");
                }
            }
        });
    }

    /**
     * Replaces any earlier midSdk reference; the single listener created here serves init, login,
     * logout, pay and exit results for the life of the instance.
     */
    public void initSdk() {
        midSdk = MidSdk.init(getActivity(), new MidListener() {
            @Override
            public void onCallback(MidResult res) {
                // Result codes other than the listed cases fall through the switch with no action.
                switch (res.opt) {
                    case 1: // 初始化成功
                            initSuccess = true;
                        break;
                    case 2: // 初始化失败
                            initSuccess = false;
                        break;
                    // The channel token from res.data goes to requestLogin for the server-side
                    // login. That login's success or failure is sent to the user listener, not to
                    // the callback passed to login().
                    case 3: { // 登录成功
                        String channelToken = res.data;
                        String channelUserId = "";
                        requestLogin(channelUserId, channelToken, new TInf.ISDKLoginCallback() {
                            @Override
                            public void onLoginSuccess(String tsdkUserId, String tsdkToken, String channelUserId, String channelToken) {
                                getUserListener().onLoginSuccess(tsdkUserId, tsdkToken, channelUserId, channelToken);
                                Log.d("langtest", "getUserListener().onLoginSuccess:");
                            }
                            @Override
                            public void onLoginFailed(int errCode, String errDesc) {
                                getUserListener().onLoginFailed(errCode, errDesc);
                            }
                        });
                        break;
                    }
                    case 4: // 登录失败
                        getUserListener().onLoginFailed(TStatus.Failed, "");
                        break;
                    case 6: // 登出
                        getUserListener().onLogout();
                        break;
                    // Pay results go to whatever getUpayCallback() returns at that moment; nothing
                    // here ties a result to a particular order.
                    case 9: // 支付成功
                        getUpayCallback().onPayFinish();
                        break;
                    case 10: // 支付失败
                        getUpayCallback().onPayFailed(TStatus.Failed, "");
                        break;
                    case 12: // 确认退出
                        getExitCallback().onChannelConfirmExit();
                        break;
                    case 13: // 取消退出
                        getExitCallback().onChannelCancelExit();
                        break;
                }
            }
        });
    }

    /**
     * Only starts the channel login. midSdk is dereferenced without a null check, so onCreate must
     * already have run.
     */
    @Override
    public void login(TInf.ISDKLoginCallback loginCallback) {
        super.login(loginCallback);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                midSdk.login();
            }
        });
    }

    @Override
    public void logout(TInf.ISDKLogoutCallback logoutCallback) {
        super.logout(logoutCallback);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                midSdk.logout();
            }
        });
    }

    @Override
    public void showToolbar() {
        super.showToolbar();
    }

    @Override
    public void hideToolbar() {
        super.hideToolbar();
    }

    /**
     * Works in two stages. First it parses the game's payInfo and requests a server order. Then,
     * on order success, it parses the order details and starts the channel payment. A missing or
     * mistyped key in either JSON raises JSONException, which is reported as TStatus.Error with
     * the exception message.
     */
    @Override
    public void pay(final String payInfo, final TInf.ISDKUPayCallback uPayCallback) {
        super.pay(payInfo, uPayCallback);

        // product_id, product_num, cp_order_id and cp_ext_data must all be present; if any is
        // missing, no order is requested.
        try {
            JSONObject payJson = new JSONObject(payInfo);
            final String productId = payJson.getString("product_id");
            final int productNum = payJson.getInt("product_num");
            String cpOrder = payJson.getString("cp_order_id");
            String cpExt = payJson.getString("cp_ext_data");

            requestOrder(productId, cpOrder, cpExt, new TInf.ISDKOrderCallback() {
                @Override
                public void onSuccess(String tsdkOrder, String orderInfo) {
                    try {
                        JSONObject orderJson = new JSONObject(orderInfo);
                        int moneyInFen = orderJson.getInt("money");
                        orderJson.getString("name");
                        String productDesc = orderJson.getString("desc");
                        String timestamp = orderJson.getString("timestamp");
                        // Converts fen to yuan in double; money 1999 gives 19.99.
                        double price = moneyInFen / 100.0;

                        // Role and server fields come from the current user, not from payInfo; the
                        // numeric role id is turned into a string.
                        TUser user = getCurrentUser();

                        final IMidSdk.PayParams payParams = new IMidSdk.PayParams();
                        payParams.userId = user.getChannelUserId();
                        payParams.roleId = String.valueOf(user.getRoleId());
                        payParams.roleName = user.getRoleName();
                        payParams.roleLevel = user.getRoleLevel();
                        payParams.roleVipLevel = user.getVipLevel();
                        payParams.serverId = user.getServerId();
                        payParams.serverName = user.getServerName();
                        payParams.productId = productId;
                        payParams.productName = productDesc;
                        payParams.buyCount = productNum;
                        // The server order id is sent both as the order id and as the pass-through
                        // extra info.
                        payParams.orderId = tsdkOrder;
                        payParams.price = price;
                        payParams.extraInfo = tsdkOrder; //透传字符串，传递订单号
                        payParams.curTime = timestamp;

                        // The payment result comes back through the MidSdk listener as code 9 or
                        // 10, not through uPayCallback directly.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                midSdk.pay(payParams);
                            }
                        });
                    } catch (JSONException e) {
                        // An order that the server accepted but whose details fail to parse is
                        // still reported to the game as a pay failure.
                        e.printStackTrace();
                        getUpayCallback().onPayFailed(TStatus.Error, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailed(int errCode, String errDesc) {
                    // Server-side order errors are passed to the game with their original code and
                    // description.
                    getUpayCallback().onPayFailed(errCode, errDesc);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            getUpayCallback().onPayFailed(TStatus.Error, e.getLocalizedMessage());
        }
    }

    /**
     * Event parameters come from the current user, and gameRoleInfo is not read here. A submitType
     * matching none of the four constants sends no event.
     */
    @Override
    public void submitData(final int submitType, String gameRoleInfo) {
        super.submitData(submitType, gameRoleInfo);

        final IMidSdk.EventParams eventParams = new IMidSdk.EventParams();
        TUser user = getCurrentUser();
        eventParams.userId = user.getChannelUserId();
        eventParams.roleId = String.valueOf(user.getRoleId());
        eventParams.roleName = user.getRoleName();
        eventParams.roleLevel = user.getRoleLevel();
        eventParams.roleVipLevel = user.getVipLevel();
        eventParams.serverId = user.getServerId();
        eventParams.serverName = user.getServerName();

        // submitType 0/1 上报事件 0，2 上报事件 2，3 上报事件 3
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (submitType == TStatus.SubmitDataType_EnterServer) {
                    midSdk.event(IMidSdk.EventType.EVENT_CREATE_ROLE, eventParams);
                } else if (submitType == TStatus.SubmitDataType_CreateCharacter) {
                    midSdk.event(IMidSdk.EventType.EVENT_CREATE_ROLE, eventParams);
                } else if (submitType == TStatus.SubmitDataType_CharacterLevelUp) {
                    midSdk.event(IMidSdk.EventType.EVENT_LEVEL_CHANGED, eventParams);
                } else if (submitType == TStatus.SubmitDataType_RenameCharacter) {
                    midSdk.event(IMidSdk.EventType.EVENT_NAME_CHANGED, eventParams);
                }
            }
        });
    }

    @Override
    public void switchAccount() {
        super.switchAccount();
    }

    /**
     * Only starts the channel's exit flow; the outcome arrives as code 12 or 13, and onGameExit is
     * never called from this class.
     */
    @Override
    public void exit(TInf.ISDKExitCallback exitCallback) {
        super.exit(exitCallback);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                midSdk.exit();
            }
        });
    }

    /**
     * Reports that this channel has no switch-account interface; switchAccount only defers to the
     * base class.
     */
    @Override
    public boolean supportSwitchAccountInf() {
        return false;
    }

    @Override
    public String getPluginVersion() {
        return "2";
    }

    @Override
    public String getSDKVersion() {
        return "20181009";
    }

    /**
     * MidSdk is created here, after the base class has handled the activity, so any MidSdk call
     * made before onCreate would find midSdk null.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        initSdk();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The null check covers lifecycle events that arrive before onCreate has created the
        // MidSdk.
        if (midSdk != null) {
            midSdk.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (midSdk != null) {
            midSdk.onResume();
            Log.d("langtest", "TpluginChannel.onResume:");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (midSdk != null) {
            midSdk.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (midSdk != null) {
            midSdk.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (midSdk != null) {
            midSdk.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (midSdk != null) {
            midSdk.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (midSdk != null) {
            midSdk.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (midSdk != null) {
            midSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Focus changes are not forwarded to MidSdk, unlike the other activity events.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
    }

    @Override
    public void onApplicationAttachBaseContext(Application application, Context base) {
        super.onApplicationAttachBaseContext(application, base);
    }
}
