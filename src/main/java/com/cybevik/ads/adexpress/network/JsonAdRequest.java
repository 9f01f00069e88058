/*
 * Volley request that fetches an ad unit by GET without using the cache. A 200 is decoded into an
 * AdResponse and passed to the listener's onSuccess, while every other status becomes a
 * VolleyError for the listener's onErrorResponse.
 */
package com.cybevik.ads.adexpress.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cybevik.ads.common.AdFormat;

import java.nio.charset.StandardCharsets;

/**
 * GET of an ad unit from the ad server. A 200 body becomes an AdResponse; no fill (204) and error
 * statuses go to onErrorResponse.
 */
public class JsonAdRequest extends Request<AdResponse> {
    private final Listener mListener;

    public interface Listener extends Response.ErrorListener {
        void onSuccess(AdResponse response);
    }

    /**
     * Only the URL and listener are used; the format, unit id and context are not kept.
     */
    public JsonAdRequest(String url, AdFormat adFormat, String adUnitId, Context context, Listener listener) {
        // The listener also serves as Volley's error listener, since Listener extends
        // Response.ErrorListener.
        super(Method.GET, url, listener);
        mListener = listener;
        // With caching off, every load goes to the server.
        setShouldCache(false);
    }

    @Override
    protected Response<AdResponse> parseNetworkResponse(NetworkResponse response) {
        // Any status other than 200, a 204 included, fails here.
        if (response.statusCode != 200) {
            return Response.error(new VolleyError(response));
        }
        // The body is decoded as UTF-8; the cache entry is null because caching is off.
        return Response.success(new AdResponse.Builder()
            .setResponseBody(new String(response.data, StandardCharsets.UTF_8)).build(), null);
    }

    @Override
    protected void deliverResponse(AdResponse response) {
        // Volley delivers this on the main thread by default.
        mListener.onSuccess(response);
    }
}
