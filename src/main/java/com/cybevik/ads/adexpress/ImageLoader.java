/*
 * Images for ads go through fetch, which first checks a static URL-keyed memory cache and only on
 * a miss queues a Volley ImageRequest whose success fills the cache. preloadImages counts pending
 * downloads in a shared one-element array, so that one callback fires. loadMainImage puts a bitmap
 * in a view and, given an owner, passes the bitmap on and tells the owner its ad has loaded. Cache
 * hits call the listener at once on the caller's thread, before fetch returns.
 */
package com.cybevik.ads.adexpress;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cybevik.ads.mopub.ImageLoadError;
import com.cybevik.ads.network.Networking;

import java.util.List;

/**
 * Fetches ad images on the library's Volley queue into one memory cache, and shows them.
 */
public class ImageLoader {
    /**
     * LruCache with the default sizeOf counts entries, so this keeps the 32 most recently used
     * bitmaps whatever their byte size.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(32);

    public interface ImageLoadCallback {
        void onImagesLoaded();

        void onImageLoadFailed(ImageLoadError errorCode);
    }

    /**
     * Calls back once: loaded when every image is cached, failed at the first that is not.
     */
    public static void preloadImages(Context context, List<String> urls, final ImageLoadCallback callback) {
        // An array, not an int, so the anonymous listeners below can change the count; -1 later
        // marks a failure.
        final int[] pending = {urls.size()};
        // With no URLs the loop does nothing, so this is the only place loaded is reported for an
        // empty list.
        if (urls.isEmpty()) {
            callback.onImagesLoaded();
        }
        for (String url : urls) {
            fetch(context, url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // Cached URLs reach this during the loop itself: with two URLs both cached,
                    // the count goes 2, 1, 0 and onImagesLoaded runs before preloadImages returns.
                    if (--pending[0] == 0) {
                        callback.onImagesLoaded();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // After the first error the count is -1, and later successes drive it lower
                    // (-2, -3), never to 0, so loaded never follows a failure and later errors are
                    // not reported again.
                    if (pending[0] > 0) {
                        pending[0] = -1;
                        callback.onImageLoadFailed(ImageLoadError.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }

    public static void loadImage(String url, ImageView imageView) {
        loadMainImage(url, imageView, null);
    }

    /**
     * Shows the image; an owner then gets the bitmap and is told that its ad has loaded.
     */
    public static void loadMainImage(String url, final ImageView imageView, final NativeAdViewAdvanced owner) {
        // A null URL queues nothing, so an owner is never told its ad has loaded.
        if (url == null) {
            return;
        }
        fetch(imageView.getContext(), url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                if (owner != null) {
                    owner.setMainImgBitmap(bitmap);
                    owner.nativeAdLoaded();
                }
            }
        }, null);
    }

    private static void fetch(Context context, final String url, final Response.Listener<Bitmap> listener,
        Response.ErrorListener errorListener) {
        // A hit skips the network and the error listener entirely.
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        // Max width and height of 0 tell Volley not to scale the image; ARGB_8888 keeps full
        // colour depth.
        Networking.getRequestQueue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Cached before the listener runs, so a later fetch of the same URL is served from
                // memory.
                sCache.put(url, bitmap);
                listener.onResponse(bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, errorListener));
    }
}
