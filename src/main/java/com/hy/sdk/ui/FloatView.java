/*
 * Shows a draggable floating icon over the host Activity through WindowManager, and opens a menu
 * dialog when the icon is tapped. One FloatView object acts as the controller: addFloatView
 * creates a second FloatView, stores it in the static instance and adds it as a window, and
 * hideFloat, showFloat, setExtras and removeFloatView all act on that static instance. Dragging
 * moves the window by raw-coordinate deltas and docks it as a narrow image near the left border. A
 * tap shows FloatMenuDialog with a JsInterface and starts a 5 s timer that docks the icon on the
 * left. Icon file names and the web container are static, so all FloatView objects share them.
 */
package com.hy.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.hy.mid.MidCache;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.mid.bolts.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
public class FloatView extends View {

	// The single icon window currently added. It is null before addFloatView and after
	// removeFloatView, and showFloat uses this to decide whether to create one.
	private static FloatView instance = null;

	private Context context;

	private WindowManager windowManager;

	private WindowManager.LayoutParams layoutParams;

	private final int iconWidth = 48;
	private final int iconHeight = 48;
	// Raw screen position at ACTION_DOWN, compared with the ACTION_UP position to tell a tap from
	// a drag.
	private int downX;
	private int downY;
	// Raw position of the last DOWN or MOVE event, or the clamped edge value, used as the base of
	// the next move delta.
	private int lastX;
	private int lastY;
	// Largest x the window takes while dragging, and the raw-x threshold for the right-side
	// branch; the constructor replaces it with half the screen width minus 24dp.
	private int halfScreenX = 360;

	// Shared web container. While it is non-null, showFloat leaves the icon hidden; hideWebView
	// clears it.
	private static LinearLayout container = null;

	private final String rightIconName = "hy_float_right.png";
	// Static, and rewritten by UnreadReceiver to swap in the unread images, so every later
	// background change picks up the current variant.
	private static String normalIconName = "hy_float.png";
	private static String leftIconName = "hy_float_left.png";

	private UnreadReceiver unreadReceiver;

	private WebView webView;

	// Supplied through setExtras; the JS bridge reads its QQGroup and QQNum keys.
	private Map<String, String> extraParams;

	private MidListener listener;

	// The context must be an Activity, since it is cast to read the display metrics. Example: on a
	// 1080px-wide screen where 24dp converts to 72px, halfScreenX is 540 - 72 = 468.
	public FloatView(Context pContext) {
		super(pContext);
		this.context = pContext;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.halfScreenX = dm.widthPixels / 2 - MidUtils.dip2px(pContext, 24);

		setBackground(Drawable.createFromStream(openAsset(normalIconName), null));
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	// On a missing asset, shows a toast naming the file and returns null instead of throwing.
	public InputStream openAsset(String pName){
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(pName);
		} catch (IOException e) {
			MidUtils.showToast(context, "丢失: "+pName);
			e.printStackTrace();
		}
		return is;
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		switch (pEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.lastX = (int) pEvent.getRawX();
			this.lastY = (int) pEvent.getRawY();
			this.downX = (int) pEvent.getRawX();
			this.downY = (int) pEvent.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) pEvent.getRawX();
			int upY = (int) pEvent.getRawY();
			// Movement under 5px in screen coordinates between down and up counts as a tap and opens
			// the menu; anything larger was a drag.
			if ((Math.abs(this.downX - upX) < 5) && (Math.abs(this.downY - upY) < 5)) {
				onIconClicked(instance);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Read from the view on each move, so the changes below start from the window's
			// current position.
			this.layoutParams = ((WindowManager.LayoutParams) getLayoutParams());
			int nowX = (int) pEvent.getRawX();
			int nowY = (int) pEvent.getRawY();
			// Deltas are taken from the previous MOVE position, because lastX/lastY are
			// reset on every move.
			int movedX = nowX - this.lastX;
			int movedY = nowY - this.lastY;
			this.layoutParams.x += movedX;
			this.layoutParams.y += movedY;
			// Within 50 raw px of the left edge the icon docks at x 0 with a 20dp-wide left-half
			// image; lastX is set to 0 so the next delta is measured from the edge.
			if (nowX < 50) {// 屏幕最左边
				setBackground(Drawable.createFromStream(openAsset(leftIconName), null));
				this.layoutParams.width = MidUtils.dip2px(context, 20);
				this.layoutParams.x = 0;
				this.lastX = 0;
				TranslateAnimation translateAnimationX = new TranslateAnimation(0, 0, 0, 0);
				translateAnimationX.setDuration(300);
				translateAnimationX.setFillAfter(true);
				instance.setAnimation(translateAnimationX);
				translateAnimationX.startNow();
			} else if (nowX > this.halfScreenX) {// 屏幕最右边
				setBackground(Drawable.createFromStream(openAsset(normalIconName), null));
				this.layoutParams.width = MidUtils.dip2px(context, 48);
				this.layoutParams.x = this.halfScreenX;
				this.lastX = this.halfScreenX;
			} else {// 屏幕中间
				setBackground(Drawable.createFromStream(openAsset(normalIconName), null));
				this.layoutParams.width = MidUtils.dip2px(context, 48);
				this.lastX = nowX;
			}

			// Applies the new position and width to the window; changing the params alone does not
			// move it.
			this.windowManager.updateViewLayout(this, this.layoutParams);

			// Vertical movement is never clamped, so lastY is simply the previous raw y.
			this.lastY = nowY;

			break;
		}
		return super.onTouchEvent(pEvent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Drops the cached history URL once the icon window is gone.
		MidCache.remove("historyUrl");
	}

	// Binds the JS bridge to the given icon, so its callbacks use that icon's extras and listener,
	// and closes the login dialog. After 5000 ms the HideTimer docks the icon on the left; the
	// 1000 ms tick does nothing.
	private void onIconClicked(FloatView pIcon) {
		FloatMenuDialog.getInstance(context).show(pIcon.new JsInterface(context));
		LoginDialog.getInstance().dismiss();
		new HideTimer(5000, 1000).start();
	}

	// Setting container to null after hiding makes repeated calls no-ops and lets showFloat show
	// the icon again.
	public void hideWebView() {
		if (FloatView.container != null) {
			if (this.webView != null) {
				FloatView.container.removeView(this.webView);
			}
			FloatView.container.setVisibility(View.GONE);

			FloatView.container = null;
		}
	}

	public class JsInterface {

		public JsInterface(Context pContext) {
		}

		@JavascriptInterface
		public void call(final String param) {
			// JavaScript bridge calls arrive on a WebView background thread, so the work is posted
			// to the UI thread, where views, dialogs and activities may be touched.
			Task.call(new Callable<Void>() {

				@Override
				public Void call() throws Exception {

					MidLog.dumpR("param: " + param);

					// A command string that matches no branch does nothing.
					if (param.equals("close")) {
						hideWebView();
						showFloat();
					} else if (param.equals("changepass")) {

						LoginDialog.getInstance().showTouristPage();

					} else if (param.equals("changeaccount")) {

						// Hides both the icon and the web view before handing the account switch
						// back to the listener given to setExtras.
						hideFloat();
						hideWebView();

						listener.onCallback(new MidResult(6));

					} else if (param.equals("qqcopy")) {
						// 复制到粘贴板
						String qqGroup = extraParams.get("QQGroup");
						copyToClipboard(qqGroup);
					} else if (param.equals("qqcontact")) {
						// Opens a QQ chat with the configured number only when the QQ package is
						// installed; otherwise it shows a toast.
						if (MidUtils.hasPackageName(context, "com.tencent.mobileqq")) {
							String qqNum = extraParams.get("QQNum");
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1"));
							context.startActivity(intent);
						} else {
							MidUtils.showToast(context, "请检查本机是否已安装QQ!");
						}
					}

					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);

		}
	}

	// Null or empty text is copied as an empty string. The success toast appears only when both
	// the clipboard service and the clip exist.
	public void copyToClipboard(String pText) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Label", TextUtils.isEmpty(pText) ? "" : pText);
		if ((clipboard != null) && (clip != null)) {
			clipboard.setPrimaryClip(clip);
			MidUtils.showToast(context, "复制成功");
		}
	}

	// Stores on the static instance, not on this object, and does nothing before an instance
	// exists, so it must follow showFloat or addFloatView.
	public void setExtras(Map<String, String> pParams, MidListener pListener) {
		if (instance == null) {
			return;
		}
		instance.extraParams = pParams;
		instance.listener = pListener;
	}

	public void hideFloat() {
		if (instance != null) {
			// INVISIBLE keeps the window and its position; only removeFloatView takes it off the
			// screen.
			instance.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示悬浮
	 */
	public void showFloat() {
		// Creates the window on first use. After that it only unhides the icon, and not while a
		// web container is open.
		if (instance == null) {
			addFloatView();
		} else {
			if (FloatView.container == null) {
				instance.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 添加悬浮
	 */
	public void addFloatView() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		params.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		params.format = PixelFormat.RGBA_8888;
		// The window is not focusable and not touch-modal, so key input and touches outside the
		// icon still reach the Activity beneath.
		params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// With left/top gravity, x and y are offsets from the top-left corner. The icon starts
		// 48dp in from each side and is 48dp square.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = MidUtils.dip2px(context, 48);
		params.y = MidUtils.dip2px(context, 48);
		params.width = MidUtils.dip2px(context, 48);
		params.height = MidUtils.dip2px(context, 48);
		instance = new FloatView(context);

		this.windowManager.addView(instance, params);
		
		IntentFilter filter = new IntentFilter("com.hy.qy.unread"); // 创建IntentFilter对象
		// The receiver is kept in this object's field, so removeFloatView must be called on the
		// same object that called addFloatView to unregister it.
		unreadReceiver = instance.new UnreadReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(unreadReceiver, filter);
	}
	
	public void removeFloatView() {
		if (instance != null) {
			// Dismisses any open menu first, since its bridge is bound to the icon being removed.
			if (FloatMenuDialog.getCurrent() != null) {
				FloatMenuDialog.getCurrent().dismiss();
			}
			LocalBroadcastManager.getInstance(context).unregisterReceiver(unreadReceiver);
			this.windowManager.removeView(instance);
			instance = null;
		}
	}
	
	/* 创建BroadcastReceiver */
	private class UnreadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as 0, which selects the normal images.
			int unread = intent.getIntExtra("unread",0);
			if (unread > 0) {
				normalIconName = "hy_float_unread.png";
				leftIconName = "hy_float_left_unread.png";
			} else {
				normalIconName = "hy_float.png";
				leftIconName = "hy_float_left.png";
			}
			// Repaints with the docked image when the window sits less than 50px from the left,
			// like the drag code's 50px test.
			if (((WindowManager.LayoutParams) getLayoutParams()).x < 50) {
				setBackground(Drawable.createFromStream(openAsset(leftIconName), null));
			} else {
				setBackground(Drawable.createFromStream(openAsset(normalIconName), null));
			}
		}

	}

	/* 倒计时结束后把悬浮图标收到屏幕左边 */
	class HideTimer extends CountDownTimer {

		public HideTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		/**
		 * Docks the icon at x 0, 20dp wide, with the left image. Any exception, such as from a
		 * view that is no longer attached, is printed and swallowed.
		 */
		@Override
		public void onFinish() {
			try {
				WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
				layoutParams.width = MidUtils.dip2px(context, 20);
				layoutParams.x = 0;
				setBackground(Drawable.createFromStream(openAsset(leftIconName), null));
				windowManager.updateViewLayout(FloatView.instance, layoutParams);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
