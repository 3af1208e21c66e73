/*
 * Builds, entirely in code, a full-screen translucent dialog with a title showing the current
 * account and five orange menu buttons. One instance is kept in a static field and reused.
 * show(JsInterface) stores the interface the buttons call, refreshes the title and then shows the
 * dialog, so calling the plain show() would leave jsInterface null or stale. Each button passes
 * its action string to JsInterface.call; close and changeaccount also dismiss the menu.
 */
package com.hy.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.sdk.HYUser;
import com.hy.sdk.util.DrawableUtil;

/**
 * 点击悬浮图标打开的菜单。各项交给屏幕上那个悬浮图标的 JsInterface 执行。
 */
public class FloatMenuDialog extends Dialog {

    /**
     * Created by the first getInstance call and kept afterwards, so the contexts given to later
     * calls are ignored and the dialog stays bound to the first one.
     */
    private static FloatMenuDialog current = null;

    private Context context;
    private FloatView.JsInterface jsInterface;
    private TextView titleView;

    private FloatMenuDialog(Context context) {
        // The theme has no title bar and a transparent window, so the container's 0x80000000 fill,
        // half-transparent black, dims the screen behind the menu.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;

        RelativeLayout container = new RelativeLayout(context);
        container.setBackgroundColor(0x80000000);
        container.setGravity(Gravity.CENTER);
        // -1 is MATCH_PARENT, so the dimming layer covers the whole window.
        setContentView(container, new RelativeLayout.LayoutParams(-1, -1));

        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setBackground(DrawableUtil.createRoundRect(Color.WHITE, 15));
        menuLayout.setPadding(0, 0, 0, dp(10));
        // 260 dp wide; -2 (WRAP_CONTENT) lets the height grow with the items.
        container.addView(menuLayout, new RelativeLayout.LayoutParams(dp(260), -2));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setGravity(Gravity.CENTER);
        // Radii are in pixels: 15 on both axes for the top-left and top-right corners and 0 for
        // the bottom two, so the title matches the menu's rounded top.
        titleView.setBackground(DrawableUtil.createCornerRect(0xffdedede, new float[]{15, 15, 15, 15, 0, 0, 0, 0}));
        menuLayout.addView(titleView, new LinearLayout.LayoutParams(-1, dp(45)));

        addItem(menuLayout, "修改密码", "changepass");
        addItem(menuLayout, "切换账号", "changeaccount");
        addItem(menuLayout, "复制QQ群", "qqcopy");
        addItem(menuLayout, "联系客服", "qqcontact");
        addItem(menuLayout, "关闭", "close");
    }

    public static FloatMenuDialog getInstance(Context context) {
        if (current == null) {
            current = new FloatMenuDialog(context);
        }
        return current;
    }

    /**
     * Null until getInstance has been called once.
     */
    public static FloatMenuDialog getCurrent() {
        return current;
    }

    public void show(FloatView.JsInterface jsInterface) {
        this.jsInterface = jsInterface;
        refresh();
        show();
    }

    /**
     * 标题显示当前（最近登录的）账号。
     */
    public void refresh() {
        // Read on every show, so the title follows account switches; it relies on getFirstUserItem
        // returning an item.
        titleView.setText("账号：" + HYUser.getInstance().getFirstUserItem().name);
    }

    private void addItem(LinearLayout menuLayout, String label, final String action) {
        TextView item = new TextView(context);
        item.setText(label);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        item.setGravity(Gravity.CENTER);
        // Pressed drawable comes first, as createSelector expects.
        item.setBackground(DrawableUtil.createSelector(DrawableUtil.createRoundRect(0xFFF2931C, 10), DrawableUtil.createRoundRect(0xFFE37F1E, 10)));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls whatever interface the last show(JsInterface) stored.
                jsInterface.call(action);
                // 切换账号后菜单对应的账号已退出，与关闭一样收起菜单
                if ("close".equals(action) || "changeaccount".equals(action)) {
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(38));
        params.setMargins(dp(25), dp(10), dp(25), 0);
        menuLayout.addView(item, params);
    }

    /**
     * Converts dp to pixels using the context from the first construction.
     */
    private int dp(float value) {
        return ContextUtil.dip2px(context, value);
    }
}
