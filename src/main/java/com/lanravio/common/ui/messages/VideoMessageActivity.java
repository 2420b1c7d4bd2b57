/*
 * Plays a video attachment's URL in a framework VideoView with the standard media controls. start
 * passes only the URL, and onCreate wires the controller and begins playback at once.
 */
package com.lanravio.common.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.R;

/**
 * Plain VideoView player for a video attachment, used where ExoPlayer is not available (old
 * Android versions).
 */
public class VideoMessageActivity extends AppCompatActivity {

    private static final String KEY_VIDEO_URL = "KEY_VIDEO_URL";

    public static void start(Context context, Attachment attachment) {
        Intent intent = new Intent(context, VideoMessageActivity.class);
        intent.putExtra(KEY_VIDEO_URL, attachment.getUrl());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_message);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the video view places the play, pause and seek bar over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        String url = getIntent().getStringExtra(KEY_VIDEO_URL);
        // With no URL extra the view stays empty and nothing is started.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            // start may come before the stream is prepared; VideoView begins playing once it is
            // ready.
            videoView.start();
        }
    }
}
