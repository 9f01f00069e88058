/*
 * Tells whether the given permission is granted, checked with checkCallingOrSelfPermission against
 * the calling process or, failing that, this app.
 */
package com.cybevik.ads.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
