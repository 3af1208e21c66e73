// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask): no payment is made. payV2
// answers "user cancelled" (6001) unless a test called answerPaidOnce() for the next call (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayTask {
    private static final AtomicBoolean paidOnce = new AtomicBoolean(false);

    /** Test hook: the next payV2 call answers paid. */
    public static void answerPaidOnce() {
        paidOnce.set(true);
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paidOnce.getAndSet(false)) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
        }
        result.put("result", "");
        return result;
    }
}
