/*
 * Implements the interstitial listener by turning each callback into a short string, appended to
 * calls in order and printed, so a test checks the whole sequence with one assertEquals.
 */
package com.cybevik.ads.adapter;

import com.cybevik.ads.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.cybevik.ads.mobileads.FluteErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The mediation caller's listener: records each call. */
public class RecordingListener implements CustomEventInterstitialListener {
    public final List<String> calls = new ArrayList<String>();

    /**
     * Reads the arguments as alternating keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
     */
    public static Map<String, String> extras(String... keysAndValues) {
        Map<String, String> extras = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) extras.put(keysAndValues[i], keysAndValues[i + 1]);
        return extras;
    }

    private void record(String call) {
        calls.add(call);
        System.out.println("listener: " + call);
    }

    public void onInterstitialLoaded() { record("loaded"); }
    public void onInterstitialFailed(FluteErrorCode errorCode) { record("failed " + errorCode); }
    public void onInterstitialShown() { record("shown"); }
    public void onInterstitialClicked() { record("clicked"); }
    public void onInterstitialDismissed() { record("dismissed"); }
    /**
     * String concatenation turns a null currency into "null", which is the text the tests expect.
     */
    public void onInterstitialRewarded(String currencyName, int amount) { record("rewarded " + currencyName + " " + amount); }
}
