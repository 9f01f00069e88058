/*
 * Starts an activity from an intent; the caller adds any flags it needs.
 */
package com.cybevik.ads.common.util;

import android.content.Context;
import android.content.Intent;

public class IntentLauncher {
    public static void launchIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
