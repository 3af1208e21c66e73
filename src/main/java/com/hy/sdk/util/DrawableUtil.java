/*
 * Static factories for code-built backgrounds; every call returns a new drawable.
 */
package com.hy.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.hy.mid.ContextUtil;

/**
 * 代码生成的背景图形：圆角矩形、描边矩形、按压态选择器。
 */
public class DrawableUtil {

    /**
     * The radius is passed on unchanged, so it is in pixels: FloatMenuDialog's 15 stays 15 px at
     * any density, unlike createStrokeRect's radius.
     */
    public static GradientDrawable createRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * 第一个参数是按下时的图形，第二个是平常的图形。
     */
    public static StateListDrawable createSelector(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches. The empty state set matches
        // everything, so the pressed entry has to be added before it.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * strokeWidth 为像素，radius 为 dp。
     */
    public static GradientDrawable createStrokeRect(Context context, int fillColor, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        // Only the radius is converted from dp; the stroke width goes to setStroke as given.
        drawable.setCornerRadius(ContextUtil.dip2px(context, radius));
        return drawable;
    }

    /**
     * radii 为 8 个值：左上、右上、右下、左下，每角 x、y 各一个。
     */
    public static GradientDrawable createCornerRect(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // For example, {15,15,15,15,0,0,0,0} rounds only the two top corners.
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
