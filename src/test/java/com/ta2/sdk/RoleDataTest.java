/*
 * Checks what the plugin does with submitData's role JSON after a guest login: it fills the
 * current TUser, logs an event line under the MidSdk tag and posts the role to StandInServer's
 * userInfoPosts. The submit type decides whether and which event is logged. Posts and log lines
 * from other tests stay in the same server and log, so each test makes role names unique with an
 * id from nanoTime. waitForPost then polls for the post carrying that name.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenleria.spartans.AppActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {

    @Test
    public void submitDataFillsTheUserAndPostsTheRoleToTheMidServer() {
        Host.loginAsGuest(new Host.Game());
        TPluginChannel plugin = TPluginChannel.getInstance();
        // The remainder modulo 1e9 keeps the id within int range for the cast.
        int roleId = (int) (System.nanoTime() % 1000000000);
        plugin.submitData(0, role(roleId, "战神" + roleId));

        // The fields the post below does not carry.
        TUser user = plugin.getCurrentUser();
        assertEquals(120, user.getFreeToken());
        assertEquals("龙门", user.getGuildName());
        assertEquals(1600000000, user.getRoleCTime());
        assertEquals(1600003600, user.getRoleUTime());

        // Type 0 logs as event 0, with the role name in the line.
        assertTrue(logged("event: 0 ", "战神" + roleId));
        Map<String, String> post = waitForPost("战神" + roleId);
        assertEquals(user.getChannelUserId(), post.get("UserId"));
        assertEquals(String.valueOf(roleId), post.get("PlayerId"));
        assertEquals("7", post.get("ServerId"));
        assertEquals("七区", post.get("ServerName"));
        assertEquals("35", post.get("Lv"));
        assertEquals("4", post.get("Vip"));
    }

    @Test
    public void submitTypeDecidesTheEvent() {
        Host.loginAsGuest(new Host.Game());
        TPluginChannel plugin = TPluginChannel.getInstance();
        int roleId = (int) (System.nanoTime() % 1000000000);
        // One post at a time: loopj 1.4.9 sometimes shuts down one of two posts in flight together.
        plugin.submitData(4, role(roleId, "退出" + roleId));
        // Type 4 is sent first and, as the checks below show, neither logs nor posts, so only the
        // type 1 post is waited on.
        plugin.submitData(1, role(roleId, "新建" + roleId));
        waitForPost("新建" + roleId);
        plugin.submitData(3, role(roleId, "改名" + roleId));
        waitForPost("改名" + roleId);

        // Type 1 logs as event 0, like type 0, and type 3 as event 3.
        assertTrue(logged("event: 0 ", "新建" + roleId));
        assertTrue(logged("event: 3 ", "改名" + roleId));
        assertFalse(logged("event: ", "退出" + roleId));
        assertNull(post("退出" + roleId));
    }

    @Test
    public void pauseAndResumeReachTheSdkStatistics() {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        // setup runs resume, so onResume is logged while no pause has happened yet.
        assertTrue(logged("onResume: ", AppActivity.class.getName()));
        assertFalse(logged("onPause: ", AppActivity.class.getName()));
        app.pause();
        assertTrue(logged("onPause: ", AppActivity.class.getName()));
    }

    private static String role(int roleId, String roleName) {
        try {
            // The times are plain numbers that TUser returns unchanged.
            return new JSONObject().put("server_id", 7).put("server_name", "七区").put("role_id", roleId)
                    .put("role_name", roleName).put("role_level", 35).put("vip_level", 4).put("free_token", 120)
                    .put("party_name", "龙门").put("role_create_time", 1600000000)
                    .put("role_levelup_time", 1600003600).toString();
        } catch (JSONException e) {
            // Turned into an AssertionError so that callers need no checked exception and a JSON
            // failure still fails the test.
            throw new AssertionError(e);
        }
    }

    /** Whether the SDK logged a line starting with start and holding text. */
    private static boolean logged(String start, String text) {
        // Both the start and the text must match, because one line carries the event code and the
        // role name together.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MidSdk")) {
            if (item.msg.startsWith(start) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> post(String roleName) {
        // Scans the server's userInfoPosts by Name; returns null until that post has arrived.
        for (Map<String, String> post : StandInServer.start().userInfoPosts) {
            if (roleName.equals(post.get("Name"))) {
                return post;
            }
        }
        return null;
    }

    private static Map<String, String> waitForPost(String roleName) {
        // Polls until the post is there, then reads it again to hand it to the caller.
        Host.waitFor(() -> post(roleName) != null);
        return post(roleName);
    }
}
