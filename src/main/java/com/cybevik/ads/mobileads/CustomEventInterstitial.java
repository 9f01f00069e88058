/*
 * Adapters override these hooks: load with a listener and two extras maps, then show, then
 * invalidate. The listener's six callbacks carry the load result, display, click, dismissal and a
 * reward back to the caller.
 */
package com.cybevik.ads.mobileads;

import android.content.Context;

import com.cybevik.ads.common.LifecycleListener;

import java.util.Map;

/**
 * Base of the interstitial adapters. The mediation caller loads, shows and invalidates through
 * these methods and hears back through the listener it hands in.
 */
public abstract class CustomEventInterstitial {
    /**
     * Server extras are string settings; the tests pass currencyName, amount and passScan in them,
     * and the ad unit id in the local extras.
     */
    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
        Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(FluteErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();

        /**
         * The amount is a whole count of the named currency, such as 3 stars.
         */
        void onInterstitialRewarded(String currencyName, int amount);
    }
}
