/*
 * This is a separate activity because the UnionPay control reports back through onActivityResult.
 * The static payListener must be set before the activity starts, and it receives 9 on success or
 * 10 otherwise.
 */
package com.hy.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.unionpay.UPPayAssistEx;

/**
 * 银联支付中转页：用 Intent 中的 TN 启动银联控件，把支付结果交给 payListener 后关闭。
 */
public class UnionPayActivity extends Activity {

    /**
     * Static, so it outlives this activity; whoever starts the activity must set it first.
     */
    public static MidListener payListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("TN");
        // "00" 为银联正式环境
        UPPayAssistEx.startPay(this, null, null, tn, "00");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent, or any pay_result other than "success" (compared ignoring case),
        // is treated as failure.
        String payResult = data == null ? null : data.getStringExtra("pay_result");
        MidLog.dumpD("unionpay end: " + payResult);
        payListener.onCallback(new MidResult("success".equalsIgnoreCase(payResult) ? 9 : 10));
        finish();
    }
}
