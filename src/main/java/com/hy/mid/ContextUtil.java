/*
 * Converts dp values to pixels using the density of the given context's display.
 */
package com.hy.mid;

import android.content.Context;

/**
 * Context相关工具
 */
public class ContextUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 1.5 gives 15.5, which becomes 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
