/*
 * Checks the AdColony interstitial adapter by loading and showing it and comparing the ordered
 * calls a RecordingListener records. setUp gives each test a fresh activity, initializes Flute
 * with it and turns video scan mode off. Each test sets the static AdColony init flag itself
 * before it loads. After each load the main looper is idled, because the SDK posts its fill answer
 * to that looper instead of answering inside the load call.
 */
package com.cybevik.ads.adapter;

import static com.cybevik.ads.adapter.RecordingListener.extras;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cybevik.ads.mobileads.Flute;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdcolonyInterstitialVideoTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Flute.initialize(activity);
        // Scan mode is set through a static call, so it is reset here; the scan-mode test turns it
        // on and would otherwise change the timing of later tests.
        Flute.setVideoScanMode(false);
    }

    /**
     * Loads with a fixed ad unit id in the local extras, then runs the tasks already due on the
     * main looper. Delayed tasks, such as a five-second timer, stay queued until a later idleFor.
     */
    private RecordingListener load(Map<String, String> serverExtras) {
        RecordingListener listener = new RecordingListener();
        Map<String, Object> localExtras = new HashMap<String, Object>();
        localExtras.put("com_mopub_ad_unit_id", "unit-adcolony");
        new AdcolonyInterstitialVideo().loadInterstitial(activity, listener, localExtras, serverExtras);
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndReloadsOnResume() {
        Flute.setIsAdColonyInit(false);
        RecordingListener listener = new RecordingListener();
        AdcolonyInterstitialVideo adapter = new AdcolonyInterstitialVideo();
        adapter.loadInterstitial(activity, listener, new HashMap<String, Object>(),
            extras("appId", "app1", "zoneId", "zone1", "vedioType", "rewarded", "currencyName", "coins", "amount", "10"));
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showInterstitial();
        // The final "loaded" in the expected list comes from this onResume, which reloads after
        // the dismissal.
        adapter.getLifecycleListener().onResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("loaded", "shown", "rewarded coins 10", "dismissed", "loaded"), listener.calls);
        // the amount is optional
        RecordingListener noAmount = new RecordingListener();
        adapter = new AdcolonyInterstitialVideo();
        adapter.loadInterstitial(activity, noAmount, new HashMap<String, Object>(),
            extras("appId", "app1", "zoneId", "zone1", "vedioType", "rewarded"));
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showInterstitial();
        // Without currencyName and amount the reward still arrives, as a null name and 0.
        assertEquals(Arrays.asList("loaded", "shown", "rewarded null 0", "dismissed"), noAmount.calls);
    }

    @Test
    public void missingZoneOrUnconfiguredZoneFails() {
        Flute.setIsAdColonyInit(true);
        // With the init flag set, a missing zoneId is a configuration error, while an unconfigured
        // zoneId comes back as no fill.
        assertEquals(Arrays.asList("failed ADAPTER_CONFIGURATION_ERROR"), load(extras("appId", "app1")).calls);
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL"), load(extras("appId", "app1", "zoneId", "unknown")).calls);
    }

    @Test
    public void scanModeReportsNoFillAfterFiveSecondsUnlessFilledOrKept() {
        Flute.setIsAdColonyInit(false);
        Flute.setVideoScanMode(true);
        RecordingListener filled = load(extras("appId", "app1", "zoneId", "zone2"));
        RecordingListener unfilled = load(extras("appId", "app1", "zoneId", "unknown"));
        RecordingListener kept = load(extras("appId", "app1", "zoneId", "unknown", "passScan", "keep"));
        // By 4900 ms the unknown zone has already failed. After 5100 ms in all, the configured
        // zone reports loaded, and each unknown-zone listener still holds exactly one failure, so
        // "keep" adds no second report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL"), unfilled.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList("loaded"), filled.calls);
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL"), unfilled.calls);
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL"), kept.calls);
    }
}
