package com.cybevik.ads.adexpress;

import static com.cybevik.ads.TestAdServer.await;
import static com.cybevik.ads.TestAdServer.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.cybevik.ads.TestAdServer;
import com.cybevik.ads.mobileads.Flute;
import com.cybevik.ads.mopub.FSAdViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewAdvancedTest {
    @Test
    public void mainImageArrivesBeforeTheAdIsReportedLoaded() throws Exception {
        TestAdServer.start();
        Flute.getAdExpressNativeCache().evictAll();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FSAdViewLayout layout = new FSAdViewLayout(activity);
        final NativeAdViewAdvanced adView = new NativeAdViewAdvanced(activity);
        final RecordingAdViewListener listener = new RecordingAdViewListener() {
            @Override
            public void onAdLoaded() {
                assertNotNull(adView.getMainImgBitmap());
                super.onAdLoaded();
            }
        };
        adView.setAdUnitId("native");
        adView.setFSAdViewLayout(layout);
        adView.setAdViewListener(listener);
        adView.loadAd();
        await(() -> !listener.calls.isEmpty());
        assertEquals(Arrays.asList("loaded"), listener.calls);
        assertEquals(adView.getMainImgBitmap(), ((BitmapDrawable) layout.nativeAdImage.getDrawable()).getBitmap());
        awaitRequest("/t/imp\\?ad=1");
    }
}
