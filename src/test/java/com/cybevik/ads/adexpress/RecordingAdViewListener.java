/*
 * Records each AdViewListener callback as a string in calls, in order, and prints it;
 * NativeAdViewAdvancedTest subclasses it to check state before recording.
 */
package com.cybevik.ads.adexpress;

import com.cybevik.ads.mobileads.FluteErrorCode;

import java.util.ArrayList;
import java.util.List;

/** The app's listener: records each call. */
public class RecordingAdViewListener implements AdViewListener {
    public final List<String> calls = new ArrayList<String>();

    private void record(String call) {
        calls.add(call);
        System.out.println("ad view listener: " + call);
    }

    public void onAdLoaded() { record("loaded"); }
    public void onAdFailed(FluteErrorCode errorCode) { record("failed " + errorCode); }
    public void onAdClicked() { record("clicked"); }
}
