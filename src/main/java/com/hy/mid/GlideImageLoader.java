/*
 * Adapts Glide to the UnicornImageLoader interface: images are fetched asynchronously by URI as
 * bitmaps and handed to an ImageLoaderListener on success or failure, while the synchronous path
 * returns nothing.
 */
package com.hy.mid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * Glide图片加载适配器
 */
public class GlideImageLoader implements UnicornImageLoader {

    private Context appContext;

    public GlideImageLoader(Context context) {
        // Keeps the application context instead of the passed one, so a loader handed an Activity
        // does not hold that Activity.
        this.appContext = context.getApplicationContext();
    }

    @Nullable
    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // A zero or negative value in either dimension makes Glide load at the image's original
        // size in both, e.g. 0x200 becomes original by original.
        if (width <= 0 || height <= 0) {
            width = Target.SIZE_ORIGINAL;
            height = Target.SIZE_ORIGINAL;
        }
        Glide.with(appContext).load(uri).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // The listener may be null; the bitmap is then dropped.
                if (listener != null) {
                    listener.onLoadComplete(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onLoadFailed(e);
                }
            }
        });
    }
}
