/*
 * A process-wide singleton. setListener must be called before startPay, because startPay uses the
 * stored context and listener, and onResp reports to the same listener. startPay reads the
 * server's order JSON, registers the app id and sends a pay request. The outcome arrives later in
 * onResp unless the request fails at once.
 */
package com.hy.sdk.pay;

import android.content.Context;

import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信 APP 支付：把服务端下发的参数交给微信，微信的支付回执转成 MidResult 9（成功）或 10（失败）。
 */
public class WXSdkPayCallback implements IWXAPIEventHandler {

    private static WXSdkPayCallback instance = null;

    private Context context;
    private MidListener listener;
    /**
     * Kept from the last startPay so the registered API object stays reachable.
     */
    private IWXAPI api;

    public static synchronized WXSdkPayCallback getInstance() {
        if (instance == null) {
            instance = new WXSdkPayCallback();
        }
        return instance;
    }

    public void setListener(Context context, MidListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startPay(String dataJson) {
        try {
            JSONObject data = new JSONObject(dataJson);
            // Field names are in lower case. A missing field throws JSONException, which is
            // answered with 10.
            String appId = data.getString("appid");
            api = WXAPIFactory.createWXAPI(context, appId);
            api.registerApp(appId);
            // Checked after registration. Without WeChat installed, the player sees a toast and
            // the listener gets a failure at once.
            if (!api.isWXAppInstalled()) {
                MidUtils.showToast(context, "请先安装微信");
                listener.onCallback(new MidResult(10));
                return;
            }

            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = data.getString("partnerid");
            req.prepayId = data.getString("prepayid");
            req.packageValue = data.getString("package");
            req.nonceStr = data.getString("noncestr");
            req.timeStamp = data.getString("timestamp");
            req.sign = data.getString("sign");
            // false means the request never reached WeChat, so failure is reported now. On true,
            // the answer comes only through onResp.
            if (!api.sendReq(req)) {
                listener.onCallback(new MidResult(10));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onCallback(new MidResult(10));
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MidLog.dumpD("wxpay resp: " + resp.errCode);
        // Responses of other types are ignored, so they cannot be mistaken for a payment result.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as paid; a user cancel and every error code both give 10.
            listener.onCallback(new MidResult(resp.errCode == BaseResp.ErrCode.ERR_OK ? 9 : 10));
        }
    }
}
