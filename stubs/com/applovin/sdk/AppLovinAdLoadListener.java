/* Stand-in for the AppLovin SDK (not served on a registry): just what the adapter calls. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
