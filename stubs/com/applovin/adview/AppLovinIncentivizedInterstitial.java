/* Stand-in for the AppLovin SDK (not served on a registry): just what the adapter calls. */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    /** Answers on the main thread: an ad when the SDK key is not empty, else no fill (204). */
    public void preload(final AppLovinAdLoadListener listener) {
        // Fills from the key alone; AppLovin requests over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (sdk.getSdkKey() != null && sdk.getSdkKey().length() > 0) {
                    ad = new AppLovinAd();
                    listener.adReceived(ad);
                } else {
                    listener.failedToReceiveAd(204);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, String placement, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
        AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        // Ignores activity, placement, reward and click listeners, so no reward or click callback
        // fires, unlike AppLovin.
        AppLovinAd shown = ad;
        ad = null;
        display.adDisplayed(shown);
        playback.videoPlaybackBegan(shown);
        // Always 100 percent, fully watched here.
        playback.videoPlaybackEnded(shown, 100, true);
        display.adHidden(shown);
    }

    public void show(Activity activity, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
        AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        show(activity, null, reward, playback, display, click);
    }
}
