/*
 * Base for the pages of the login dialog, each a FrameLayout. Subclasses build their views in
 * initView and update them in refresh.
 */
package com.hy.sdk.ui;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * 登录框中的一页。构造时保存来源页和参数，再由子类 initView() 搭建界面；
 * 页面被缓存后再次显示时，setParams() 会调用 refresh()。
 */
public abstract class PageView extends FrameLayout {

    protected int preView;
    protected Map<String, Object> arg;

    public PageView(Context context) {
        this(context, -1, null);
    }

    public PageView(Context context, int preView, Map<String, Object> args) {
        super(context);
        this.preView = preView;
        this.arg = args;
        // Runs before the subclass's field initializers and constructor body, so initView can use
        // preView and arg but not fields the subclass sets itself.
        initView();
    }

    public void setPreView(int preView) {
        this.preView = preView;
    }

    public void setParams(Map<String, Object> args) {
        this.arg = args;
        refresh();
    }

    protected abstract void initView();

    public abstract void refresh();
}
