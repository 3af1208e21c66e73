/*
 * Launches AppActivity under Robolectric through a guest login with Host. It then prints the
 * activity and application classes and the events and user id the game received.
 */
package com.ta2.sdk;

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
        final Host.Game game = new Host.Game();
        AppActivity activity = Host.loginAsGuest(game);
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        // Prints whatever game.events holds when loginAsGuest returns.
        System.out.println("game received " + game.events + ", user " + game.userId);
    }
}
