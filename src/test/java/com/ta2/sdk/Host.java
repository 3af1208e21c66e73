/*
 * Shared test helpers that launch the app under Robolectric, drive the login dialog by the texts
 * and images it shows, and record what the plug-in calls back. launch comes first in every flow,
 * because it clears static singletons and sets the package signature before the activity is built;
 * loginAsGuest builds on it. find, click and clickImage walk view trees depth-first and idle the
 * main looper after acting, while waitFor polls for results that arrive from background threads.
 * Game keeps callback names in arrival order, so tests can compare whole sequences.
 */
package com.ta2.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.sdk.ui.FloatMenuDialog;
import com.hy.sdk.ui.FloatView;
import com.hy.sdk.ui.LoginDialog;
import com.zenleria.spartans.AppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StandInServer;

/**
 * Plays the host around the app in tests and the start: the stand-in server, the launch, the main
 * looper, and the game's side of the plug-in's callbacks.
 */
public class Host {

    public static AppActivity launch() {
        StandInServer.start();
        // A launch is a fresh process: the float icon and its menu that an earlier test left behind
        // belong to windows the host has since cleared.
        ReflectionHelpers.setStaticField(FloatView.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatMenuDialog.class, "current", null);
        // The host's package manager gives the package no signature of its own; the plug-in signs
        // its requests with it.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d0101")};
        // setup runs the activity through its whole start-up lifecycle, so the plug-in already has
        // its activity before the caller's first call.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Launches the app and plays the game's init and a guest login; returns once onLoginSuccess arrives. */
    public static AppActivity loginAsGuest(Game game) {
        AppActivity activity = launch();
        // The same Game object serves as both the init callback and the user listener.
        TPluginChannel.getInstance().init(game, game);
        TPluginChannel.getInstance().login(game);
        waitFor(() -> LoginDialog.getInstance().isShowing());
        View page = LoginDialog.getInstance().getWindow().getDecorView();
        // Image 0 on the visitor page leads to the guest page, whose continue button is clicked
        // next.
        clickImage(page, 0);
        click(page, "继续游客登录");
        waitFor(() -> game.saw("login"));
        return activity;
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // A 15 s wall-clock limit, because background threads need real time and not just looper
        // idling.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle and before the deadline test, so a
            // condition that holds on the last pass still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Short sleeps leave the background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first view under root whose text, or hint for an input, is the given text; null if none. */
    public static <T extends View> T find(View root, String text) {
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            // EditText is also a TextView, but an empty input shows only its hint, so inputs are
            // matched by hint and other text views by their text.
            CharSequence shown = root instanceof EditText ? tv.getHint() : tv.getText();
            if (shown != null && text.equals(shown.toString())) {
                return (T) root;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Pre-order depth-first: a parent is tested before its children, and earlier
                // children win over later ones.
                T found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Some buttons are a text inside a clickable frame.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling lets the work the click posted run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the index-th clickable image under root (the visitor page's buttons are images). */
    public static void clickImage(View root, int index) {
        List<View> images = new ArrayList<View>();
        collectImages(root, images);
        // The index follows collectImages' pre-order layout order; an index past the end throws
        // IndexOutOfBoundsException.
        images.get(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectImages(View view, List<View> images) {
        // Only images with a click listener count, so decorative images don't shift the indexes.
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            images.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectImages(((ViewGroup) view).getChildAt(i), images);
            }
        }
    }

    /** The game's side of the plug-in: records every callback it receives. */
    public static class Game implements TInf.ISDKInitCallback, TInf.ISDKUserListener,
            TInf.ISDKUPayCallback, TInf.ISDKExitCallback {
        /**
         * Callback names in arrival order; failures carry their code, e.g. a rejected password
         * adds "loginFailed 1", and pay failures also carry the description.
         */
        public final List<String> events = new ArrayList<String>();
        public String userId;
        public String token;

        public boolean saw(String event) {
            return events.contains(event);
        }

        @Override
        public void onInitSuccess() {
            events.add("init");
        }

        @Override
        public void onInitFailed(int errCode, String errDesc) {
            events.add("initFailed " + errCode);
        }

        @Override
        public void onLoginSuccess(String tsdkUserId, String tsdkToken, String channelUserId, String channelToken) {
            // Keeps the tokens the game was handed, so tests can inspect them after login.
            userId = tsdkUserId;
            token = tsdkToken;
            events.add("login");
        }

        @Override
        public void onLoginFailed(int errCode, String errDesc) {
            events.add("loginFailed " + errCode);
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }

        @Override
        public void onPayFinish() {
            events.add("paid");
        }

        @Override
        public void onPayFailed(int errCode, String errDesc) {
            events.add("payFailed " + errCode + " " + errDesc);
        }

        @Override
        public void onChannelConfirmExit() {
            events.add("exit");
        }

        @Override
        public void onChannelCancelExit() {
            events.add("stay");
        }

        @Override
        public void onGameExit() {
            events.add("gameExit");
        }
    }
}
