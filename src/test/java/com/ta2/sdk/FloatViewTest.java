/*
 * Drives the float icon that a guest login puts among the activity's windows, using raw touch
 * events, local broadcasts and the plug-in's logout and exit calls, and checks its window
 * position, width, visibility and background bitmap. Each test logs in through Host, then finds
 * the icon by scanning the shadow window manager's views, so a test that expects one icon fails if
 * a second one is present. Touches go straight to onTouchEvent and the main looper is idled after
 * each, so window positions can be asserted right after every step. Images are compared pixel by
 * pixel with the app's assets.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.hy.mid.ContextUtil;
import com.hy.sdk.ui.FloatMenuDialog;
import com.hy.sdk.ui.FloatView;
import com.hy.sdk.ui.LoginDialog;
import com.zenleria.spartans.AppActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    /**
     * Logout has to reach the game's callback before visibility is checked; the same icon object
     * is expected to turn INVISIBLE rather than leave the window list.
     */
    @Test
    public void iconIsAddedOnceAfterLoginAndLogoutHidesIt() {
        Host.Game game = new Host.Game();
        AppActivity activity = Host.loginAsGuest(game);
        FloatView icon = icon(activity);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(looksLike(icon, "hy_float.png"));

        TPluginChannel.getInstance().logout(game);
        Host.waitFor(() -> game.saw("logout"));
        assertEquals(View.INVISIBLE, icon.getVisibility());
    }

    @Test
    public void noIconWhenHyFloatIsZero() {
        Context app = RuntimeEnvironment.getApplication();
        // The meta-data is changed before loginAsGuest launches the activity, so HY_FLOAT is
        // already "0" when the app starts, and the window list is then expected to hold no
        // FloatView.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("HY_FLOAT", "0");
        AppActivity activity = Host.loginAsGuest(new Host.Game());
        assertTrue(icons(activity).isEmpty());
    }

    @Test
    public void dragDocksTheIconAndATapOpensTheMenuThenDocksItLeft() {
        AppActivity activity = Host.loginAsGuest(new Host.Game());
        FloatView icon = icon(activity);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) icon.getLayoutParams();
        int x = window.x, y = window.y;

        // Grab the icon 10 px inside its corner, then move 40 right and 20 down: the window should
        // move by the same amounts, e.g. from x 100 to 140, so the grab offset is kept.
        touch(icon, MotionEvent.ACTION_DOWN, x + 10, y + 10);
        touch(icon, MotionEvent.ACTION_MOVE, x + 50, y + 30);
        assertEquals(x + 40, window.x);
        assertEquals(y + 20, window.y);
        // Moving to raw x 20 would put the window at x 10 with the same offset; instead the icon
        // is expected to dock at 0, shrink to 20 dp wide and show the left-edge image.
        touch(icon, MotionEvent.ACTION_MOVE, 20, y + 30);
        assertEquals(0, window.x);
        assertEquals(dp(activity, 20), window.width);
        assertTrue(looksLike(icon, "hy_float_left.png"));
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Near the right edge the expected x is half the screen minus 24 dp with a 48 dp width,
        // which centres the full icon on the screen's midline; e.g. a 1080 px screen gives 540 px
        // minus 24 dp.
        touch(icon, MotionEvent.ACTION_MOVE, screenWidth - 10, y + 30);
        assertEquals(screenWidth / 2 - dp(activity, 24), window.x);
        assertEquals(dp(activity, 48), window.width);
        assertTrue(looksLike(icon, "hy_float.png"));

        // A down and an up only 2 px and 1 px apart count as a tap, and a tap opens the menu.
        touch(icon, MotionEvent.ACTION_DOWN, window.x + 10, window.y + 10);
        touch(icon, MotionEvent.ACTION_UP, window.x + 12, window.y + 11);
        FloatMenuDialog menu = FloatMenuDialog.getCurrent();
        assertTrue(menu.isShowing());
        for (String item : new String[] {"修改密码", "切换账号", "复制QQ群", "联系客服", "关闭"}) {
            assertNotNull(Host.find(menu.getWindow().getDecorView(), item));
        }
        // After five seconds of looper time with the menu open, the icon is expected to dock back
        // to the left edge in its narrow form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, window.x);
        assertEquals(dp(activity, 20), window.width);
        assertTrue(looksLike(icon, "hy_float_left.png"));
    }

    @Test
    public void dragAcrossTheMiddleOpensNoMenu() {
        AppActivity activity = Host.loginAsGuest(new Host.Game());
        FloatView icon = icon(activity);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) icon.getLayoutParams();
        int x = window.x, y = window.y;

        touch(icon, MotionEvent.ACTION_DOWN, x + 10, y + 10);
        // A 60 by 200 px drag is far more than a tap, so the release must not open a menu even
        // though it ends over the icon.
        touch(icon, MotionEvent.ACTION_MOVE, x + 70, y + 210);
        touch(icon, MotionEvent.ACTION_UP, x + 70, y + 210);
        assertEquals(x + 60, window.x);
        assertNull(FloatMenuDialog.getCurrent());
    }

    @Test
    public void unreadBroadcastSwapsTheImages() {
        AppActivity activity = Host.loginAsGuest(new Host.Game());
        FloatView icon = icon(activity);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) icon.getLayoutParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Drag to the right edge first, so the icon is in its full, undocked form before the
        // unread count arrives.
        touch(icon, MotionEvent.ACTION_DOWN, window.x + 10, window.y + 10);
        touch(icon, MotionEvent.ACTION_MOVE, screenWidth - 10, window.y + 10);

        // A non-zero count selects the unread variant of whichever image the docking state calls
        // for; a count of 0 switches back to the plain one.
        unread(activity, 3);
        assertTrue(looksLike(icon, "hy_float_unread.png"));
        touch(icon, MotionEvent.ACTION_MOVE, 20, window.y + 10);
        assertTrue(looksLike(icon, "hy_float_left_unread.png"));
        unread(activity, 0);
        assertTrue(looksLike(icon, "hy_float_left.png"));
    }

    @Test
    public void exitConfirmationRemovesTheIcon() {
        Host.Game game = new Host.Game();
        AppActivity activity = Host.loginAsGuest(game);
        icon(activity);

        // exit opens a confirmation dialog; its positive button must both call
        // onChannelConfirmExit and take the icon out of the window manager, not only hide it.
        TPluginChannel.getInstance().exit(game);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> game.saw("exit"));
        assertTrue(icons(activity).isEmpty());
    }

    @Test
    public void menuActions() {
        StandInServer server = StandInServer.start();
        // The server object returns these values in the notice answer that the wait below looks
        // for.
        server.qqGroup = "81234567";
        server.qqNum = "2801234567";
        Host.Game game = new Host.Game();
        AppActivity activity = Host.loginAsGuest(game);
        // The notice, which brings the QQ group and number, answers alongside the login (the logo's
        // answer is logged under the same words, without the group).
        Host.waitFor(() -> ShadowLog.getLogsForTag("MidSdk").stream().anyMatch(log -> log.msg.startsWith("getNotice: {") && log.msg.contains("qqgroup")));
        FloatView icon = icon(activity);
        View menu = tap(icon);

        // The group number must land on the clipboard as the first item of the primary clip.
        Host.click(menu, "复制QQ群");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("81234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without the QQ package installed only a toast appears; once the shadow package manager
        // has it, the same item starts a VIEW intent whose uin is the server's qqNum.
        Host.click(menu, "联系客服");
        assertEquals("请检查本机是否已安装QQ!", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        Host.click(menu, "联系客服");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=2801234567&version=1", chat.getDataString());

        // Changing the password reuses the login dialog singleton, opened on a page showing that
        // same title.
        Host.click(menu, "修改密码");
        assertTrue(LoginDialog.getInstance().isShowing());
        assertNotNull(Host.find(LoginDialog.getInstance().getWindow().getDecorView(), "修改密码"));

        // Switching account logs out: the icon hides, the game sees logout, and the menu closes.
        Host.click(menu, "切换账号");
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertTrue(game.saw("logout"));
        assertFalse(FloatMenuDialog.getCurrent().isShowing());

        // Closing only dismisses the menu; the very same icon object stays the single visible one.
        Host.click(tap(icon), "关闭");
        assertSame(icon, icon(activity));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertFalse(FloatMenuDialog.getCurrent().isShowing());
    }

    /**
     * Every FloatView the activity's shadow window manager holds, in the order the manager lists
     * them; an empty list if there is none.
     */
    private static List<FloatView> icons(Activity activity) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<FloatView> icons = new ArrayList<FloatView>();
        for (View view : windows.getViews()) {
            if (view instanceof FloatView) {
                icons.add((FloatView) view);
            }
        }
        return icons;
    }

    /** The one float icon among the activity's windows. */
    private static FloatView icon(Activity activity) {
        List<FloatView> icons = icons(activity);
        // More or fewer than one fails the test here rather than later on the wrong view.
        assertEquals(1, icons.size());
        return icons.get(0);
    }

    /** Touches the icon at a screen point; the event's own x and y are relative to the icon's window. */
    private static void touch(View view, int action, int rawX, int rawY) {
        long now = SystemClock.uptimeMillis();
        // obtain takes the raw screen point; setLocation then shifts it by the window's origin,
        // e.g. raw 110 with window.x 100 gives a local x of 10.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) view.getLayoutParams();
        event.setLocation(rawX - window.x, rawY - window.y);
        view.onTouchEvent(event);
        // Idling runs any docking or other work the touch posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the icon and returns the menu it opens. */
    private static View tap(FloatView icon) {
        // The raw points are fixed; only the 1 px gap between down and up matters, since touch
        // converts both into the icon's own frame.
        touch(icon, MotionEvent.ACTION_DOWN, 60, 60);
        touch(icon, MotionEvent.ACTION_UP, 61, 61);
        assertTrue(FloatMenuDialog.getCurrent().isShowing());
        return FloatMenuDialog.getCurrent().getWindow().getDecorView();
    }

    private static void unread(Context context, int count) {
        // The intent goes through LocalBroadcastManager, so only in-process receivers get it;
        // idling delivers it before returning.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.hy.qy.unread").putExtra("unread", count));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean looksLike(View icon, String asset) {
        try {
            // Bitmap.sameAs compares size, config and pixels, so a scaled or recoloured background
            // fails; the cast requires the background to be a BitmapDrawable.
            return ((BitmapDrawable) icon.getBackground()).getBitmap()
                    .sameAs(BitmapFactory.decodeStream(icon.getContext().getAssets().open(asset)));
        } catch (IOException e) {
            // A missing or unreadable asset becomes a test failure instead of a checked exception
            // every caller would have to declare.
            throw new AssertionError(e);
        }
    }

    private static int dp(Context context, int dp) {
        // Expected sizes go through the same dp helper the app offers, so the rounding matches.
        return ContextUtil.dip2px(context, dp);
    }
}
