/*
 * LifecycleListener that does nothing on resume, for adapters needing no hook.
 */
package com.cybevik.ads.common;

import android.app.Activity;

public class BaseLifecycleListener implements LifecycleListener {
    @Override
    public void onResume(Activity activity) {
    }
}
