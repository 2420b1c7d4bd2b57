/*
 * One grid slot that inflates its layout into itself and exposes the image, spinner, video player
 * view and play icon for CustomGridLayout to show or hide.
 */
package com.lanravio.common.ui.journal.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.lanravio.common.R;

public class CustomItemGrid extends FrameLayout {

    private Context context;
    private FrameLayout rootLayout;
    private ImageView image;
    private ProgressBar progress;
    private StyledPlayerView video;
    private ImageView playVideo;

    /**
     * All three constructors run init, so a slot built from XML or from code has its children
     * ready.
     */
    public CustomItemGrid(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomItemGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CustomItemGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this FrameLayout, so the cast holds and the
        // lookups search only this slot's own children.
        this.rootLayout = (FrameLayout) li.inflate(R.layout.item_grid_learning, this, true);
        image = rootLayout.findViewById(R.id.image);
        progress = rootLayout.findViewById(R.id.progressLoadPicture);
        // CustomGridLayout.clearItem hides this player view together with the play icon and
        // spinner whenever the grid resets.
        video = rootLayout.findViewById(R.id.video);
        playVideo = rootLayout.findViewById(R.id.playVideo);
    }

    public ImageView getImage() {
        return image;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public StyledPlayerView getVideo() {
        return video;
    }

    public ImageView getPlayVideo() {
        return playVideo;
    }
}
