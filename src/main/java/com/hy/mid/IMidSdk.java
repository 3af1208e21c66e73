/*
 * Base class that channel SDKs extend: the public entry points log, then post the abstract do*
 * hooks to the UI thread through Task.call with the UI executor. Pay first requests an order from
 * the server through MidHttp, copies the returned order data onto a clone of the caller's
 * parameters, and routes it either to a Channel or to doPay before recording the charge start.
 * Event sends tracking data and submits the player's info before calling doEvent. Most lifecycle
 * hooks are empty; onPause and onResume forward to MidStatistics.
 */
package com.hy.mid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.hy.mid.bolts.Task;
import com.hy.mid.gson.Gson;
import com.hy.mid.http.RequestParams;
import com.hy.sdk.Channel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * SDK接口
 */
public abstract class IMidSdk {

    /**
     * Subclass hooks; login, logout, pay, exit and event run them on the UI thread executor, while
     * doGetPlatformId runs on the caller's thread.
     */
    protected abstract void doLogin();
    protected abstract void doLogout();
    protected abstract void doPay(final PayParams params);
    protected abstract void doExit();
    protected abstract void doEvent(int event, final EventParams params);
    protected abstract String doGetPlatformId();

    /**
     * onPause and onResume cast this to Activity, so it must be the host Activity for those calls
     * to work.
     */
    private Context context;

    public IMidSdk(final Context context) {
        this.context = context;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onPause() {
        MidStatistics.onPause((Activity) context);
    }

    public void onResume() {
        MidStatistics.onResume((Activity) context);
    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onDestroy() {

    }

    public void onRestart() {

    }

    public void onConfigurationChanged(Configuration config) {

    }

    public void onBackPressed() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onAttachedToWindow() {

    }

    public void finish() {

    }

    public void login() {
        MidLog.dumpR("IMidSdk login");
        // Task.call with UI_THREAD_EXECUTOR lets login be called from any thread while doLogin
        // runs on the UI thread.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                doLogin();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void logout() {
        MidLog.dumpR("IMidSdk logout");
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                doLogout();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Final, so every subclass payment goes through this server order request; subclasses only
     * supply doPay.
     */
    public final void pay(final PayParams payParams) {
        MidLog.dumpR("IMidSdk pay: " + payParams.toString());
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                MidHttp.getInstance().getMidOrder(payParams, true, new MidListener() {
                    @Override
                    public void onCallback(MidResult result) {
                        // The response is parsed before opt is checked; any opt other than 0 ends
                        // the payment with no doPay call and no charge record, as a failed pay (10).
                        MidOrder midOrder = new Gson().fromJson(result.data, MidOrder.class);
                        if (result.opt == 0) {
                            // The clone leaves the caller's PayParams untouched; the server's
                            // order id, user id and game info overwrite orderId, roleId and
                            // extraInfo on the copy.
                            PayParams orderParams = payParams.clone();
                            orderParams.orderId = midOrder.OrderId;
                            orderParams.roleId = midOrder.SdkUserId;
                            orderParams.extraInfo = midOrder.UserGameInfo;
                            // ChangeType 1 sends the payment to Channel.hyPay with the MidSdk
                            // listener and a roleId picked by debug mode; any other value goes to
                            // the subclass's doPay. The charge start is recorded after either
                            // route, using the server's order id.
                            if (midOrder.ChangeType == 1) {
                                orderParams.roleId = MidUtils.isDebugOut(context) ? "hsh0" : "hsgh";
                                new Channel(context, MidSdk.getListener()).hyPay(orderParams);
                            } else {
                                doPay(orderParams);
                            }
                            // 记录充值请求
                            MidStatistics.chargeBeg(context, orderParams.orderId, orderParams.productId,
                                    orderParams.price, orderParams.buyCount);
                        } else {
                            MidSdk.getListener().onCallback(new MidResult(10));
                        }
                    }
                });
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void exit() {
        MidLog.dumpR("IMidSdk exit");
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                doExit();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void event(final int type, final EventParams params) {
        // Stays null for EVENT_GUIDE_END and any unknown type, so the log then shows "null"; the
        // name is used only in that log line.
        String event = null;
        switch (type) {
            case EventType.EVENT_CREATE_ROLE:
                event = "CreateRole";
                break;
            case EventType.EVENT_ENTER_GAME:
                event = "EnterGame";
                break;
            case EventType.EVENT_LEVEL_CHANGED:
                event = "LevelChanged";
                break;
            case EventType.EVENT_NAME_CHANGED:
                event = "NameChanged";
                break;
            default:
                break;
        }
        // params must not be null, since toString is called on it here before anything else uses
        // it.
        MidLog.dumpR("IMidSdk event: " + event + ", " + params.toString());
        // 发送埋点数据
        MidStatistics.event(context, type, params);
        // Filled on the caller's thread before posting, so the map holds the values as they were
        // at this call; numbers are sent as decimal strings, e.g. serverId 12 becomes "12".
        final Map<String, String> userInfo = new HashMap<>();
        userInfo.put("UserId", params.userId);
        userInfo.put("AppId", MidUtils.getMidId());
        userInfo.put("PlayerId", params.roleId);
        userInfo.put("ServerId", String.valueOf(params.serverId));
        userInfo.put("ServerName", params.serverName);
        userInfo.put("Name", params.roleName);
        userInfo.put("Lv", String.valueOf(params.roleLevel));
        userInfo.put("Vip", String.valueOf(params.roleVipLevel));
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // The user info submission is started before doEvent, within the same UI-thread
                // task.
                MidHttp.getInstance().submitUserInfo(
                        MidConfig.URL_MID_USERINFO, new RequestParams(userInfo));
                doEvent(type, params);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Unlike the other entry points, calls doGetPlatformId directly on the calling thread and
     * returns its value.
     */
    public String getPlatformId() {
        MidLog.dumpR("IMidSdk getPlatformId");
        return doGetPlatformId();
    }

    /**
     * Game-side role data passed to event; toString serialises every field to JSON for the log.
     */
    public static class EventParams {
        public String currentTime;
        public String userId;
        public String roleId;
        public String roleName;
        public String roleCreateTime;
        public int serverId;
        public String serverName;
        public int roleLevel;
        public int roleVipLevel;
        public String extern;

        public String toString() {
            return new Gson().toJson(this);
        }
    }

    public static class PayParams {
        public String curTime;
        public String userId;
        public String productName;
        public String productId;
        public String orderId;
        public double price;
        public int buyCount;
        public String notifyUrl;
        public String serverName;
        public int serverId;
        public String description;

        public String roleName;
        public String roleId;
        public int roleLevel;
        public int roleVipLevel;
        public String extraInfo;

        /**
         * Field-by-field copy; every field is a String or a primitive, so the copy shares no
         * mutable state with the original.
         */
        public PayParams clone() {
            PayParams params = new PayParams();
            params.userId = userId;
            params.productName = productName;
            params.productId = productId;
            params.orderId = orderId;
            params.price = price;
            params.buyCount = buyCount;
            params.notifyUrl = notifyUrl;
            params.serverName = serverName;
            params.serverId = serverId;
            params.description = description;
            params.roleName = roleName;
            params.roleId = roleId;
            params.roleLevel = roleLevel;
            params.curTime = curTime;
            params.roleVipLevel = roleVipLevel;
            params.extraInfo = extraInfo;
            return params;
        }

        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Codes accepted by event; only the first four map to a log name, and EVENT_GUIDE_END logs as
     * null.
     */
    public static class EventType {
        public static final int EVENT_CREATE_ROLE  = 0;
        public static final int EVENT_ENTER_GAME   = 1;
        public static final int EVENT_LEVEL_CHANGED= 2;
        public static final int EVENT_NAME_CHANGED = 3;
        public static final int EVENT_GUIDE_END    = 4;
    }

    /**
     * Shape of the order JSON that pay parses with Gson; field names must match the server's keys
     * exactly.
     */
    public class MidOrder {
        public String OrderId;
        public String SdkUserId;
        public String UserGameInfo;
        public int ChangeType;
    }
}
