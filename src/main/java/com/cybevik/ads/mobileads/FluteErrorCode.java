/*
 * Three named error codes as an enum, with no fields or methods.
 */
package com.cybevik.ads.mobileads;

public enum FluteErrorCode {
    NETWORK_NO_FILL, ADAPTER_CONFIGURATION_ERROR, UNSPECIFIED
}
