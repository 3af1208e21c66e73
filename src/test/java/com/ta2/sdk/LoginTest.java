package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hy.mid.MidConfig;
import com.hy.mid.MidSdk;
import com.hy.mid.MidUtils;
import com.hy.sdk.HYUser;
import com.hy.sdk.ui.LoginDialog;
import com.loopj.android.http.RequestParams;
import com.zenleria.spartans.AppActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.StandInServer;

/** The login jobs: plug-in init, the HY login dialog's pages, the servers, logout and exit. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Static, so it keeps counting across the per-test instances JUnit creates.
     */
    private static int names;

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty event list.
     */
    private final Host.Game game = new Host.Game();
    /**
     * Null until the test or openLoginDialog launches the app.
     */
    private AppActivity activity;

    @Test
    public void guestLoginGivesTheGameTheTa2User() {
        View page = openLoginDialog();
        assertEquals(Arrays.asList("init"), game.events);

        Host.clickImage(page, 0);
        Host.click(page, "继续游客登录");
        // Waiting for any second event also catches a loginFailed, so the list assertion below
        // reports it instead of timing out.
        Host.waitFor(() -> game.events.size() > 1);

        assertEquals(Arrays.asList("init", "login"), game.events);
        assertFalse(LoginDialog.getInstance().isShowing());
        assertFalse(game.userId.isEmpty());
        assertFalse(game.token.isEmpty());
        // The game must receive the plug-in's own token, not the SDK's access token.
        assertNotEquals(MidUtils.getAccessToken(), game.token);
    }

    @Test
    public void accountLoginChecksTheInputsAndSavesTheAccount() throws Exception {
        String name = newName();
        registerOnServer(name, "pass1234");
        View page = openLoginDialog();
        Host.clickImage(page, 1);
        EditText account = Host.find(page, "请输入账号");
        EditText password = Host.find(page, "请输入密码");
        // Each empty field is rejected with a toast, the account first and then the password.
        Host.click(page, "登        录");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        account.setText(name);
        Host.click(page, "登        录");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        password.setText("wrong");
        Host.click(page, "登        录");
        Host.waitFor(() -> game.events.size() > 1);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The rejected login saved nothing: the first saved record still has an empty name.
        assertEquals("", HYUser.getInstance().getFirstUserItem().name);

        password.setText("pass1234");
        Host.click(page, "登        录");
        Host.waitFor(() -> game.saw("login"));
        // Every request gets an answer that reaches the game: the empty tries sent none.
        assertEquals(Arrays.asList("init", "loginFailed 1", "login"), game.events);
        assertEquals(name, HYUser.getInstance().getFirstUserItem().name);
        assertEquals("pass1234", HYUser.getInstance().getFirstUserItem().password);
        // An account with no phone is offered the binding before the dialog closes.
        Host.click(page, "下次再说");
        assertFalse(LoginDialog.getInstance().isShowing());
    }

    @Test
    public void savedAccountLogsInAfterTheCountdown() {
        View page = openLoginDialog();
        String name = newName();
        // Image 2 opens registration, and the username form is chosen before it is filled in.
        Host.clickImage(page, 2);
        Host.click(page, "切换至用户名注册");
        ((EditText) Host.find(page, "请输入账号")).setText(name);
        ((EditText) Host.find(page, "请输入4-16位密码")).setText("pass1234");
        ((EditText) Host.find(page, "请再次输入4-16位密码")).setText("pass1234");
        Host.click(page, "立即注册");
        Host.waitFor(() -> game.saw("login"));
        Host.click(page, "下次再说");
        // Clearing the list lets the next wait see only the second login.
        game.events.clear();

        TPluginChannel.getInstance().login(game);
        Host.waitFor(() -> LoginDialog.getInstance().isShowing());
        assertNotNull(Host.find(page, name));
        // Two seconds into the three-second countdown the label reads 1s; one more second fires
        // the auto-login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(Host.find(page, "1s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.waitFor(() -> game.saw("login"));
        assertFalse(LoginDialog.getInstance().isShowing());
    }

    @Test
    public void loginPageShownAgainCountsDownAgain() throws Exception {
        String name = newName();
        registerOnServer(name, "pass1234");
        activity = Host.launch();
        // A saved password the server no longer takes: the auto-login fails, the dialog stays.
        HYUser.getInstance().addUserItem(new HYUser.UserItem(name, "oldpass1"));
        openLoginDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitFor(() -> game.saw("loginFailed 1"));

        HYUser.getInstance().addUserItem(new HYUser.UserItem(name, "pass1234"));
        // Showing the login page again must restart the countdown, this time with a saved item
        // that holds the right password.
        LoginDialog.getInstance().showLoginPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.waitFor(() -> game.saw("login"));
    }

    @Test
    public void savedAccountsAreChosenAndDeletedOnTheLoginPage() {
        activity = Host.launch();
        // The accounts earlier logins saved.
        HYUser.getInstance().addUserItem(new HYUser.UserItem("first", "pass1111"));
        HYUser.getInstance().addUserItem(new HYUser.UserItem("second", "pass2222"));
        View page = openLoginDialog();
        // "更换账号" stops the auto-login countdown and goes to the visitor page.
        TextView countdown = Host.find(page, "3s");
        Host.click(page, "更换账号");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("3s", countdown.getText().toString());
        Host.clickImage(page, 1);
        EditText account = Host.find(page, "请输入账号");
        EditText password = Host.find(page, "请输入密码");
        // The account page is prefilled with the account added last.
        assertEquals("second", account.getText().toString());

        Host.clickImage(page, 2);
        // Image 2 on the account page opens the saved-accounts popup; choosing an entry fills both
        // fields.
        Host.click(history(), "first");
        assertEquals("first", account.getText().toString());
        assertEquals("pass1111", password.getText().toString());

        Host.clickImage(page, 2);
        // Each popup row holds the name and, as its second child, the delete control; deleting the
        // account on show empties the account field.
        View entry = (View) Host.find(history(), "first").getParent();
        ((ViewGroup) entry).getChildAt(1).performClick();
        assertEquals("", account.getText().toString());
        // Re-reading from storage shows the deletion was saved, not only dropped from memory.
        HYUser.init(activity);
        assertEquals(1, HYUser.getInstance().getAllUserItem().size());
        assertEquals("second", HYUser.getInstance().getFirstUserItem().name);
    }

    /** The request's body takes each pair of its query; an empty value stays empty. */
    @Test
    public void paramStringKeepsAnEmptyValue() {
        RequestParams params = new RequestParams();
        TPluginSupport.parseParamString(params, "channel_user=");
        assertEquals("channel_user=", params.toString());
    }

    @Test
    public void logoutAndExitAnswerTheGame() {
        activity = Host.launch();
        TPluginChannel.getInstance().init(game, game);
        TPluginChannel.getInstance().logout(game);
        Host.waitFor(() -> game.saw("logout"));

        TPluginChannel.getInstance().exit(game);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button reports stay; a second exit call opens a new dialog, and its
        // positive button reports exit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> game.saw("stay"));
        TPluginChannel.getInstance().exit(game);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> game.saw("exit"));
        assertEquals(Arrays.asList("init", "logout", "stay", "exit"), game.events);
    }

    @Test
    public void platformIdIsConfiguredOrTheDefault() {
        activity = Host.launch();
        // Without meta-data the platform id falls back to its built-in default; meta-data set
        // afterwards is picked up by the next init.
        assertEquals("MoQiHuYu", MidSdk.init(activity, res -> { }).getPlatformId());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("HY_PLATFORMID", "mir2_platform");
        assertEquals("mir2_platform", MidSdk.init(activity, res -> { }).getPlatformId());
    }

    /** Launches the app, plays the game's init and login, and returns the login dialog's views. */
    private View openLoginDialog() {
        // Reuses an activity the test already launched, so any accounts it seeded are kept.
        if (activity == null) {
            activity = Host.launch();
        }
        TPluginChannel.getInstance().init(game, game);
        TPluginChannel.getInstance().login(game);
        Host.waitFor(() -> LoginDialog.getInstance().isShowing());
        return LoginDialog.getInstance().getWindow().getDecorView();
    }

    private static View history() {
        // The saved-accounts list shows in a popup window, not in the dialog, so it is reached
        // through the shadow application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String newName() {
        // String concatenation, not addition: nanoTime ending in 004321 with names at 0 gives
        // player43210, and the counter keeps two calls in the same microsecond apart.
        return "player" + System.nanoTime() % 1000000 + (names++);
    }

    /**
     * Registers an account on the HY server the way the app's registration page posts it; the page
     * itself would also save the account, which the account login has to do.
     */
    private static void registerOnServer(String name, String password) throws Exception {
        // Called first so the server is running for the connection below.
        StandInServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL(MidConfig.URL_SDK_REGISTER).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        // The password goes as its MD5 digest from MidUtils, in a form-encoded body.
        out.write(("username=" + name + "&password=" + MidUtils.md5(password)).getBytes("UTF-8"));
        out.close();
        // The \A delimiter reads the whole body as one token; success means the JSON answer
        // carries "Code":0.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"Code\":0"));
    }
}
