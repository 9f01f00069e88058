/*
 * Adapts an AdColony interstitial zone to the CustomEventInterstitial contract. loadInterstitial
 * validates the server extras and configures AdColony only while Flute's flag says it is not yet
 * configured. It registers a reward listener for rewarded videos and requests an interstitial,
 * whose result arrives at the listener field; that listener stores the ad and forwards load, fail,
 * open and close events. showInterstitial plays the stored ad, and the lifecycle listener
 * re-requests on resume when the ad is missing or expired. onInvalidate cancels the scan-mode
 * timeout and sends the collected debug events.
 */
package com.cybevik.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.cybevik.ads.common.BaseLifecycleListener;
import com.cybevik.ads.common.LifecycleListener;
import com.cybevik.ads.mobileads.CustomEventInterstitial;
import com.cybevik.ads.mobileads.Flute;
import com.cybevik.ads.mobileads.FluteErrorCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdcolonyInterstitialVideo extends CustomEventInterstitial {
    /**
     * Keys for server extras passed into loadInterstitial().
     */

    public static final String APP_ID_KEY = "appId";
    public static final String VIDEO_TYPE_KEY = "vedioType"; // "rewarded" enables the reward listener
    public static final String ZONE_ID_KEY = "zoneId";
    public static final String CURRENCY_NAME_KEY = "currencyName"; // name of the user currency
    public static final String AMOUNT_KEY = "amount"; // for rewarded video ads
    public static final String PASS_SCAN_KEY = "passScan"; // "keep" skips the scan-mode timeout

    private AdColonyInterstitial mAdColonyInterstitial;
    private WeakReference<Context> contextWeakReference;
    private CustomEventInterstitialListener mInterstitialListener;
    private Handler mHandler;

    private String appId, zoneId;
    private String mAdUnitId;
    private String mCurrencyName,mAmount,mVideoType,mPassScan;

    /**
     * Debug events in order of occurrence, starting with the loadAd entry; onInvalidate sends the
     * list as one string.
     */
    private ArrayList<HashMap<String,String>> mAdEvents;
    private String mParams;
    private long mAdLoadTimeStamp;

    /**
     * Stays false until the first request is filled; while it is true, onResume does not
     * re-request, so a resume during the first load starts no second request.
     */
    private boolean isAdColonyFirstRequest;

    /**
     * One options object is shared by the first request and by every re-request from onResume.
     */
    final AdColonyAdOptions ad_options = new AdColonyAdOptions();

    @Override
    protected void loadInterstitial(final Context context, final
    CustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras,
        final Map<String, String> serverExtras) {
        contextWeakReference = new WeakReference<Context>(context);
        mInterstitialListener = customEventInterstitialListener;
        mHandler = new Handler();

        // The timestamp and event list are set before validation, so they already exist for
        // onInvalidate even after a configuration failure.
        mAdLoadTimeStamp = System.currentTimeMillis();
        mAdEvents = new ArrayList<HashMap<String, String>>();
        mAdEvents.add(Flute.getDebugEvent(mAdLoadTimeStamp,"loadAd",""));

        // Only appId and zoneId are required; the other keys may be absent and are then null.
        if (extrasAreValid(serverExtras)) {

            appId = serverExtras.get(APP_ID_KEY);
            zoneId = serverExtras.get(ZONE_ID_KEY);
            mVideoType = serverExtras.get(VIDEO_TYPE_KEY);
            mCurrencyName = serverExtras.get(CURRENCY_NAME_KEY);
            mAmount = serverExtras.get(AMOUNT_KEY);
            mPassScan = serverExtras.get(PASS_SCAN_KEY);

            mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");

            // The whole server extras map is kept as a string for the debug log.
            mParams = serverExtras.toString();
        } else {
            // Fail if we don't have valid params to request an ad with.
            mInterstitialListener.onInterstitialFailed(FluteErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // Configuration runs only while Flute's flag is unset and then sets it, so later loads
        // reuse the first configuration. The context is cast to Activity, so a non-Activity
        // context throws ClassCastException here.
        if (!Flute.getIsAdColonyInit()) {
            // A non-empty Flute user id goes through AdColonyAppOptions; a null or empty id uses
            // the plain configure overload.
            if(Flute.getUserId() != null && Flute.getUserId().length() > 0) {
                AdColonyAppOptions app_options = new AdColonyAppOptions().setUserID(Flute.getUserId());
                AdColony.configure((Activity)context, app_options, appId, zoneId);
            }else {
                AdColony.configure((Activity)context, appId, zoneId);
            }
            Flute.setIsAdColonyInit(true);
        }

        //set reward callback listener
        if("rewarded".equalsIgnoreCase(mVideoType)) {
            AdColony.setRewardListener(rewardListener);
        }

        // Reset to true on every load, so onResume waits for this request's fill before it
        // re-requests.
        isAdColonyFirstRequest = true;
        //request interstitial ad, options, and listener
        AdColony.requestInterstitial(zoneId, listener, ad_options);
        // The timeout is armed only in scan mode and unless passScan equals "keep", ignoring case;
        // both fill and no-fill cancel it.
        if(Flute.getVideoScanMode() && !"keep".equalsIgnoreCase(mPassScan)) {
            mHandler.postDelayed(mTimeOutRunnable,5000);
        }
    }

    Runnable mTimeOutRunnable = new Runnable() {
        public void run() {
            // Reports NETWORK_NO_FILL when, 5000 ms after the request, no ad has been filled or
            // the stored ad has expired; nothing is reported if the context is gone or no listener
            // is set.
            if (mAdColonyInterstitial ==null || mAdColonyInterstitial.isExpired()) {
                Context context = contextWeakReference.get();
                if (mInterstitialListener != null && context != null) {
                    mInterstitialListener.onInterstitialFailed(FluteErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    };

    /**
     * Registered only for the "rewarded" video type, and only successful rewards reach the
     * listener.
     */
    final AdColonyRewardListener rewardListener = new AdColonyRewardListener() {

        @Override
        public void onReward(AdColonyReward adColonyReward) {
            if (adColonyReward.success()) {
                // Reward amount comes from server extras and must parse as a decimal int, for
                // example "10" gives 10. Without the amount extra it is 0.
                mInterstitialListener.onInterstitialRewarded(mCurrencyName, mAmount == null ? 0 : Integer.parseInt(mAmount));
            }
        }
    };

    final AdColonyInterstitialListener listener = new AdColonyInterstitialListener(){

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Cancelling only in scan mode matches arming only in scan mode; a fill that arrives
            // after the timeout has fired still reports loaded.
            if(Flute.getVideoScanMode()) {
                mHandler.removeCallbacks(mTimeOutRunnable);
            }

            if(isAdColonyFirstRequest) {
                isAdColonyFirstRequest = false;
            }

            // Stored before notifying, because a showInterstitial called from onInterstitialLoaded
            // reads this field.
            mAdColonyInterstitial = ad;
            mInterstitialListener.onInterstitialLoaded();
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            if(Flute.getVideoScanMode()) {
                mHandler.removeCallbacks(mTimeOutRunnable);
            }
            mInterstitialListener.onInterstitialFailed(FluteErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            mInterstitialListener.onInterstitialShown();
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            mInterstitialListener.onInterstitialDismissed();
        }
    };

    @Override
    protected LifecycleListener getLifecycleListener() {
        return new BaseLifecycleListener() {
            @Override
            public void onResume(final Activity activity) {
                // Re-requests happen only after the first fill, and only when no ad is held or the
                // held ad has expired.
                if(!isAdColonyFirstRequest) {
                    if (mAdColonyInterstitial == null || mAdColonyInterstitial.isExpired()) {
                        // Request dispatch of a new interstitial ad to replace the expiring ad.
                        AdColony.requestInterstitial(zoneId, listener, ad_options);
                    }
                }
            }
        };
    }

    @Override
    protected void showInterstitial() {
        // Must follow onInterstitialLoaded, since it dereferences the ad stored by
        // onRequestFilled.
        mAdColonyInterstitial.show();

        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "showInterstitial", ""));
    }

    @Override
    protected void onInvalidate() {
        if(Flute.getVideoScanMode()) {
            mHandler.removeCallbacks(mTimeOutRunnable);
        }

        // Sends the events under type "interstitial" and network "adcolony", together with the ad
        // unit id, the extras string and the load timestamp.
        Flute.sendDebugLog("interstitial","adcolony", mAdUnitId, mParams, mAdLoadTimeStamp, mAdEvents.toString());
    }

    /**
     * Checks only that the keys are present; a key mapped to an empty value passes.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        return serverExtras.containsKey(APP_ID_KEY) && serverExtras.containsKey(ZONE_ID_KEY);
    }
}
