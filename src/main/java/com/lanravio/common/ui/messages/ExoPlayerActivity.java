/*
 * Plays a video attachment from its URL. start passes only the URL, and onCreate finds the player
 * view. onStart builds a fresh ExoPlayer and resumes at the kept position, and onStop saves that
 * position and releases the player.
 */
package com.lanravio.common.ui.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.lanravio.common.R;
import com.lanravio.common.pojo.Attachment;

/**
 * Full-screen player that streams a video attachment from its URL. The player lives between
 * onStart and onStop, and the position is kept across a stop so playback resumes where it was.
 */
public class ExoPlayerActivity extends AppCompatActivity {

    private static final String KEY_VIDEO_URL = "KEY_VIDEO_URL";

    private StyledPlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Milliseconds into the video, starting at 0. It is held only in this instance, so it goes
     * back to 0 if the activity is recreated.
     */
    private long playbackPosition;

    public static void start(Context context, Attachment attachment) {
        Intent intent = new Intent(context, ExoPlayerActivity.class);
        intent.putExtra(KEY_VIDEO_URL, attachment.getUrl());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        playerView = (StyledPlayerView) findViewById(R.id.player_view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        String url = getIntent().getStringExtra(KEY_VIDEO_URL);
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Without a URL the player is attached to the view but left empty, so nothing plays.
        if (url != null) {
            player.setMediaItem(MediaItem.fromUri(url));
            // Seeking before prepare makes the first load begin at the kept position; on the first
            // start that is 0.
            player.seekTo(playbackPosition);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            // The view is detached before the player is released. Nulling the field makes a later
            // onStop skip the release step.
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
    }
}
