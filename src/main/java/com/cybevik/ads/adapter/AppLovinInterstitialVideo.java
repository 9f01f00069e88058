/*
 * Adapts an AppLovin incentivized interstitial to the CustomEventInterstitial contract, with the
 * class itself acting as the load, reward, click, playback and display listener. loadInterstitial
 * records a debug event, requires appId in the server extras, and gets the AppLovin SDK instance
 * for that key. It initializes the SDK only while Flute reports it uninitialized, then preloads an
 * ad. showInterstitial plays the ad only when it is ready, and uses the placement overload when a
 * placement id is given. Each callback logs, forwards the matching event to the interstitial
 * listener where one exists, and appends a timestamped debug event that onInvalidate sends.
 */
package com.cybevik.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.cybevik.ads.common.LifecycleListener;
import com.cybevik.ads.mobileads.CustomEventInterstitial;
import com.cybevik.ads.mobileads.Flute;
import com.cybevik.ads.mobileads.FluteErrorCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppLovinInterstitialVideo extends CustomEventInterstitial implements AppLovinAdLoadListener,
    AppLovinAdRewardListener, AppLovinAdClickListener,
    AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener {
    /**
     * Keys for server extras passed into loadInterstitial().
     */

    public static final String APP_ID_KEY = "appId"; // for rewarded video ads
    public static final String PLACEMENT_ID_KEY = "placementId"; // for rewarded video ads
    public static final String CURRENCY_NAME_KEY = "currencyName"; // name of the user currency
    public static final String AMOUNT_KEY = "amount"; // for rewarded video ads
    public static final String PASS_SCAN_KEY = "passScan";

    private AppLovinIncentivizedInterstitial mAppLovinIncentivizedInterstitial;

    private WeakReference<Context> contextWeakReference;
    private CustomEventInterstitialListener mInterstitialListener;
    private AppLovinSdk mAppLovinSdk;
    private String appKey,placementId;
    private String mAdUnitId;
    private String mCurrencyName,mAmount,mPassScan;

    /**
     * Timestamped debug events, starting with loadAd; onInvalidate sends them as one string.
     */
    private ArrayList<HashMap<String,String>> mAdEvents;
    private String mParams;
    private long mAdLoadTimeStamp;

    @Override
    protected void loadInterstitial(final Context context, final CustomEventInterstitialListener
        customEventInterstitialListener, final Map<String, Object> localExtras,
        final Map<String, String> serverExtras) {
        contextWeakReference = new WeakReference<Context>(context);
        mInterstitialListener = customEventInterstitialListener;
        // The ad unit id, extras string and loadAd event are captured before validation, so
        // onInvalidate has them even after a configuration failure.
        mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
        mParams = serverExtras.toString();
        mAdLoadTimeStamp = System.currentTimeMillis();
        mAdEvents = new ArrayList<HashMap<String, String>>();
        mAdEvents.add(Flute.getDebugEvent(mAdLoadTimeStamp,"loadAd",""));

        // Only appId is required; placementId, currency name, amount and passScan may be missing
        // and then stay null.
        if (extrasAreValid(serverExtras)) {
            appKey = serverExtras.get(APP_ID_KEY);
            placementId = serverExtras.get(PLACEMENT_ID_KEY);

            mCurrencyName = serverExtras.get(CURRENCY_NAME_KEY);
            mAmount = serverExtras.get(AMOUNT_KEY);
            mPassScan = serverExtras.get(PASS_SCAN_KEY);
        } else {
            // Fail if we don't have valid params to request an ad with.
            mInterstitialListener.onInterstitialFailed(FluteErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        AppLovinSdkSettings settings = new AppLovinSdkSettings();
        // getInstance is called on every load with appId as the SDK key, while initializeSdk runs
        // only while Flute's flag is unset, after which the flag stays set.
        mAppLovinSdk = AppLovinSdk.getInstance( appKey, settings, context );
        if (!Flute.getIsAppLovinInit()) {
            mAppLovinSdk.initializeSdk();
            Flute.setIsAppLovinInit(true);
        }

        mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(mAppLovinSdk);
        // The preload result comes back to adReceived or failedToReceiveAd on this object.
        mAppLovinIncentivizedInterstitial.preload( this );
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected void showInterstitial() {
        // desc records in the debug event whether an ad was ready when show was called.
        String desc = "isAdLoaded";
        if(mAppLovinIncentivizedInterstitial.isAdReadyToDisplay()){
            // A null or empty placement id uses the overload without a placement; every "this"
            // argument is one of the listener interfaces this class implements.
            if(placementId != null && placementId.length() > 0) {
                //show with placement id and various callbacks
                mAppLovinIncentivizedInterstitial.show((Activity)contextWeakReference.get(), placementId, this, this, this, this);
            }
            else {
                //show with various callbacks
                mAppLovinIncentivizedInterstitial.show((Activity)contextWeakReference.get(), this, this, this, this);
            }

        }else{
            // When no ad is ready, no listener callback is made; only the noAdLoaded debug event
            // records the attempt.
            desc = "noAdLoaded";
            Log.d( "Flute", "Tried to show a AppLovin rewarded ad before it finished loading. Please try again." );
        }

        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "showInterstitial", desc));
    }

    @Override
    protected void onInvalidate() {
        // Sent under type "rewarded" and network "applovin", together with the ad unit id, the
        // extras string and the load timestamp.
        Flute.sendDebugLog("rewarded","applovin", mAdUnitId, mParams, mAdLoadTimeStamp, mAdEvents.toString());
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        Log.d( "Flute", "AppLovin rewarded ad loaded successfully." );
        mInterstitialListener.onInterstitialLoaded();

        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "adReceived", ""));
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        Log.d( "Flute", "AppLovin rewarded ad failed to load with error code " + errorCode );
        // Error code 204 maps to NETWORK_NO_FILL; any other code, for example 500, maps to
        // UNSPECIFIED.
        if(errorCode == 204){
            mInterstitialListener.onInterstitialFailed(FluteErrorCode.NETWORK_NO_FILL);
        }else{
            mInterstitialListener.onInterstitialFailed(FluteErrorCode.UNSPECIFIED);
        }

        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "failedToReceiveAd", Integer.toString(errorCode)));
    }

    /**
     * Declining is only logged and recorded; no listener event follows from here.
     */
    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        Log.d( "Flute", "User declined to view AppLovin rewarded ad.");
        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "userDeclinedToViewAd", ""));
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
        Log.d( "Flute", "AppLovin rewarded ad validation request exceeded quota with response: " + map );
        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "userOverQuota", map.toString()));
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
        Log.d( "Flute", "AppLovin rewarded ad validation request was rejected with response: " + map );
        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "userRewardRejected", map.toString()));
    }

    /**
     * Any exception, such as a ClassCastException when a map value is not a String, is swallowed,
     * and the debug event is then skipped.
     */
    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, final Map map) {
        try {
            String currencyName = (String) map.get("currency");
            String amountGivenString = (String) map.get("amount");

            Log.d("Flute", "AppLovin rewarded ad " + amountGivenString + " " + currencyName);
            // A missing amount shows as "null" instead of throwing.
            mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "userRewardVerified", amountGivenString + " " + currencyName));

        }catch (Exception e){
        }
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
        Log.d( "Flute", "AppLovin rewarded ad validation request failed with error code " + errorCode );
        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "validationRequestFailed", Integer.toString(errorCode)));
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        Log.d( "Flute", "AppLovin rewarded ad Video Started");
        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "videoPlaybackBegan", ""));
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        Log.d( "Flute", "AppLovin rewarded ad Video Ended");
        // The reward is granted only when fullyWatched is true. percentViewed and the server-side
        // validation callbacks play no part.
        if(fullyWatched){
            // Amount comes from server extras and must parse as a decimal int, for example "5"
            // gives 5. Without the amount extra it is 0.
            mInterstitialListener.onInterstitialRewarded(mCurrencyName, mAmount == null ? 0 : Integer.parseInt(mAmount));
        }
        // The debug event is appended whether or not the video was fully watched.
        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "videoPlaybackEnded", ""));
    }

    /**
     * adDisplayed, adHidden and adClicked map one-to-one onto the listener's shown, dismissed and
     * clicked events.
     */
    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        Log.d( "Flute", "AppLovin rewarded ad loaded Displayed");
        mInterstitialListener.onInterstitialShown();

        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "adDisplayed", ""));
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        Log.d( "Flute", "AppLovin rewarded ad loaded Hidden");
        mInterstitialListener.onInterstitialDismissed();

        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "adHidden", ""));
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        Log.d( "Flute", "AppLovin rewarded ad loaded Clicked");
        mInterstitialListener.onInterstitialClicked();

        mAdEvents.add(Flute.getDebugEvent(System.currentTimeMillis(), "adClicked", ""));
    }

    /**
     * Checks only that the appId key is present; an empty value passes and is used as the SDK key.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        return serverExtras.containsKey(APP_ID_KEY);
    }
}
