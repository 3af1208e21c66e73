/*
 * Robolectric test of GlideImageLoader.loadImage, using a 48x48 asset and a missing asset. It
 * checks that the listener receives a scaled bitmap, the unscaled bitmap when 0x0 is requested, or
 * a Throwable for the missing file. Results go into one list in arrival order, and each
 * Host.waitFor polls until the list reaches the next expected size, so every step relies on the
 * earlier answers having already arrived.
 */
package com.hy.mid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.ta2.sdk.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the customer-service SDK, which loads its images through the loader. */
@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {

    private static final String ICON = "file:///android_asset/hy_float.png";   // 48x48
    private static final String MISSING = "file:///android_asset/no_such_image.png";

    @Test
    public void loadImageHandsTheBitmapOrTheFailureToTheListener() {
        // Built on the Robolectric application context, not an activity.
        GlideImageLoader loader = new GlideImageLoader(RuntimeEnvironment.getApplication());
        final List<Object> results = new ArrayList<Object>();
        ImageLoaderListener listener = new ImageLoaderListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void onLoadFailed(Throwable e) {
                results.add(e);
            }
        };

        // A request without a listener, then the same one with it: the first answer is dropped.
        loader.loadImage(ICON, 24, 24, null);
        // Only this call's answer reaches results, so the size reaches exactly 1 instead of 2.
        loader.loadImage(ICON, 24, 24, listener);
        Host.waitFor(() -> results.size() == 1);
        // Asking for 24x24 from a 48x48 image halves both sides.
        assertEquals(24, ((Bitmap) results.get(0)).getWidth());
        assertEquals(24, ((Bitmap) results.get(0)).getHeight());

        // No size asked: the image's own.
        loader.loadImage(ICON, 0, 0, listener);
        Host.waitFor(() -> results.size() == 2);
        // Only the width is checked; 48 shows the image was not scaled.
        assertEquals(48, ((Bitmap) results.get(1)).getWidth());

        // The same dropped-first pattern for a failing load: only one failure reaches the list.
        loader.loadImage(MISSING, 24, 24, null);
        loader.loadImage(MISSING, 24, 24, listener);
        Host.waitFor(() -> results.size() == 3);
        // The failure's type isn't checked, only that onLoadFailed ran rather than onLoadComplete.
        assertTrue(results.get(2) instanceof Throwable);
    }
}
