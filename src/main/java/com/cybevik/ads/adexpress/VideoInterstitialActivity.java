/*
 * Plays the video of the ad held in VideoInterstitial.sShowing in a full-screen VideoView and
 * reports back to that interstitial: a tap sends it onClicked, the end of playback onCompleted,
 * and the activity's destruction onDismissed.
 */
package com.cybevik.ads.adexpress;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays the shown VideoInterstitial's video: a tap opens the ad, closing dismisses it.
 */
public class VideoInterstitialActivity extends Activity {
    private VideoInterstitial mInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; showInterstitial must set it before starting this activity.
        mInterstitial = VideoInterstitial.sShowing;
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterstitial.onClicked(VideoInterstitialActivity.this);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mInterstitial.onCompleted();
            }
        });
        // Plays the first ad's video URL; loadAd only keeps an ad that has one.
        videoView.setVideoURI(Uri.parse(mInterstitial.mAd.getVideo()));
        videoView.start();
        // Called right after playback starts, which reports shown and sends the impression
        // trackers.
        mInterstitial.onShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every destroy, whether the video finished or not, reports a dismissal.
        mInterstitial.onDismissed();
    }
}
