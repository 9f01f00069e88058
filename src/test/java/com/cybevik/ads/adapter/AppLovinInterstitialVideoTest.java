/*
 * Checks the AppLovin interstitial adapter through a RecordingListener. The load helper creates a
 * fresh adapter, loads it with empty local extras, idles the main looper so posted callbacks run,
 * and returns the adapter so the test can call showInterstitial on it.
 */
package com.cybevik.ads.adapter;

import static com.cybevik.ads.adapter.RecordingListener.extras;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLovinInterstitialVideoTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AppLovinInterstitialVideo load(RecordingListener listener, Map<String, String> serverExtras) {
        AppLovinInterstitialVideo adapter = new AppLovinInterstitialVideo();
        adapter.loadInterstitial(activity, listener, new HashMap<String, Object>(), serverExtras);
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    @Test
    public void rewardedVideoLoadsShowsAndRewards() {
        RecordingListener listener = new RecordingListener();
        // No idle follows the show, so shown, rewarded and dismissed are all recorded inside
        // showInterstitial itself; the amount arrives parsed from "5".
        load(listener, extras("appId", "key1", "placementId", "menu", "currencyName", "gems", "amount", "5")).showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "rewarded gems 5", "dismissed"), listener.calls);
        // the amount is optional
        RecordingListener noAmount = new RecordingListener();
        load(noAmount, extras("appId", "key1")).showInterstitial();
        assertEquals(Arrays.asList("loaded", "shown", "rewarded null 0", "dismissed"), noAmount.calls);
    }

    @Test
    public void badAppIdFailsAndShowBeforeReadyIsSilent() {
        RecordingListener missing = new RecordingListener();
        load(missing, extras("placementId", "menu"));
        // A missing appId fails at once as a configuration error.
        assertEquals(Arrays.asList("failed ADAPTER_CONFIGURATION_ERROR"), missing.calls);
        RecordingListener empty = new RecordingListener();
        // An empty appId is not treated as missing: the load fails as no fill, and the
        // showInterstitial that follows adds no call.
        AppLovinInterstitialVideo adapter = load(empty, extras("appId", ""));
        adapter.showInterstitial();
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL"), empty.calls);
    }
}
