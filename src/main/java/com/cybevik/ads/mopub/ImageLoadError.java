/*
 * Why an image preload failed; only a download failure exists.
 */
package com.cybevik.ads.mopub;

public enum ImageLoadError {
    IMAGE_DOWNLOAD_FAILURE
}
