/*
 * Runs the whole flow once and prints each listener call instead of asserting anything. It does
 * two NativeAdView loads on one layout, then a NativeAdViewAdvanced load, then each of the three
 * video adapters through drive. One listener is shared by the native steps, so its calls are
 * cleared or awaited before moving on. The last wait keeps the run alive until the server has
 * recorded both networks' debug logs and the video impression, since these may arrive after the
 * steps themselves return.
 */
package com.cybevik.ads.mobileads;

import static com.cybevik.ads.TestAdServer.received;
import static com.cybevik.ads.TestAdServer.waitFor;
import static com.cybevik.ads.adapter.RecordingListener.extras;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cybevik.ads.TestAdServer;
import com.cybevik.ads.adapter.AdExpressInterstitialVideo;
import com.cybevik.ads.adapter.AdcolonyInterstitialVideo;
import com.cybevik.ads.adapter.AppLovinInterstitialVideo;
import com.cybevik.ads.adapter.RecordingListener;
import com.cybevik.ads.adexpress.NativeAdView;
import com.cybevik.ads.adexpress.NativeAdViewAdvanced;
import com.cybevik.ads.adexpress.RecordingAdViewListener;
import com.cybevik.ads.adexpress.VideoInterstitialActivity;
import com.cybevik.ads.common.LifecycleListener;
import com.cybevik.ads.mopub.FSAdViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Example, not a test: plays the host app and the mediation caller under Robolectric, against the
 * stand-in ad server, and prints each listener call and each request the server receives.
 * Run: mvn -B test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    private Activity activity;

    @Test
    public void run() throws Exception {
        TestAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Flute.initialize(activity);
        FSAdViewLayout layout = new FSAdViewLayout(activity);
        layout.isAdCallToActionButton = true;
        activity.setContentView(layout);

        System.out.println("== NativeAdView: an ad, a tap on its call to action, the next ad from the cache");
        RecordingAdViewListener adListener = new RecordingAdViewListener();
        // Each pass reuses the same layout and listener. It waits for the first callback, taps the
        // button, and reads the intent that the tap started.
        for (int i = 1; i <= 2; i++) {
            NativeAdView adView = new NativeAdView(activity);
            adView.setAdUnitId("native");
            adView.setAdSize(300, 250);
            adView.setAdPosition(TestAdServer.positions());
            adView.setFSAdViewLayout(layout);
            adView.setAdViewListener(adListener);
            adView.loadAd();
            waitFor(() -> !adListener.calls.isEmpty());
            System.out.println("shown: " + layout.nativeAdTitle.getText() + " / " + layout.nativeAdCallToActionB.getText());
            layout.nativeAdCallToActionB.performClick();
            System.out.println("opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
            // Cleared so that the next wait ends only on the next load's callback.
            adListener.calls.clear();
        }

        System.out.println("== NativeAdViewAdvanced");
        NativeAdViewAdvanced advanced = new NativeAdViewAdvanced(activity);
        advanced.setAdUnitId("native");
        // This view gets its own layout rather than the one set as the activity's content.
        advanced.setFSAdViewLayout(new FSAdViewLayout(activity));
        advanced.setAdViewListener(adListener);
        advanced.loadAd();
        waitFor(() -> !adListener.calls.isEmpty());
        System.out.println("main image: " + advanced.getMainImgBitmap());

        System.out.println("== AdColony");
        drive(new AdcolonyInterstitialVideo(), extras("appId", "app1", "zoneId", "zone1", "vedioType", "rewarded",
            "currencyName", "coins", "amount", "10"));
        System.out.println("== AppLovin");
        drive(new AppLovinInterstitialVideo(), extras("appId", "key1", "currencyName", "gems", "amount", "5"));
        System.out.println("== AdExpress video");
        drive(new AdExpressInterstitialVideo(), extras("currencyName", "stars", "amount", "3"));

        // Any of these requests may still be in flight when the last step returns, so the run
        // waits for all three.
        waitFor(() -> received("/m/debug.*network=adcolony.*") && received("/m/debug.*network=applovin.*")
            && received("/t/imp\\?ad=video"));
    }

    /** The mediation caller's part: load, show, the activity's onResume, invalidate. */
    private void drive(CustomEventInterstitial adapter, Map<String, String> serverExtras) throws Exception {
        RecordingListener listener = new RecordingListener();
        Map<String, Object> localExtras = new HashMap<String, Object>();
        localExtras.put("com_mopub_ad_unit_id", "video");
        // The ad unit id "video" from the local extras is what the debug requests report as
        // adUnitId.
        adapter.loadInterstitial(activity, listener, localExtras, serverExtras);
        // Any first call ends the wait, so a failed load still goes on to showInterstitial.
        waitFor(() -> !listener.calls.isEmpty());
        adapter.showInterstitial();
        // An intent is returned only when showInterstitial started an activity; otherwise
        // getNextStartedActivity gives null and the video part is skipped.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            // the host starts the video activity; the video plays to its end and is closed
            ActivityController<VideoInterstitialActivity> player = Robolectric.buildActivity(VideoInterstitialActivity.class, started).setup();
            // The cast takes the first child of the player's content view as its VideoView, so the
            // player must add that view first.
            VideoView video = (VideoView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
            // Calling the registered completion listener directly plays the part of the video
            // reaching its end.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            // Runs the activity's closing callbacks in their normal order.
            player.pause().stop().destroy();
        }
        // Adapters without a lifecycle listener return null and skip this step. For the others,
        // onResume may post work, hence the idle.
        LifecycleListener lifecycleListener = adapter.getLifecycleListener();
        if (lifecycleListener != null) {
            lifecycleListener.onResume(activity);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // onInvalidate comes after show and resume; DebugLogTest expects the resulting debug
        // request to list the events of the earlier calls.
        adapter.onInvalidate();
    }
}
