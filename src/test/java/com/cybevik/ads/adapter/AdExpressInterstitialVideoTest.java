/*
 * Robolectric tests of the AdExpress video interstitial adapter against the local ad server. They
 * load units through loadInterstitial with recording listeners, then drive
 * VideoInterstitialActivity by hand to check its callbacks in order, the video URL, the tracking
 * requests and the click intent. They also check the timeout behaviour in video scan mode and that
 * invalidating before an answer arrives delivers nothing.
 */
package com.cybevik.ads.adapter;

import static com.cybevik.ads.TestAdServer.await;
import static com.cybevik.ads.TestAdServer.awaitRequest;
import static com.cybevik.ads.adapter.RecordingListener.extras;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cybevik.ads.TestAdServer;
import com.cybevik.ads.adexpress.VideoInterstitialActivity;
import com.cybevik.ads.mobileads.Flute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdExpressInterstitialVideoTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server and sets the proxy before any request is made in a test.
        TestAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Flute's state is static, so scan mode is reset to false before each test.
        Flute.setVideoScanMode(false);
    }

    /**
     * Begins a load without waiting; the unit id goes in the local extras and the reward and
     * passScan in the server extras.
     */
    private AdExpressInterstitialVideo start(RecordingListener listener, String unit, String passScan) {
        Map<String, Object> localExtras = new HashMap<String, Object>();
        localExtras.put("com_mopub_ad_unit_id", unit);
        AdExpressInterstitialVideo adapter = new AdExpressInterstitialVideo();
        adapter.loadInterstitial(activity, listener, localExtras, extras("currencyName", "stars", "amount", "3", "passScan", passScan));
        return adapter;
    }

    private AdExpressInterstitialVideo load(RecordingListener listener, String unit, String passScan) throws Exception {
        AdExpressInterstitialVideo adapter = start(listener, unit, passScan);
        // Returns once the listener has heard any callback, a failure included.
        await(() -> !listener.calls.isEmpty());
        return adapter;
    }

    @Test
    public void videoLoadsPlaysRewardsAndDismisses() throws Exception {
        RecordingListener listener = new RecordingListener();
        load(listener, "video", null).showInterstitial();
        // The intent showInterstitial started from the test activity, as recorded by Robolectric.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        ActivityController<VideoInterstitialActivity> player = Robolectric.buildActivity(VideoInterstitialActivity.class, shown).setup();
        // The content view's first child is the VideoView the activity set as its content view.
        VideoView video = (VideoView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals("http://ads.host.example/video/ad.mp4", shadowVideo.getVideoURIString());
        // onCreate has already called onShown, so the impression tracker must reach the server.
        awaitRequest("/t/imp\\?ad=video");

        // The tap sends click trackers, reports clicked, then starts an ACTION_VIEW intent from
        // the player activity.
        video.performClick();
        assertEquals("http://shop.example/video", shadowOf(player.get()).getNextStartedActivity().getDataString());
        awaitRequest("/t/click\\?ad=video");
        // Completion is triggered by hand, which pays the reward of 3 stars set in the server
        // extras.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        // Destroying the activity is what reports the dismissal.
        player.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "shown", "clicked", "rewarded stars 3", "dismissed"), listener.calls);
    }

    @Test
    public void unknownUnitFailsAndScanModeTimesOutUnlessReadyOrKept() throws Exception {
        // Scan mode is on for the three loads below.
        Flute.setVideoScanMode(true);
        RecordingListener ready = new RecordingListener(), unknown = new RecordingListener(), kept = new RecordingListener();
        load(ready, "video", null);
        load(unknown, "nobody", null);
        load(kept, "nobody", "keep");
        // Advances the main looper's clock by 5 seconds so any timeout posted on it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A loaded ad gets no further call after the time passes.
        assertEquals(Arrays.asList("loaded"), ready.calls);
        // An unknown unit fails twice in scan mode, once on load and once more after the time
        // passes.
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL", "failed NETWORK_NO_FILL"), unknown.calls);
        // With passScan set to keep, the unknown unit fails only once.
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL"), kept.calls);
    }

    @Test
    public void invalidateCancelsThePendingRequest() throws Exception {
        RecordingListener listener = new RecordingListener();
        // Invalidated right after the load starts, before the server can answer.
        start(listener, "video", null).onInvalidate();
        // Real time for a response to arrive, then the looper runs anything posted; an empty call
        // list shows nothing was delivered.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), listener.calls);
    }
}
