/*
 * Sets a TextView's text, doing nothing when the view is null.
 */
package com.cybevik.ads.mopub;

import android.widget.TextView;

public class ViewTextSetter {
    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
