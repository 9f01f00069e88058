package com.cybevik.ads.volley;

import com.android.volley.NetworkResponse;

/**
 * Volley's error under the library's name.
 */
public class VolleyError extends com.android.volley.VolleyError {
    public VolleyError(NetworkResponse response) {
        super(response);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
