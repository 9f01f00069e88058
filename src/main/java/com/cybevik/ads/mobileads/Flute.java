/*
 * Holds library-wide static state: the application context and device id set by initialize, a user
 * id, the video scan mode, two adapter init flags and an LRU cache of native ad JSON per unit.
 * sendDebugLog encodes an adapter's debug data as query parameters and fires it off as an untyped
 * tracking request. getDebugEvent builds the string map for one recorded event.
 */
package com.cybevik.ads.mobileads;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.LruCache;

import com.cybevik.ads.network.TrackingRequest;

import java.util.HashMap;

/**
 * Process-wide state of the library: the application context, the user and device ids, the
 * scan mode, the adapters' init flags and the AdExpress native cache.
 */
public class Flute {
    /**
     * Public and mutable, so any caller can change these image URLs at runtime.
     */
    public static String adexpressAdLogo = "http://ads.host.example/img/logo.png";
    public static String adexpressAdLable = "http://ads.host.example/img/label.png";

    /**
     * The application context, so no activity is kept alive by this static field.
     */
    private static Context sContext;
    private static String sUserId, sDeviceId;
    /**
     * All three start false until set.
     */
    private static boolean sVideoScanMode, sIsAdColonyInit, sIsAppLovinInit;
    // ad unit id -> JSON array of the ads not shown yet
    private static final LruCache<String, String> sAdExpressNativeCache = new LruCache<String, String>(32);

    /**
     * Must run before getDeviceId or sendDebugLog; otherwise the device id and context are null.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
        // Settings.Secure.ANDROID_ID is the device's per-app-signing-key identifier.
        sDeviceId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean getVideoScanMode() {
        return sVideoScanMode;
    }

    public static void setVideoScanMode(boolean videoScanMode) {
        sVideoScanMode = videoScanMode;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static boolean getIsAdColonyInit() {
        return sIsAdColonyInit;
    }

    public static void setIsAdColonyInit(boolean isAdColonyInit) {
        sIsAdColonyInit = isAdColonyInit;
    }

    public static boolean getIsAppLovinInit() {
        return sIsAppLovinInit;
    }

    public static void setIsAppLovinInit(boolean isAppLovinInit) {
        sIsAppLovinInit = isAppLovinInit;
    }

    public static LruCache<String, String> getAdExpressNativeCache() {
        return sAdExpressNativeCache;
    }

    public static HashMap<String, String> getDebugEvent(long time, String event, String desc) {
        HashMap<String, String> debugEvent = new HashMap<String, String>();
        // The time becomes a decimal string: 1500 gives "1500".
        debugEvent.put("time", Long.toString(time));
        debugEvent.put("event", event);
        debugEvent.put("desc", desc);
        return debugEvent;
    }

    /**
     * Sends an adapter's recorded events to the ad server in one GET. Needs initialize() first.
     */
    public static void sendDebugLog(String adType, String network, String adUnitId, String params, long loadTime, String events) {
        // appendQueryParameter percent-encodes each value, so JSON in params or events goes
        // through intact.
        String url = Uri.parse("http://ads.host.example/m/debug").buildUpon()
            .appendQueryParameter("adType", adType)
            .appendQueryParameter("network", network)
            .appendQueryParameter("adUnitId", adUnitId)
            .appendQueryParameter("params", params)
            .appendQueryParameter("loadTime", Long.toString(loadTime))
            .appendQueryParameter("events", events)
            .build().toString();
        // The type is null, so TrackingRequest logs "null sent: " followed by the URL.
        TrackingRequest.makeTrackingHttpRequest(url, sContext, null);
    }
}
