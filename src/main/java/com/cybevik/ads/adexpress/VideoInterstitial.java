/*
 * Loads an ad unit as an interstitial with a video, shows it through VideoInterstitialActivity,
 * and turns what that activity reports into CustomEventInterstitialListener calls and tracking
 * requests. The caller sets the unit id, the optional reward and the listener, then calls loadAd;
 * the answer arrives on the main thread, and isReady turns true once an ad is kept.
 * showInterstitial stores this instance in the static sShowing before launching the activity,
 * which reads it in onCreate and later calls onShown, onClicked, onCompleted and onDismissed.
 * destroy cancels a request still in flight.
 */
package com.cybevik.ads.adexpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.cybevik.ads.adexpress.network.AdResponse;
import com.cybevik.ads.adexpress.network.JsonAdRequest;
import com.cybevik.ads.adexpress.network.NativeResponse;
import com.cybevik.ads.common.AdFormat;
import com.cybevik.ads.common.tracking.event.TrackingRequestType;
import com.cybevik.ads.common.util.IntentLauncher;
import com.cybevik.ads.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.cybevik.ads.mobileads.FluteErrorCode;
import com.cybevik.ads.network.Networking;
import com.cybevik.ads.network.TrackingRequest;

import java.util.List;

/**
 * An AdExpress video interstitial: the first ad of its unit, ready when it has a video, which
 * VideoInterstitialActivity plays. Events go to the mediation listener.
 */
public class VideoInterstitial {
    // the interstitial being shown, for VideoInterstitialActivity
    static VideoInterstitial sShowing;

    private final Context mContext;
    /**
     * Currency name and amount are the reward; the amount stays a string until playback completes.
     */
    private String mAdUnitId, mCurrencyName, mAmount;
    private CustomEventInterstitialListener mListener;
    /**
     * Non-null only while a request is in flight, so destroy knows whether there is anything to
     * cancel.
     */
    private JsonAdRequest mAdRequest;
    /**
     * Package-visible so VideoInterstitialActivity can read the video URL; null until a load
     * succeeds.
     */
    NativeResponse mAd;

    public VideoInterstitial(Context context) {
        mContext = context;
    }

    /**
     * Needs setAdUnitId and setCustomEventInterstitialListener first: the listener is called
     * without a null check when the answer arrives.
     */
    public void loadAd() {
        String url = new AdUrlBuilder(mContext.getApplicationContext(), NativeAdView.isStorePictureSupported(mContext))
            .withAdUnitId(mAdUnitId).generateUrlString("ads.host.example");
        mAdRequest = new JsonAdRequest(url, AdFormat.INTERSTITIAL, mAdUnitId, mContext, new JsonAdRequest.Listener() {
            @Override
            public void onSuccess(AdResponse response) {
                // Cleared first, so a later destroy does not cancel a request that has already
                // finished.
                mAdRequest = null;
                List<NativeResponse> ads = JSON.parseArray(response.getStringBody(), NativeResponse.class);
                // Only the first ad in the array is considered; an empty array, a null parse
                // result or a first ad with no video is reported as no fill.
                if (ads != null && ads.size() > 0 && ads.get(0).getVideo() != null) {
                    mAd = ads.get(0);
                    mListener.onInterstitialLoaded();
                } else {
                    mListener.onInterstitialFailed(FluteErrorCode.NETWORK_NO_FILL);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every error, including a 204 with no ads and any non-200 status, is reported as
                // no fill.
                mAdRequest = null;
                mListener.onInterstitialFailed(FluteErrorCode.NETWORK_NO_FILL);
            }
        });
        Networking.getRequestQueue(mContext).add(mAdRequest);
    }

    public boolean isReady() {
        return mAd != null;
    }

    public void showInterstitial() {
        // Before a successful load this does nothing and the listener hears nothing.
        if (mAd != null) {
            // Set before the launch so the activity's onCreate finds this instance.
            sShowing = this;
            Intent intent = new Intent(mContext, VideoInterstitialActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
            // not an Activity, such as an application context.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            IntentLauncher.launchIntent(mContext, intent);
        }
    }

    /**
     * Cancels a pending request: its answer is then not delivered.
     */
    public void destroy() {
        if (mAdRequest != null) {
            mAdRequest.cancel();
            mAdRequest = null;
        }
    }

    void onShown() {
        mListener.onInterstitialShown();
        // Each impression URL gets its own request; nothing waits for them to finish.
        for (String url : mAd.getImptracker()) {
            TrackingRequest.makeTrackingHttpRequest(url, mContext, TrackingRequestType.IMPRESSION_REQUEST);
        }
    }

    void onClicked(Context context) {
        for (String url : mAd.getClktracker()) {
            TrackingRequest.makeTrackingHttpRequest(url, mContext, TrackingRequestType.CLICK_REQUEST);
        }
        mListener.onInterstitialClicked();
        // Opens the ad's click URL from the given context, which is the playing activity rather
        // than the loading context.
        IntentLauncher.launchIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getClk())));
    }

    /**
     * No reward without setAmout; an amount such as "3" gives 3, and a non-numeric amount makes
     * Integer.parseInt throw NumberFormatException.
     */
    void onCompleted() {
        if (mAmount != null) {
            mListener.onInterstitialRewarded(mCurrencyName, Integer.parseInt(mAmount));
        }
    }

    void onDismissed() {
        mListener.onInterstitialDismissed();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setCurrencyName(String currencyName) {
        mCurrencyName = currencyName;
    }

    public void setAmout(String amount) {
        mAmount = amount;
    }

    public void setCustomEventInterstitialListener(CustomEventInterstitialListener listener) {
        mListener = listener;
    }
}
