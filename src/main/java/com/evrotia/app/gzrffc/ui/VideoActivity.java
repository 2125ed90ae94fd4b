/*
 * Plays the video whose address arrives in the url extra, with a media controller attached to the
 * VideoView. Playback starts only once the player reports it is prepared, and it is paused
 * whenever the activity pauses.
 */
package com.evrotia.app.gzrffc.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evrotia.app.gzrffc.R;

/**
 * <p>
 * <strong>Description : </strong> 视频播放界面
 * </p>
 */
public class VideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener {
    private VideoView newsVideo;
    private MediaController controller;
    private String videoUrl = "";

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_video);
        newsVideo = (VideoView) findViewById(R.id.news_video);
    }

    @Override
    protected void initListeners() {
        newsVideo.setOnPreparedListener(this);
    }

    @Override
    protected void initActions() {
        videoUrl = getIntent().getStringExtra("url");
        Log.i(TAG, videoUrl);
        controller = new MediaController(this);
        newsVideo.setMediaController(controller);
        // Setting the URI starts preparation; onPrepared then calls start, so playback never
        // begins before the video is ready.
        newsVideo.setVideoURI(Uri.parse(videoUrl));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        newsVideo.start();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        newsVideo.pause();
    }
}
