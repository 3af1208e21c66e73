/*
 * Registers a global-layout listener on the activity's content frame that sets its first child's
 * height to the window's visible height, so the content shrinks when the keyboard covers part of
 * the screen. assistActivity must run after setContentView, and the instance lives on through the
 * listener it registers.
 */
package com.zenleria.spartans;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A full-screen activity does not shrink for the soft keyboard even with adjustResize (Android
 * issue 5497). This keeps the content's child as tall as the visible part of the window.
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View child;
    /**
     * Starts at 0, so the first layout pass always sets the height.
     */
    private int lastVisibleHeight;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // getChildAt(0) is null before any content view is set, which is why the call has to come
        // after setContentView.
        child = content.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        // Example: in a 1920 px full-screen window with an 800 px keyboard, the frame runs from
        // top 0 to bottom 1120, so the child gets 1120.
        int visibleHeight = visible.bottom - visible.top;
        // requestLayout triggers another global layout, so acting only on a changed height is what
        // keeps this from repeating endlessly.
        if (visibleHeight != lastVisibleHeight) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.height = visibleHeight;
            child.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
