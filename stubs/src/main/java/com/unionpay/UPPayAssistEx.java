// Stand-in for the UnionPay SDK's entry (com.unionpay.UPPayAssistEx): starts the stand-in pay
// activity for a result, as the SDK starts its own.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", orderInfo), 10);
        return 0;
    }
}
