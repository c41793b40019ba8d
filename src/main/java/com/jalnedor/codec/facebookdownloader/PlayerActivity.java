/*
 * Plays one video full screen. The activity lays out a CustomVideoView, attaches a MediaController
 * anchored to it for play, pause and seek controls, and starts playing the "url" extra at once.
 */
package com.jalnedor.codec.facebookdownloader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.jalnedor.codec.facebookdownloader.Widget.CustomVideoView;

/**
 * Plays the video given in the "url" extra: a remote URL from the browser or a saved file's path.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        CustomVideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // The extra must be set, because Uri.parse throws on null. A plain file path parses to a
        // Uri with no scheme.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
