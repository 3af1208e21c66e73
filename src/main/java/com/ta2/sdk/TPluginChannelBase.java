/*
 * Base channel plugin that keeps the game's callbacks, fills the shared user and order records
 * from JSON the game passes in, and asks the SDK server to log in and to create orders. onCreate
 * must run first: it records the activity and parses the configuration, and both server requests
 * read the game, channel and CPS ids from that configuration and the bundle id and signature from
 * that activity. pay must come before requestOrder, which reads the product and CP order from the
 * order pay creates, and submitData supplies the role and server fields. Both requests build one
 * signed parameter string, send it as URL query and POST body, and report through the callback
 * passed in.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class TPluginChannelBase extends TPluginCore implements TInf.IPluginChannel, TInf.IActivity, TInf.IApplication {
    
    /**
     * Created eagerly; because this class extends TPluginCore, it holds its own activity,
     * configuration, user and order, apart from the object TPluginCore.getInstance returns.
     */
    private static TPluginChannelBase pluginChannelBase = new TPluginChannelBase();
    
    public static TPluginChannelBase getInstance() {
        return pluginChannelBase;
    }
    
    /**
     * 注销方法回调
     **/
    private TInf.ISDKLogoutCallback logoutCallback;
    
    public final TInf.ISDKLogoutCallback getLogoutCallback() {
        return this.logoutCallback;
    }
    
    public final void setLogoutCallback(final TInf.ISDKLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }
    
    /**
     * 登录方法回调
     **/
    private TInf.ISDKLoginCallback loginCallback;
    
    /**
     * Holds the callback last passed to login; requestLogin reports through its own argument
     * instead of this field.
     */
    public final TInf.ISDKLoginCallback getLoginCallback() {
        return this.loginCallback;
    }
    
    public final void setLoginCallback(final TInf.ISDKLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
    
    /**
     * 登录返回事件监听
     **/
    private TInf.ISDKUserListener userListener;
    
    public final TInf.ISDKUserListener getUserListener() {
        return this.userListener;
    }
    
    public final void setUserListener(final TInf.ISDKUserListener userListener) {
        this.userListener = userListener;
    }
    
    /**
     * 初始化方法回调
     **/
    private TInf.ISDKInitCallback initCallback;
    
    public final TInf.ISDKInitCallback getInitCallback() {
        return this.initCallback;
    }
    
    public final void setInitCallback(final TInf.ISDKInitCallback initCallback) {
        this.initCallback = initCallback;
    }
    
    /**
     * 支付方法回调
     **/
    private TInf.ISDKUPayCallback upayCallback;
    
    public final TInf.ISDKUPayCallback getUpayCallback() {
        return this.upayCallback;
    }
    
    public final void setUpayCallback(final TInf.ISDKUPayCallback upayCallback) {
        this.upayCallback = upayCallback;
    }
    
    /**
     * 退出方法回调
     **/
    private TInf.ISDKExitCallback exitCallback;
    
    public final TInf.ISDKExitCallback getExitCallback() {
        return this.exitCallback;
    }
    
    public final void setExitCallback(final TInf.ISDKExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }
    
    /**
     * Not final, so a channel can return its own value; the result is sent as plugin_version in
     * both server requests.
     */
    @Override
    public String getPluginVersion() {
        return "core";
    }
    
    @Override
    public String getSDKVersion() {
        return "core";
    }
    
    /**
     * IActivity接口实现
     **/
    
    @Override
    public void onCreate(final Activity activity, final Bundle savedInstanceState) {
        // The activity stored here is later passed to the bundle id, bundle signature and
        // request-signing helpers, so this must run before requestLogin or requestOrder.
        this.setActivity(activity);
        // This configuration supplies game_id, channel_id and cps_id to both requests.
        this.getConf().parseConf(activity);
    }
    
    /**
     * In the base class this and the following lifecycle hooks do nothing unless overridden.
     */
    @Override
    public void onStart() {
    }
    
    @Override
    public void onRestart() {
    }
    
    @Override
    public void onResume() {
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public void onStop() {
    }
    
    @Override
    public void onDestroy() {
    }
    
    @Override
    public void onNewIntent(final Intent intent) {
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
    }
    
    /**
     * IApplication接口实现
     **/
    
    @Override
    public void onApplicationCreate(final Application application) {
        
    }
    
    @Override
    public void onApplicationAttachBaseContext(final Application application, final Context base) {
        
    }
    
    /**
     * IPluginChannel接口实现
     **/
    @Override
    public void init(final TInf.ISDKInitCallback initCallback, final TInf.ISDKUserListener userListener) {
        // Only stores the callbacks; nothing in this class invokes them.
        this.setInitCallback(initCallback);
        this.setUserListener(userListener);
    }
    
    @Override
    public void login(final TInf.ISDKLoginCallback loginCallback) {
        this.setLoginCallback(loginCallback);
    }
    
    @Override
    public void logout(final TInf.ISDKLogoutCallback logoutCallback) {
        this.setLogoutCallback(logoutCallback);
    }
    
    @Override
    public void showToolbar() {
    }
    
    @Override
    public void hideToolbar() {
    }
    
    @Override
    public void pay(final String rechargeInfo, final TInf.ISDKUPayCallback upayCallback) {
        // Stored before parsing, so the callback is kept even when the JSON is malformed.
        this.setUpayCallback(upayCallback);
        
        // The previous order is replaced before parsing, so a failed parse leaves a fresh order
        // filled only up to the first missing or mistyped key; e.g. JSON with cp_order_id and
        // cp_ext_data but no product_id sets those two, then getString throws and product id and
        // count stay unset.
        final TOrder order = this.generateNewOrder();
        try {
            final JSONObject jsonObject = new JSONObject(rechargeInfo);
            order.setCpOrder(jsonObject.getString(TStatus.tagJson_CPOrderId));
            order.setCpExt(jsonObject.getString(TStatus.tagJson_CPExtData));
            order.setProductId(jsonObject.getString(TStatus.tagJson_ProductId));
            order.setProductCount(jsonObject.getInt(TStatus.tagJson_ProductNum));
        } catch (JSONException jsonException) {
            // The error is logged and swallowed; pay returns normally with whatever fields were
            // set.
            jsonException.printStackTrace();
        }
    }
    
    @Override
    public void submitData(final int submitDataType, final String gameRoleInfo) {
        try {
            JSONObject jsonObject = new JSONObject(gameRoleInfo);
            // Writes into the existing current user rather than a new one, so the ids and tokens
            // set by requestLogin survive.
            TUser user = this.getCurrentUser();
            // All ten keys are required and the getInt ones must be numeric; the first failure
            // stops parsing, and fields set before it keep their new values.
            user.setServerId(jsonObject.getInt(TStatus.tagJson_ServerId));
            user.setServerName(jsonObject.getString(TStatus.tagJson_ServerName));
            user.setRoleId(jsonObject.getInt(TStatus.tagJson_RoleId));
            user.setRoleName(jsonObject.getString(TStatus.tagJson_RoleName));
            user.setRoleLevel(jsonObject.getInt(TStatus.tagJson_RoleLevel));
            user.setVipLevel(jsonObject.getInt(TStatus.tagJson_VipLevel));
            user.setFreeToken(jsonObject.getInt(TStatus.tagJson_FreeToken));
            user.setGuildName(jsonObject.getString(TStatus.tagJson_PartyName));
            user.setRoleCTime(jsonObject.getInt(TStatus.tagJson_RoleCreateTime));
            user.setRoleUTime(jsonObject.getInt(TStatus.tagJson_RoleLevelUpTime));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }
    
    @Override
    public void switchAccount() {
    }
    
    @Override
    public void exit(final TInf.ISDKExitCallback exitCallback) {
        this.setExitCallback(exitCallback);
    }
    
    @Override
    public boolean supportSwitchAccountInf() {
        return false;
    }
    
    /**
     * 插件渠道登录请求协议
     **/
    public final void requestLogin(final String channelUserId, final String channelToken, final TInf.ISDKLoginCallback loginCallback) {
        // Encoding keeps '&' or '=' inside the token from splitting the parameter string, e.g.
        // "a&b=c" becomes "a%26b%3Dc"; on an encoding exception the raw token is used.
        String encodedChannelToken = channelToken;
        try {
            encodedChannelToken = URLEncoder.encode(channelToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://sdk.game-platform.example:9601/login";
        
        // Field order matters: requestSign hashes this exact string, so adding, removing or
        // reordering a field changes the sign value.
        String paramString = "game_id=" + this.getConf().getGameId();
        paramString += "&channel_id=" + this.getConf().getChannelId();
        paramString += "&channel_user=" + channelUserId;
        paramString += "&channel_token=" + encodedChannelToken;
        paramString += "&cps_id=" + this.getConf().getCpsId();
        paramString += "&plugin_core_version=" + this.getVersion();
        paramString += "&plugin_version=" + this.getPluginVersion();
        paramString += "&plugin_sdk_version=" + this.getSDKVersion();
        paramString += "&bundle_id=" + TPluginSupport.getBundleId(this.getActivity());
        paramString += "&bundle_sign=" + TPluginSupport.getBundleSign(this.getActivity());
        paramString += "&platform=" + TPluginSupport.getPlatform();
        // The sign covers everything before it and is appended last, so it is not part of its own
        // hash.
        paramString += "&sign=" + TPluginSupport.requestSign(this.getActivity(), paramString);
        
        RequestParams params = new RequestParams();
        // These pairs become the POST body, while the full string including sign also goes in the
        // URL query.
        TPluginSupport.parseParamString(params, paramString);
        
        TPluginSupport.httpPost(url + "?" + paramString, params, new TInf.IResponse() {
            @Override
            public void onFailure(int statusCode, String responseErrMsg) {
                // A transport failure becomes TStatus.Error with the client's error message.
                loginCallback.onLoginFailed(TStatus.Error, responseErrMsg);
            }
            
            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    // Code 0 means success; the user fields are copied into the shared current
                    // user before the callback fires, so getCurrentUser already holds them inside
                    // the callback.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        TUser user = TPluginChannelBase.this.getCurrentUser();
                        user.setUserId(data.getString("user_id"));
                        user.setToken(data.getString("token"));
                        user.setChannelUserId(data.getString("channel_userid"));
                        user.setChannelToken(data.getString("channel_token"));
                        loginCallback.onLoginSuccess(user.getUserId(), user.getToken(), user.getChannelUserId(), user.getChannelToken());
                    } else {
                        // On a non-zero code the message is read from data, whereas requestOrder
                        // reads msg.
                        String msg = jsonObject.getString("data");
                        loginCallback.onLoginFailed(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body or missing field becomes TStatus.Error; if some setters
                    // already ran, the user is partly updated.
                    loginCallback.onLoginFailed(TStatus.Error, e.getLocalizedMessage());
                }
            }
        });
    }
    
    /**
     * 插件渠道生成订单请求协议
     **/
    public final void requestOrder(String productId, String cpOrder, String cpExtInfo, final TInf.ISDKOrderCallback orderCallback) {
        String encodedCpExt = cpExtInfo;
        try {
            // cp_ext is UTF-8 bytes in Base64 with line breaks removed, then URL-encoded because
            // Base64 output can contain '+', '/' and '='; e.g. "hi" gives "aGk=" and then
            // "aGk%3D". If any step throws, the raw text is sent.
            encodedCpExt = URLEncoder.encode(Base64.encodeToString(cpExtInfo.getBytes("UTF-8"), Base64.DEFAULT).replace("\n", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        String url = "http://sdk.game-platform.example:9602/NewOrder/create";
        
        String paramString = "game_id=" + this.getConf().getGameId();
        paramString += "&channel_id=" + this.getConf().getChannelId();
        // These values come from shared state: the user id from a successful requestLogin, product
        // id and CP order from the order pay created (getCurrentOrder is null until then), role
        // and server from submitData.
        paramString += "&user_id=" + this.getCurrentUser().getUserId();
        paramString += "&product_id=" + this.getCurrentOrder().getProductId();
        // Free-text fields go through urlencode so their '&' or '=' cannot break parseParamString;
        // ids and numbers are appended as they are.
        paramString += "&cp_order=" + TPluginSupport.urlencode(this.getCurrentOrder().getCpOrder());
        paramString += "&cp_ext=" + encodedCpExt;
        paramString += "&cps_id=" + this.getConf().getCpsId();
        paramString += "&role_name=" + TPluginSupport.urlencode(this.getCurrentUser().getRoleName());
        paramString += "&server_id=" + this.getCurrentUser().getServerId();
        paramString += "&server_name=" + TPluginSupport.urlencode(this.getCurrentUser().getServerName());
        paramString += "&plugin_core_version=" + this.getVersion();
        paramString += "&plugin_version=" + this.getPluginVersion();
        paramString += "&plugin_sdk_version=" + this.getSDKVersion();
        paramString += "&bundle_id=" + TPluginSupport.getBundleId(this.getActivity());
        paramString += "&bundle_sign=" + TPluginSupport.getBundleSign(this.getActivity());
        paramString += "&platform=" + TPluginSupport.getPlatform();
        // Signed as in requestLogin, over every field above in this order.
        paramString += "&sign=" + TPluginSupport.requestSign(this.getActivity(), paramString);
        
        RequestParams params = new RequestParams();
        TPluginSupport.parseParamString(params, paramString);
        
        TPluginSupport.httpPost(url + "?" + paramString, params, new TInf.IResponse() {
            @Override
            public void onFailure(int statusCode, String responseErrMsg) {
                orderCallback.onFailed(TStatus.Error, responseErrMsg);
            }
            
            @Override
            public void onSuccess(int statusCode, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.getInt("code");
                    // On code 0 the server's order data, including the price in fen from money, is
                    // stored in the current order before the callback fires.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        TOrder order = TPluginChannelBase.this.getCurrentOrder();
                        order.setOrder(data.getString("order"));
                        order.setTimeStamp(data.getString("timestamp"));
                        order.setNotifyUrl(data.getString("notify"));
                        order.setMoneyInFen(data.getInt("money"));
                        order.setProductName(data.getString("name"));
                        order.setProductDesc(data.getString("desc"));
                        order.setChannelOrder(data.getString("channel_order"));
                        order.setChannelProductId(data.getString("ch_pid"));
                        String tsdkOrder = data.getString("order");
                        // The whole data object, as JSON text, is passed along with the new order
                        // id.
                        String orderInfo = jsonObject.getString("data");
                        orderCallback.onSuccess(tsdkOrder, orderInfo);
                    } else {
                        // Failure text comes from msg here.
                        String msg = jsonObject.getString("msg");
                        orderCallback.onFailed(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    orderCallback.onFailed(TStatus.Error, e.getLocalizedMessage());
                }
            }
        });
    }
}
