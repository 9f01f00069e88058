/*
 * Sends a URL once through the shared Volley queue, without waiting, and writes only a debug log
 * line saying whether it was sent or failed. The type appears only in that line.
 */
package com.cybevik.ads.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cybevik.ads.common.logging.Logger;
import com.cybevik.ads.common.tracking.event.TrackingRequestType;

public class TrackingRequest {
    /**
     * Fire-and-forget GET; the outcome is only logged.
     */
    public static void makeTrackingHttpRequest(final String url, Context context, final TrackingRequestType type) {
        // A StringRequest with no method is a GET; Volley runs it off the caller's thread and
        // calls these listeners on the main thread.
        Networking.getRequestQueue(context).add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // With a null type the message begins with "null".
                Logger.debug(type + " sent: " + url);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug(type + " failed: " + url);
            }
        }));
    }
}
