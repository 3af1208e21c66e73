/*
 * Builds the activity directly through Robolectric, without Host.launch, and checks that start-up
 * alone creates the app's Application subclass, hands the activity to the plug-in channel,
 * registers a MidSdk listener and sets the app id.
 */
package com.ta2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hy.mid.MidCache;
import com.hy.mid.MidSdk;
import com.zenleria.spartans.AppActivity;
import com.zenleria.spartans.CGameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchReachesThePluginAndTheSdk() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof CGameApplication);
        assertSame(activity, TPluginChannel.getInstance().getActivity());
        assertNotNull(MidSdk.getListener());
        assertEquals("hy_mir2", MidCache.HY_APPID);
    }
}
