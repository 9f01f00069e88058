/*
 * The kind of ad a request is for: native or interstitial.
 */
package com.cybevik.ads.common;

public enum AdFormat {
    NATIVE, INTERSTITIAL
}
