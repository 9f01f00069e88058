/*
 * Checks NativeAdView against TestAdServer with one shared layout and listener per test. Each load
 * builds a new view sized 300x250 with the server's positions, then waits until the listener has
 * one more call than before. The first test follows a loaded ad through text, images, margins,
 * background and a click. The second counts ad requests to show that a load can be answered from
 * the cache. The third covers the two failure codes.
 */
package com.cybevik.ads.adexpress;

import static com.cybevik.ads.TestAdServer.await;
import static com.cybevik.ads.TestAdServer.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cybevik.ads.TestAdServer;
import com.cybevik.ads.mobileads.Flute;
import com.cybevik.ads.mopub.FSAdViewLayout;

import adserver.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {
    private AdServer server;
    private Activity activity;
    private FSAdViewLayout layout;
    private RecordingAdViewListener listener;

    @Before
    public void setUp() throws Exception {
        server = TestAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The native cache is reached through a static call and survives between tests, so it is
        // emptied here.
        Flute.getAdExpressNativeCache().evictAll();
        layout = new FSAdViewLayout(activity);
        activity.setContentView(layout);
        listener = new RecordingAdViewListener();
    }

    private void load(String unit) throws Exception {
        NativeAdView adView = new NativeAdView(activity);
        adView.setAdUnitId(unit);
        adView.setAdSize(300, 250);
        adView.setAdPosition(TestAdServer.positions());
        adView.setFSAdViewLayout(layout);
        adView.setAdViewListener(listener);
        // The call count is captured before loading, so the wait ends on this load's own callback
        // even when earlier ones are already recorded.
        int calls = listener.calls.size();
        adView.loadAd();
        await(() -> listener.calls.size() > calls);
    }

    /**
     * Counts only the ad requests for the native unit; tracker and image requests are left out.
     */
    private long adRequests() {
        return server.received.stream().filter(r -> r.startsWith("/m/ad?id=native&")).count();
    }

    @Test
    public void loadFillsThePositionedLayoutAndTheButtonOpensTheAd() throws Exception {
        // Set before loading, so that the call to action is read from nativeAdCallToActionB below.
        layout.isAdCallToActionButton = true;
        load("native");
        assertEquals(Arrays.asList("loaded"), listener.calls);
        assertEquals("First ad", layout.nativeAdTitle.getText().toString());
        assertEquals("Body one", layout.nativeAdBody.getText().toString());
        assertEquals("Visit Now", layout.nativeAdCallToActionB.getText().toString());
        // Logo and label images are awaited separately because they may still be missing when
        // loaded is reported.
        await(() -> layout.nativeAdLogo.getDrawable() != null && layout.nativeAdLabel.getDrawable() != null);
        assertNotNull(layout.nativeAdIcon.getDrawable());
        assertNotNull(layout.nativeAdImage.getDrawable());
        float density = activity.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams icon = (RelativeLayout.LayoutParams) layout.nativeAdIcon.getLayoutParams();
        // canvas 250x250 in a 300x250 box: 25 dp on each side
        assertEquals((int) (10 * density) + (int) (50 * density) / 2, icon.leftMargin);
        assertEquals((int) (130 * density), icon.topMargin);
        assertEquals((int) (40 * density), icon.width);
        assertEquals(layout, layout.nativeAdCallToActionB.getParent());
        assertEquals(Color.parseColor("#FFEEDD"), ((ColorDrawable) layout.getBackground()).getColor());
        awaitRequest("/t/imp\\?ad=1");

        // The click is recorded without any idle, and an ACTION_VIEW intent for the ad's link is
        // started. The click tracker request is awaited afterwards.
        layout.nativeAdCallToActionB.performClick();
        assertEquals(Arrays.asList("loaded", "clicked"), listener.calls);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://shop.example/1", intent.getDataString());
        awaitRequest("/t/click\\?ad=1");
    }

    @Test
    public void secondLoadComesFromTheCacheAndTheLayoutTakesTheTap() throws Exception {
        load("native");
        load("native");
        // Two loads but one request: the second ad came from the cache, filled by the first
        // response.
        assertEquals(1, adRequests());
        assertEquals("Second ad", layout.nativeAdTitle.getText().toString());
        // Here isAdCallToActionButton stays at its default, and the text is read from
        // nativeAdCallToActionT.
        assertEquals("Install", layout.nativeAdCallToActionT.getText().toString());
        long now = SystemClock.uptimeMillis();
        // a tap is one click, not one per touch event
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://shop.example/2", shadowOf(activity).getNextStartedActivity().getDataString());
        awaitRequest("/t/click\\?ad=2");
        // The cache holds nothing more after two ads, so a third load asks the server again.
        load("native");
        assertEquals(2, adRequests());
        assertEquals(Arrays.asList("loaded", "loaded", "clicked", "loaded"), listener.calls);
    }

    @Test
    public void unknownUnitOrMissingImageFails() throws Exception {
        load("nobody");
        load("broken");
        // The unknown unit fails as no fill, because AdServer answers 204 when a unit has no file,
        // while the broken unit fails as UNSPECIFIED.
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL", "failed UNSPECIFIED"), listener.calls);
    }
}
