/*
 * Robolectric tests that play a player on the HY login dialog. openDialog launches the host,
 * initialises TPluginChannel with a Host.Game and asks for a login. The helpers then find inputs
 * by hint text, click views by text or by image index on the current page, and wait with
 * Host.waitFor for toasts, game events or dialog state. Each test gets server handles from
 * StandInServer.start() to read the SMS codes it issued. Flags set on the server are reset in
 * finally blocks so later steps and tests see the defaults, and freshPhone keeps accounts from
 * colliding between runs.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.hy.mid.MidCache;
import com.hy.sdk.HYUser;
import com.hy.sdk.ui.LoginDialog;
import com.hy.sdk.ui.WebPageDialog;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/** The HY account pages, driven by clicks on the login dialog against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * Unseeded, so phone numbers and names differ from run to run.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void phoneRegistrationBySmsCode() {
        Host.Game game = openDialog();
        StandInServer server = StandInServer.start();
        // Image 2 on the first page opens phone registration.
        Host.clickImage(page(), 2);

        // Five digits fail the page's phone check before any request: the toast appears at once,
        // and the server records no code.
        type("请输入手机号", "12345");
        Host.click(page(), "发送验证码");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("12345"));

        String phone = freshPhone();
        type("请输入手机号", phone);
        Host.click(page(), "发送验证码");
        // Sending is asynchronous, so poll until the server has issued a code for this phone.
        Host.waitFor(() -> server.lastSmsCode(phone) != null);
        String code = server.lastSmsCode(phone);
        // A code with a leading zero is numeric: the page sends it, and the server (whose codes
        // start at 100000) answers that it is wrong.
        type("请输入验证码", "012345");
        type("请输入4-16位密码", "pass1234");
        Host.click(page(), "立即注册");
        Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must not report a login to the game.
        assertFalse(game.saw("login"));

        // The phone and password fields keep their values, so only the code is typed again.
        type("请输入验证码", code);
        Host.click(page(), "立即注册");
        Host.waitFor(() -> game.saw("login"));
        // Success closes the dialog and stores the phone and password as the first saved account.
        assertFalse(LoginDialog.getInstance().isShowing());
        // A new HYUser on the application context is checked rather than the singleton.
        HYUser.UserItem saved = new HYUser(RuntimeEnvironment.getApplication()).getFirstUserItem();
        assertEquals(phone, saved.name);
        assertEquals("pass1234", saved.password);
    }

    @Test
    public void backArrowWithNoPageBeforeClosesTheDialog() {
        openDialog();
        // The float menu's change-password entry opens the page with no page before it.
        LoginDialog.getInstance().showTouristPage();
        // On this page image 0 is the back arrow; with no page before it, the dialog closes
        // instead of navigating.
        Host.clickImage(page(), 0);
        assertFalse(LoginDialog.getInstance().isShowing());
    }

    @Test
    public void userNameRegistration() {
        Host.Game game = openDialog();
        Host.clickImage(page(), 2);
        // The registration page switches to its user-name form.
        Host.click(page(), "切换至用户名注册");
        // "u" followed by an 11-digit number makes a 12-character name.
        String name = "u" + freshPhone();
        type("请输入账号", name);
        type("请输入4-16位密码", "pass1234");
        // The confirmation differs from the password.
        type("请再次输入4-16位密码", "pass4321");
        Host.click(page(), "立即注册");
        // The mismatch is caught on the page and its toast is immediate, so no wait is needed.
        assertEquals("两次密码输入不相同！", ShadowToast.getTextOfLatestToast());

        // The server never saw the first try: the same name registers.
        type("请再次输入4-16位密码", "pass1234");
        Host.click(page(), "立即注册");
        Host.waitFor(() -> game.saw("login"));
        // The new account becomes the first saved account.
        assertEquals(name, HYUser.getInstance().getFirstUserItem().name);
    }

    @Test
    public void retrievePasswordBySmsCode() {
        Host.Game game = openDialog();
        // registerByPhone returns after the game has seen a login, with the send-code countdown
        // already run out so the next send works.
        String phone = registerByPhone(game, "pass1234");
        // A second server handle, used to read the code sent for the reset.
        StandInServer server = StandInServer.start();
        toAccountLogin(game);
        // On the account login page, this opens the retrieve-password page, which takes a phone or
        // user name.
        Host.click(page(), "修改密码");
        type("请输入手机号/用户名", phone);
        Host.click(page(), "发送验证码");
        Host.waitFor(() -> server.lastSmsCode(phone) != null);
        type("请输入验证码", server.lastSmsCode(phone));
        type("请输入4-16位密码", "newpass99");
        Host.click(page(), "提交");
        Host.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        // Image 1 goes back to account login; logging in with the new password shows the change
        // reached the server.
        Host.clickImage(page(), 1);
        type("请输入账号", phone);
        type("请输入密码", "newpass99");
        // The button text includes its padding spaces exactly as the page shows it.
        Host.click(page(), "登        录");
        Host.waitFor(() -> game.saw("login"));
    }

    @Test
    public void bindPhoneAfterLoginWithoutPhone() {
        Host.Game game = openDialog();
        StandInServer server = StandInServer.start();
        Host.clickImage(page(), 2);
        // A user-name account has no phone bound.
        Host.click(page(), "切换至用户名注册");
        String name = "u" + freshPhone();
        type("请输入账号", name);
        type("请输入4-16位密码", "pass1234");
        type("请再次输入4-16位密码", "pass1234");
        Host.click(page(), "立即注册");
        Host.waitFor(() -> game.saw("login"));

        toAccountLogin(game);
        type("请输入账号", name);
        type("请输入密码", "pass1234");
        Host.click(page(), "登        录");
        // The game already has the login while the dialog stays open with the bind-phone prompt.
        Host.waitFor(() -> game.saw("login") && Host.find(page(), "绑定手机号，保障账号安全") != null);
        String phone = freshPhone();
        type("请输入手机号", phone);
        Host.click(page(), "发送验证码");
        Host.waitFor(() -> server.lastSmsCode(phone) != null);
        type("请输入验证码", server.lastSmsCode(phone));
        // clickButton rather than Host.click, because the page title shows the same text.
        clickButton("绑定手机号");
        Host.waitFor(() -> !LoginDialog.getInstance().isShowing());

        // The server holds the phone: it now logs in to the account.
        toAccountLogin(game);
        type("请输入账号", phone);
        type("请输入密码", "pass1234");
        Host.click(page(), "登        录");
        // Logging in with the phone number shows the binding took effect.
        Host.waitFor(() -> game.saw("login") && !LoginDialog.getInstance().isShowing());
    }

    @Test
    public void realNameWhenTheServerDemandsIt() {
        Host.Game game = openDialog();
        StandInServer server = StandInServer.start();
        // The server demands real-name verification only for this registration; finally resets it
        // even if registering fails, so later tests aren't affected.
        server.idAuth = "1";
        String phone;
        try {
            phone = registerByPhone(game, "pass1234");
        } finally {
            server.idAuth = "0";
        }
        // After registering, the dialog shows the real-name page.
        type("请输入真实姓名", "张三");
        // These 17 digits call for check character X (weighted sum 167, 167 % 11 = 2), so ending
        // in 1 is rejected and the toast appears without waiting.
        type("请输入身份证号码", "110105194912310021");
        Host.click(page(), "认     证");
        assertEquals("身份证信息有误，请重新输入", ShadowToast.getTextOfLatestToast());

        type("请输入身份证号码", "11010519491231002X");
        Host.click(page(), "认     证");
        Host.waitFor(() -> !LoginDialog.getInstance().isShowing());
        // The cached flag is still 0 after verifying; the assertion after the next login shows it
        // is set from the login's answer.
        assertEquals(0, MidCache.getInt("hasIdAuth"));

        toAccountLogin(game);
        type("请输入账号", phone);
        type("请输入密码", "pass1234");
        Host.click(page(), "登        录");
        Host.waitFor(() -> game.saw("login"));
        assertEquals(1, MidCache.getInt("hasIdAuth"));
    }

    @Test
    public void noticePageAfterLogin() {
        Host.Game game = openDialog();
        StandInServer server = StandInServer.start();
        // A URL unique to this run, so the loaded URL identifies this test's notice.
        String url = "http://hysdk.game-platform.example:9603/notice/" + freshPhone();
        // The first login gets a different URL with the notice off; no notice dialog should open
        // for it.
        server.noticeUrl = url + "/hidden";
        // Image 0 on the first page starts visitor login, and the next button confirms it.
        Host.clickImage(page(), 0);
        Host.click(page(), "继续游客登录");
        Host.waitFor(() -> game.saw("login"));

        server.noticeUrl = url;
        // Turns the notice on for the second login only; finally turns it off again.
        server.showNotice = 1;
        try {
            // Clearing events makes game.saw report only the second login.
            game.events.clear();
            TPluginChannel.getInstance().login(game);
            Host.waitFor(() -> LoginDialog.getInstance().isShowing());
            Host.clickImage(page(), 0);
            Host.click(page(), "继续游客登录");
            Host.waitFor(() -> game.saw("login") && ShadowDialog.getLatestDialog() instanceof WebPageDialog);
        } finally {
            server.showNotice = 0;
        }
        WebView web = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The notice dialog loaded the second URL, not the one given while the notice was off.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        int notices = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            notices += dialog instanceof WebPageDialog ? 1 : 0;
        }
        // Across both logins exactly one WebPageDialog was shown, the second login's.
        assertEquals("no notice with show_notice 0", 1, notices);
    }

    /** Launches the app, inits the plug-in and asks for a login: the login dialog shows. */
    private static Host.Game openDialog() {
        Host.launch();
        Host.Game game = new Host.Game();
        TPluginChannel.getInstance().init(game, game);
        // The login request is what shows the dialog; init alone does not.
        TPluginChannel.getInstance().login(game);
        Host.waitFor(() -> LoginDialog.getInstance().isShowing());
        return game;
    }

    /** Registers a fresh phone with its SMS code from the visitor page; waits for the game's login. */
    private static String registerByPhone(Host.Game game, String password) {
        // Its own server handle, used only to read this phone's code.
        StandInServer server = StandInServer.start();
        String phone = freshPhone();
        Host.clickImage(page(), 2);
        type("请输入手机号", phone);
        Host.click(page(), "发送验证码");
        Host.waitFor(() -> server.lastSmsCode(phone) != null);
        type("请输入验证码", server.lastSmsCode(phone));
        type("请输入4-16位密码", password);
        Host.click(page(), "立即注册");
        Host.waitFor(() -> game.saw("login"));
        // The send-code button's countdown runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        return phone;
    }

    /** The game asks for a login again; the player leaves the saved account's auto-login for the account login page. */
    private static void toAccountLogin(Host.Game game) {
        game.events.clear();
        TPluginChannel.getInstance().login(game);
        // With a saved account the dialog first shows a page offering 更换账号; waiting for that text
        // avoids clicking before the page is built.
        Host.waitFor(() -> LoginDialog.getInstance().isShowing() && Host.find(page(), "更换账号") != null);
        Host.click(page(), "更换账号");
        // Image 1 on the following page opens the account login form.
        Host.clickImage(page(), 1);
    }

    private static View page() {
        // All finders search from the dialog's decor view, so they see whichever page is currently
        // shown.
        return LoginDialog.getInstance().getWindow().getDecorView();
    }

    private static void type(String hint, String text) {
        EditText input = Host.find(page(), hint);
        // Failing here names the missing hint instead of throwing a NullPointerException at
        // setText.
        if (input == null) {
            throw new AssertionError("no input hints " + hint);
        }
        input.setText(text);
    }

    /** Clicks the view showing text that listens for clicks (a page's title may show the same text). */
    private static void clickButton(String text) {
        View button = findClickable(page(), text);
        if (button == null) {
            throw new AssertionError("no button shows " + text);
        }
        button.performClick();
        // Runs queued main-thread work so the click's effects are in place before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findClickable(View root, String text) {
        // Depth-first search returning the first TextView that has a click listener and exactly
        // this text; buttons qualify because they are TextViews.
        if (root instanceof TextView && root.hasOnClickListeners() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The loop condition tests for ViewGroup on every pass, so leaf views fall through to
        // null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findClickable(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView findWebView(View root) {
        // Depth-first search returning the first WebView found, or null.
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String freshPhone() {
        // "139" followed by eight zero-padded digits from 0 to 99999999 gives 11 digits; for
        // example, 7 becomes 13900000007.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }
}
