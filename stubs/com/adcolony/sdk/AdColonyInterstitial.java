/* Stand-in for the AdColony SDK (not served on a registry): just what the adapter calls. */
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /** Plays the ad through: opened, rewarded, closed; it is expired afterwards. */
    public void show() {
        // Fires synchronously; real AdColony calls these later, as the ad plays.
        listener.onOpened(this);
        if (AdColony.rewardListener != null) {
            AdColony.rewardListener.onReward(new AdColonyReward());
        }
        expired = true;
        listener.onClosed(this);
    }

    public boolean isExpired() {
        return expired;
    }
}
