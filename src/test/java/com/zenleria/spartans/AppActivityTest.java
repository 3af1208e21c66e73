/*
 * Launches AppActivity under Robolectric and calls its static helpers as the game's native code
 * would, then checks the platform state they change. The NativeSide shadow replaces the two native
 * callbacks. What the Java side hands to the native library lands in the shared calls list, which
 * clearCalls empties before each test. The tests cover crash reporting, cutout size, memory and
 * version, brightness, installing an archive, restarting by alarm, location fixes around pause and
 * resume, the connectivity receiver's lifetime, and the content height following the visible
 * frame.
 */
package com.zenleria.spartans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

/** The game's native side calling AppActivity's helpers on the launched activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.NativeSide.class)
public class AppActivityTest {

    /** Records what the Java side hands to the game's native library. */
    @Implements(AppActivity.class)
    public static class NativeSide extends ShadowActivity {
        static final List<String> calls = new ArrayList<String>();

        /**
         * Replaces the native method, so no native library is needed, and records the coordinates
         * in Java's default double text.
         */
        @Implementation
        protected static void commitLocation(double latitude, double longitude) {
            calls.add("location " + latitude + " " + longitude);
        }

        @Implementation
        protected static void nativeSetCutoutSize(int width, int height) {
            calls.add("cutout " + width + " " + height);
        }
    }

    @Before
    public void clearCalls() {
        NativeSide.calls.clear();
    }

    /**
     * setup creates, starts and resumes the activity; the static helpers then act on it.
     */
    private static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void applicationStartsBuglyAndClosesThePluginLog() throws Exception {
        launch();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());

        // Sizes are compared against before, because user data may already be set at application
        // start.
        int before = AppActivity.buglyGetUserDataSize();
        AppActivity.bulyPutUserData("area", "3");
        assertEquals(before + 1, AppActivity.buglyGetUserDataSize());
        assertEquals("3", CrashReport.getUserData(RuntimeEnvironment.getApplication(), "area"));
        AppActivity.buglyRemoveUserData("area");
        assertEquals(before, AppActivity.buglyGetUserDataSize());

        AppActivity.buglySetSDKExtraData("engine", "cocos");
        assertEquals("cocos", CrashReport.getSdkExtraData().get("engine"));
        AppActivity.buglySetUserSceneTag(7);
        assertEquals(7, CrashReport.getUserSceneTagId(RuntimeEnvironment.getApplication()));
        AppActivity.buglySetUserId("u1");
        assertEquals("u1", CrashReport.getUserId());
        // The user id becomes the three arguments joined by colons.
        AppActivity.setBuglyUserId(3, "r1", "hero");
        assertEquals("3:r1:hero", CrashReport.getUserId());
        // Checked only for not throwing.
        AppActivity.reportLuaError("lua: attempt to index a nil value");

        // The plug-in's TLog prints nothing once the application has closed it.
        Method d = Class.forName("com.ta2.sdk.TLog").getMethod("d", String.class, String.class);
        d.setAccessible(true);
        d.invoke(null, "tsdk_client_debug_log", "probe");
        assertTrue(ShadowLog.getLogsForTag("tsdk_client_debug_log").isEmpty());
    }

    @Test
    public void notchSizeByMaker() {
        // The feature is set before launch, so the cutout is measured at start and sent to the
        // native side as 80 for the header and 0 for the footer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        AppActivity activity = launch();
        assertArrayEquals(new int[] {80, 0}, AppActivity.getCutoutHeaderAndFooter());
        assertEquals("[cutout 80 0]", NativeSide.calls.toString());

        // Once the feature is cleared, getCutoutHeaderAndFooter measures again and reports no
        // cutout. hasNotchAtHuawei and getHuaWeiNotchSize also find none.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", false);
        assertArrayEquals(new int[] {0, 0}, AppActivity.getCutoutHeaderAndFooter());
        assertFalse(AppActivity.hasNotchAtHuawei(activity));
        assertArrayEquals(new int[] {0, 0}, AppActivity.getHuaWeiNotchSize(activity));
    }

    @Test
    public void memoryAndVersion() throws Exception {
        AppActivity activity = launch();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // 512 MiB fits an int and comes back as the same number of bytes.
        assertEquals(512 * 1024 * 1024, AppActivity.GetRemainMemory());
        // More than an int holds: the most an int holds, not a wrapped count.
        info.availMem = 3L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(Integer.MAX_VALUE, AppActivity.GetRemainMemory());

        // The first line of the host's /proc/meminfo holds MemTotal in kB, and the helper must
        // return that figure, so this test needs a host with /proc.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        assertTrue(memTotal.matches("MemTotal:\\s+" + AppActivity.getDeviceTotalMemory() + " kB"));

        assertEquals("1", AppActivity.getAppVersionCode());
    }

    @Test
    public void changeAppBrightness() {
        AppActivity activity = launch();
        // The level is taken out of 255, so 128 gives about 0.502.
        activity.changeAppBrightness(128);
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // 0 is raised to 1/255 rather than blacking out the window. A negative level hands
        // brightness back to the system.
        activity.changeAppBrightness(0);
        assertEquals(1 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        activity.changeAppBrightness(-1);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void installApplicationViewsTheArchive() {
        AppActivity activity = launch();
        // The path becomes a file Uri, viewed with the package archive MIME type.
        AppActivity.installApplication("/sdcard/update.apk");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void restartSetsAnAlarmAndFinishes() {
        AppActivity activity = launch();
        // Asks for a relaunch 3000 ms after the current wall clock.
        AppActivity.restartApplication(3000);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The host's wall clock stands still unless a test moves it.
        assertEquals(ShadowSystem.currentTimeMillis() + 3000, alarm.getTriggerAtMs());
        // The alarm's pending intent relaunches AppActivity with ACTION_MAIN, and the running
        // activity finishes.
        Intent launchIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, launchIntent.getAction());
        assertEquals(AppActivity.class.getName(), launchIntent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With no activity set there is nothing to restart.
        assertFalse(CGameApplication.restart(null, 3000));
    }

    @Test
    public void locationFixReachesTheGameWhileInTheForeground() {
        // The network provider is enabled before launch so the activity can register for its
        // fixes.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        // Calls made during launch are dropped, so only the three simulated fixes count.
        NativeSide.calls.clear();

        shadowOf(manager).simulateLocation(fix(30.5, 114.3));
        // A fix arriving while paused must not reach the game. After resume, fixes flow again, so
        // the list holds only the first and third.
        controller.pause();
        shadowOf(manager).simulateLocation(fix(31.5, 115.3));
        controller.resume();
        shadowOf(manager).simulateLocation(fix(32.5, 116.3));
        // Runs the main looper's queued work, so fixes delivered through it reach the native
        // callback before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[location 30.5 114.3, location 32.5 116.3]", NativeSide.calls.toString());
    }

    private static Location fix(double latitude, double longitude) {
        // Fixes more than the helper's 1 s and 10 m apart.
        SystemClock.sleep(2000);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall time and elapsed time both move with the sleep, so each fix is newer than the one
        // before.
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void connectivityReceiverLivesUntilDestroy() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver logs once under ConnectionChange for each broadcast it handles.
        controller.get().sendBroadcast(connectivity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("ConnectionChange").size());

        // onDestroy ends the process: stop the exit and see the receiver gone before it.
        SecurityManager old = System.getSecurityManager();
        // NoExit turns the exit into a SecurityException that destroy throws. The old manager is
        // restored even if the assertion fails.
        System.setSecurityManager(new NoExit());
        try {
            assertThrows(SecurityException.class, controller::destroy);
        } finally {
            System.setSecurityManager(old);
        }
        // The receiver is unregistered before the exit, so it is gone although destroy never
        // returned.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(connectivity));
    }

    /** Refuses System.exit; not instrumented, as Robolectric's own calls would re-enter it. */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Keeps the exit status in the message for a failing test's report.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void contentFollowsTheVisibleWindow() {
        AppActivity activity = launch();
        View child = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Fires the global layout listeners by hand; the check below expects the child's height to
        // equal the visible display frame's height.
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        assertEquals(visible.height(), child.getLayoutParams().height);
    }
}
