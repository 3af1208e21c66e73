// Stand-in for the UnionPay SDK's pay activity (com.unionpay.uppay.PayActivity): no payment is
// made. It finishes at once with pay_result "cancel" unless a test called answerPaidOnce() for the
// next start ("success").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

public class PayActivity extends Activity {
    private static final AtomicBoolean paidOnce = new AtomicBoolean(false);

    /** Test hook: the next start answers paid. */
    public static void answerPaidOnce() {
        paidOnce.set(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = paidOnce.getAndSet(false) ? "success" : "cancel";
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
