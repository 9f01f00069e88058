/* Stand-in for the AppLovin SDK (not served on a registry): just what the adapter calls. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private final String sdkKey;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    /**
     * Settings and context are ignored; each call builds anew.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        return new AppLovinSdk(sdkKey);
    }

    public void initializeSdk() {
    }

    public String getSdkKey() {
        return sdkKey;
    }
}
