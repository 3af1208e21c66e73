package com.ta2.sdk;

import com.hy.sdk.ui.LoginDialog;
import com.zenleria.spartans.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the app under Robolectric with the stand-in server and plays the
 * game's first calls, init and login as a guest, printing what the game receives. Not a test:
 * surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppActivity activity = Host.launch();
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        final Host.Game game = new Host.Game();
        TPluginChannel.getInstance().init(game, game);
        TPluginChannel.getInstance().login(game);
        Host.waitFor(() -> LoginDialog.getInstance().isShowing());
        System.out.println("login dialog shown; the player picks 游客登录, then 继续游客登录");
        android.view.View page = LoginDialog.getInstance().getWindow().getDecorView();
        Host.clickImage(page, 0);
        Host.click(page, "继续游客登录");
        Host.waitFor(() -> game.saw("login") || game.events.toString().contains("loginFailed"));
        System.out.println("game received " + game.events + ", user " + game.userId);
    }
}
