/*
 * Shows a web page in a full-screen translucent dialog: a half-transparent black backdrop centres
 * a 350x430dp white rounded panel, with a WebView on top and a close button below. The URL starts
 * loading in the constructor, and dismiss destroys the WebView, so each instance is shown once and
 * another page needs a new dialog. Links ending in .apk go to the system; other non-empty links
 * load in the same WebView.
 */
package com.hy.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.sdk.util.DrawableUtil;

public class WebPageDialog extends Dialog {
	
	private Context context;
	
	private WebView webView;
	
	/**
	 * Panel size in dp, converted to pixels with ContextUtil.dip2px when the panel is laid out.
	 */
	private final int width = 350;
	private final int height = 430;
	
	private String url = null;
	private LinearLayout contentLayout;
	
	public WebPageDialog(Context pContext, String pUrl) {
		super(pContext,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		context = pContext;
		url = pUrl;
		
		RelativeLayout container = new RelativeLayout(pContext);
		// An alpha of 0x80 gives roughly 50% black over the screen behind the dialog.
		container.setBackgroundColor(0x80000000);
		container.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(-1,-1);
		setContentView(container, containerParams);
		
		contentLayout = new LinearLayout(pContext); 
        contentLayout.setGravity(Gravity.TOP);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ContextUtil.dip2px(context, width), ContextUtil.dip2px(context, height)));
        contentLayout.setBackground(DrawableUtil.createRoundRect(Color.WHITE,5.0f));
        
        initWebView();
        initCloseButton();
        
        container.addView(contentLayout);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Each notice opens a new dialog, so the page is stopped and the WebView freed for good.
		webView.stopLoading();
		webView.destroy();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView(){
		// The web area is 390dp in portrait and 330dp in landscape, leaving 40dp or 100dp of the
		// 430dp panel for the footer.
		int webHeight = 390;
		 Configuration configuration = context.getResources().getConfiguration(); //获取设置的配置信息 
		 int orientation = configuration.orientation; //获取屏幕方向 
		 if (orientation == Configuration.ORIENTATION_LANDSCAPE) { 
		       webHeight = 330;
		 }
		    
		LinearLayout middle = new LinearLayout(context);
        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,ContextUtil.dip2px(context, webHeight));
        middle.setBackgroundColor(Color.LTGRAY);
        webView = new WebView(context);
        
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient ());
        webView.setFocusableInTouchMode(true);// 触摸获取焦点
        webView.getSettings().setSupportZoom(true);// 允许缩放
        webView.getSettings().setDomStorageEnabled(true);// DOM
        webView.getSettings().setJavaScriptEnabled(true); // 支持JS
        webView.getSettings().setDisplayZoomControls(false);// 不显示缩放控制按钮
        webView.getSettings().setLoadsImagesAutomatically(true); // 加载网页图片

        webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from navigating on its own. An empty URL is
				// therefore cancelled, and other URLs are loaded explicitly below.
				boolean result = true;
				if (!TextUtils.isEmpty(url)) {
					/* apk 下载链接交给系统处理，其他链接在本 WebView 中打开 */
					if (url.endsWith(".apk")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
						result = super.shouldOverrideUrlLoading(view, url);
					}else{
						view.loadUrl(url);
					}
				}
				return result;
			}
		});


        webView.requestFocus();
        
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(-1, -1);
    
        middle.addView(webView, childParams);
        
        contentLayout.addView(middle, middleParams);
	}
	
	private void initCloseButton(){

        TextView closeButton = new TextView(context);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        closeButton.setGravity(Gravity.CENTER);
        // The background is a selector built by DrawableUtil from two orange round rectangles with
        // radius 10.
        closeButton.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xFFF2931C,10.0f), DrawableUtil.createRoundRect(0xFFE37F1E,10.0f)));
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Clears the WebView's child views before dismiss, which then stops and destroys
            	// the WebView.
            	webView.removeAllViews();
                dismiss();
            }
        });
        
        LinearLayout footer = new LinearLayout(context);
        // The footer fills the panel height left below the web area and centres the 60x25dp button
        // in it.
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-1,
                -1);
        footer.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ContextUtil.dip2px(context, 60),ContextUtil.dip2px(context, 25));

        footer.addView(closeButton, buttonParams);
        
        contentLayout.addView(footer, footerParams);
	}
}
