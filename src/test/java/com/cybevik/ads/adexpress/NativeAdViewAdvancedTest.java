/*
 * Loads one native ad through NativeAdViewAdvanced against TestAdServer and checks the order of
 * its work. The main image bitmap must already be set when onAdLoaded fires. After that, the same
 * bitmap appears in the layout's image view and an impression is requested. Finally, a tap on the
 * layout reports exactly one click.
 */
package com.cybevik.ads.adexpress;

import static com.cybevik.ads.TestAdServer.await;
import static com.cybevik.ads.TestAdServer.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cybevik.ads.TestAdServer;
import com.cybevik.ads.mobileads.Flute;
import com.cybevik.ads.mopub.FSAdViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewAdvancedTest {
    @Test
    public void mainImageArrivesBeforeTheAdIsReportedLoaded() throws Exception {
        TestAdServer.start();
        // The native cache is reached through a static call; emptying it makes this load ask the
        // server.
        Flute.getAdExpressNativeCache().evictAll();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FSAdViewLayout layout = new FSAdViewLayout(activity);
        activity.setContentView(layout);
        final NativeAdViewAdvanced adView = new NativeAdViewAdvanced(activity);
        // The check runs inside the callback, at the moment of the loaded report, so an image that
        // is set only later fails it.
        final RecordingAdViewListener listener = new RecordingAdViewListener() {
            @Override
            public void onAdLoaded() {
                assertNotNull(adView.getMainImgBitmap());
                super.onAdLoaded();
            }
        };
        adView.setAdUnitId("native");
        adView.setFSAdViewLayout(layout);
        adView.setAdViewListener(listener);
        adView.loadAd();
        await(() -> !listener.calls.isEmpty());
        assertEquals(Arrays.asList("loaded"), listener.calls);
        assertEquals(adView.getMainImgBitmap(), ((BitmapDrawable) layout.nativeAdImage.getDrawable()).getBitmap());
        // Waits until the server has recorded the impression request for ad 1.
        awaitRequest("/t/imp\\?ad=1");
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point make one tap, and idle lets any posted click handling
        // run before the check.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "clicked"), listener.calls);
    }
}
