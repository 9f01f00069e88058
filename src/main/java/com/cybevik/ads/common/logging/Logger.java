/*
 * Writes debug messages to Logcat under the tag "Flute".
 */
package com.cybevik.ads.common.logging;

import android.util.Log;

public class Logger {
    public static void debug(String message) {
        Log.d("Flute", message);
    }
}
