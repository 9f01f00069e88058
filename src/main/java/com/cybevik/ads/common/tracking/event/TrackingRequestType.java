/*
 * Kind of tracking request; TrackingRequest prints it in its log lines.
 */
package com.cybevik.ads.common.tracking.event;

public enum TrackingRequestType {
    IMPRESSION_REQUEST, CLICK_REQUEST
}
