/* Stand-in for the AppLovin SDK (not served on a registry): just what the adapter calls. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
