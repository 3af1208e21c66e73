/*
 * Stores the Activity last passed to setActivity in a static field, replacing any earlier one.
 */
package com.zenleria.spartans;

import android.app.Activity;

public class DTWebView {
    private static Activity activity;

    public static void setActivity(Activity activity) {
        DTWebView.activity = activity;
    }
}
