/*
 * Loads, shows and invalidates one AdColony and one AppLovin adapter against TestAdServer. It then
 * waits for each to send a debug request whose query names the ad type, the network and the unit
 * from the local extras, followed by the events recorded along the way, in order.
 */
package com.cybevik.ads.mobileads;

import static com.cybevik.ads.TestAdServer.awaitRequest;
import static com.cybevik.ads.adapter.RecordingListener.extras;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cybevik.ads.TestAdServer;
import com.cybevik.ads.adapter.AdcolonyInterstitialVideo;
import com.cybevik.ads.adapter.AppLovinInterstitialVideo;
import com.cybevik.ads.adapter.RecordingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {
    private void loadShowInvalidate(CustomEventInterstitial adapter, Activity activity, Map<String, String> serverExtras) {
        Map<String, Object> localExtras = new HashMap<String, Object>();
        localExtras.put("com_mopub_ad_unit_id", "unit9");
        adapter.loadInterstitial(activity, new RecordingListener(), localExtras, serverExtras);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.showInterstitial();
        adapter.onInvalidate();
    }

    @Test
    public void invalidateSendsTheRecordedEvents() throws Exception {
        TestAdServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Flute.initialize(activity);
        // With the init flag off, the adapter configures the SDK itself, so zone z9 is filled.
        Flute.setIsAdColonyInit(false);
        loadShowInvalidate(new AdcolonyInterstitialVideo(), activity, extras("appId", "a", "zoneId", "z9"));
        loadShowInvalidate(new AppLovinInterstitialVideo(), activity, extras("appId", "k", "currencyName", "c", "amount", "1"));
        // The events are URL encoded, so event=loadAd appears as event%3DloadAd. The .* between
        // events allows others in between but keeps their order. AdColony without vedioType
        // reports interstitial, while AppLovin reports rewarded.
        awaitRequest("/m/debug\\?adType=interstitial&network=adcolony&adUnitId=unit9&.*event%3DloadAd.*event%3DshowInterstitial.*");
        awaitRequest("/m/debug\\?adType=rewarded&network=applovin&adUnitId=unit9&.*event%3DloadAd.*event%3DadReceived.*event%3DadHidden.*");
    }
}
