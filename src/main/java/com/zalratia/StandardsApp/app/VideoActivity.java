/*
 * Takes a url from its intent, plays it in the layout's VideoView, and finishes when playback
 * completes, which returns to the screen that started it.
 */
package com.zalratia.StandardsApp.app;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.VideoView;

import com.zalratia.StandardsApp.R;

/**
 * Plays the video at the url extra and closes when it ends.
 */
public class VideoActivity extends AppFragmentActivity {

    private static final boolean DEBUG = false;
    private static final String TAG = "VideoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);

        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "playing " + url);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // Registered before start, so even a very short clip ends the screen.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        // May be called before the video is prepared; VideoView begins playing once it is.
        videoView.start();
    }
}
