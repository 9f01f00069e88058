/*
 * Wraps a VideoInterstitial behind the CustomEventInterstitial contract. loadInterstitial takes
 * the ad unit id from local extras and the currency name and amount from server extras. It passes
 * them, with the caller's listener, straight to VideoInterstitial and starts loading, so load,
 * show and dismiss events reach the listener from VideoInterstitial and not from this class. In
 * Flute's video scan mode, a Handler timeout reports NETWORK_NO_FILL if the ad is not ready within
 * 5 seconds; onInvalidate cancels that timeout and destroys the VideoInterstitial.
 */
package com.cybevik.ads.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cybevik.ads.adexpress.VideoInterstitial;
import com.cybevik.ads.common.LifecycleListener;
import com.cybevik.ads.mobileads.CustomEventInterstitial;
import com.cybevik.ads.mobileads.Flute;
import com.cybevik.ads.mobileads.FluteErrorCode;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdExpressInterstitialVideo extends CustomEventInterstitial {
    /**
     * Keys for server extras passed into loadInterstitial().
     */

    public static final String AMOUNT_KEY = "amount"; // for rewarded video ads
    public static final String CURRENCY_NAME_KEY = "currencyName"; // name of the user currency
    public static final String PASS_SCAN_KEY = "passScan"; // "keep" skips the scan-mode timeout

    private VideoInterstitial mVideoInterstitial;
    private WeakReference<Context> contextWeakReference;
    private CustomEventInterstitialListener mInterstitialListener;
    private Handler mHandler;
    private String mAdUnitId;
    private String mCurrencyName,mAmount,mPassScan;

    @Override
    public void loadInterstitial(final Context context, final
    CustomEventInterstitialListener customEventInterstitialListener, final Map<String, Object> localExtras,
        final Map<String, String> serverExtras) {
        // The timeout reads this reference and reports nothing once the context has been
        // collected.
        contextWeakReference = new WeakReference<Context>(context);
        mInterstitialListener = customEventInterstitialListener;
        // The Handler binds to the calling thread's looper, so the timeout runs on that thread and
        // loadInterstitial must be called on a thread that has a looper.
        mHandler = new Handler();

        System.out.println("serverExtras : " + serverExtras);

        mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
        Log.i("Flute", "mAdUnitId : " + mAdUnitId);

        mCurrencyName = serverExtras.get(CURRENCY_NAME_KEY);
        mAmount = serverExtras.get(AMOUNT_KEY);
        mPassScan = serverExtras.get(PASS_SCAN_KEY);

        mVideoInterstitial = new VideoInterstitial(context);
        mVideoInterstitial.setAdUnitId(mAdUnitId);
        mVideoInterstitial.setCurrencyName(mCurrencyName);
        mVideoInterstitial.setAmout(mAmount);
        mVideoInterstitial.setCustomEventInterstitialListener(customEventInterstitialListener);
        mVideoInterstitial.loadAd();

        Log.i("Flute","AdExpressInterstitial in");
        // The timeout is armed only in scan mode and when passScan is not "keep" in any letter
        // case; for example, passScan "KEEP" skips it, and a missing passScan arms it.
        if(Flute.getVideoScanMode() && !"keep".equalsIgnoreCase(mPassScan)) {
            mHandler.postDelayed(mTimeOutRunnable,5000);
        }
    }

    /**
     * Runs once, 5000 ms after loading; a VideoInterstitial that reports isReady() by then
     * suppresses the failure.
     */
    Runnable mTimeOutRunnable = new Runnable() {
        public void run() {
            if (mVideoInterstitial ==null || !mVideoInterstitial.isReady()) {
                Context context = contextWeakReference.get();
                if (mInterstitialListener != null && context != null) {
                    mInterstitialListener.onInterstitialFailed(FluteErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    };

    @Override
    public void showInterstitial() {
        if (mVideoInterstitial != null) {
            mVideoInterstitial.showInterstitial();
        }
    }

    @Override
    public void onInvalidate() {
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (mVideoInterstitial != null) {
            mVideoInterstitial.destroy();
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }
}
