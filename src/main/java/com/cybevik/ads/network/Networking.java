/*
 * Gives every caller the same Volley request queue, created lazily on the first call. The method
 * is synchronized, so two threads cannot each create a queue.
 */
package com.cybevik.ads.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Networking {
    private static RequestQueue sRequestQueue;

    /**
     * One Volley queue for the process, made on first use.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            // Built with the application context so the queue does not keep the first caller's
            // activity alive.
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }
}
