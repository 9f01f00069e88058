/*
 * Builds the ad request URL for one ad unit from a host. The unit id is percent-encoded with
 * Uri.encode, and sp is 1 or 0 for store-picture support.
 */
package com.cybevik.ads.adexpress;

import android.content.Context;
import android.net.Uri;

public class AdUrlBuilder {
    private final boolean mStorePictureSupported;
    private String mAdUnitId;

    public AdUrlBuilder(Context context, boolean storePictureSupported) {
        mStorePictureSupported = storePictureSupported;
    }

    public AdUrlBuilder withAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        return this;
    }

    public String generateUrlString(String host) {
        return "http://" + host + "/m/ad?id=" + Uri.encode(mAdUnitId) + "&sp=" + (mStorePictureSupported ? "1" : "0");
    }
}
