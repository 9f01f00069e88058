/*
 * Hook an adapter receives when the host activity resumes.
 */
package com.cybevik.ads.common;

import android.app.Activity;

public interface LifecycleListener {
    void onResume(Activity activity);
}
