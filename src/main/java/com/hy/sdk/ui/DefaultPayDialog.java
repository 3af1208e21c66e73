package com.hy.sdk.ui;

import android.content.Context;

import com.hy.mid.IMidSdk;
import com.hy.mid.MidListener;

/**
 * 默认支付框：与 PaymentDialog 相同。
 */
public class DefaultPayDialog extends PaymentDialog {

    /**
     * Adds nothing to PaymentDialog; the context, pay parameters and listener go straight to its
     * constructor.
     */
    public DefaultPayDialog(Context context, IMidSdk.PayParams pay, MidListener listener) {
        super(context, pay, listener);
    }
}
