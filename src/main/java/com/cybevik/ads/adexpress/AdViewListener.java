/*
 * Callbacks an ad view sends its host: loaded, failed with a FluteErrorCode, or clicked.
 */
package com.cybevik.ads.adexpress;

import com.cybevik.ads.mobileads.FluteErrorCode;

public interface AdViewListener {
    void onAdLoaded();

    void onAdFailed(FluteErrorCode errorCode);

    void onAdClicked();
}
