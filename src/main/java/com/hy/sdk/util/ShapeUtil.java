/*
 * Builds one filled rectangle with equal corner radii given in pixels; each call returns a new
 * drawable.
 */
package com.hy.sdk.util;

import android.graphics.drawable.GradientDrawable;

/**
 * 支付界面用的纯色圆角矩形。
 */
public class ShapeUtil {

    public static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
