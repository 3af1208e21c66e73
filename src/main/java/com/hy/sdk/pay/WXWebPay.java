package com.hy.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.mid.MidUtils;
import com.hy.sdk.HYHttp;
import com.hy.sdk.util.DrawableUtil;

/**
 * 微信 H5 支付：在对话框里打开下单返回的支付页，weixin:// 链接交给系统（微信）处理。
 * 对话框关闭后向服务端查询订单结果，结果由 HYHttp.wxOrderCheck 通知。
 */
public class WXWebPay {

    private Context context;

    public WXWebPay(Context context) {
        this.context = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void pay(final String orderId, String mwebUrl) {
        // The translucent full-screen theme lets the dimmed container cover the game while the
        // panel floats in the centre.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        RelativeLayout container = new RelativeLayout(context);
        // ARGB black with alpha 0x80 (128 of 255), which is about half opacity.
        container.setBackgroundColor(0x80000000);
        container.setGravity(Gravity.CENTER);
        dialog.setContentView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackground(DrawableUtil.createRoundRect(Color.WHITE, 10.0f));
        // A fixed 350 x 300 dp panel, converted to pixels for the current screen density.
        container.addView(content, new RelativeLayout.LayoutParams(dp(350), dp(300)));

        WebView webView = new WebView(context);
        // JavaScript and DOM storage are turned on for the pay page; without them, scripted pages
        // or pages using local storage would not run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        MidUtils.showToast(context, "请先安装微信");
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page, including redirects. loadingEnd does nothing
                // when no loading dialog is open, but MidSdk.init must have run, since getInstance
                // is null before it.
                MidUtils.getInstance().loadingEnd();
            }
        });
        // Height 0 with weight 1 lets the web view take all the space left after the button.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        webParams.weight = 1;
        content.addView(webView, webParams);

        TextView doneButton = new TextView(context);
        doneButton.setText("支付完成");
        doneButton.setTextColor(Color.WHITE);
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xFFF2931C, 10.0f), DrawableUtil.createRoundRect(0xFFE37F1E, 10.0f)));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses the dialog; the order check runs in the dismiss
                // listener set below.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40));
        buttonParams.setMargins(dp(25), dp(10), dp(25), dp(10));
        content.addView(doneButton, buttonParams);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs on every dismissal, including the back key, so the order is checked even if
                // the player never presses the button.
                HYHttp.getInstance().wxOrderCheck(orderId);
            }
        });
        dialog.show();
        // loadUrl is called after show, so the page loads into a window that is already visible.
        webView.loadUrl(mwebUrl);
    }

    /**
     * Converts dp to pixels with this context's density, as the layout sizes above require.
     */
    private int dp(float value) {
        return ContextUtil.dip2px(context, value);
    }
}
