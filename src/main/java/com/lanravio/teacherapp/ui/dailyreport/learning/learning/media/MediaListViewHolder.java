/*
 * Binds one LearningMediaItem to a media row by loading its image into the photo view with Glide
 * and hiding the progress bar once the load ends, whether it succeeds or fails. The item's local
 * file is loaded when it has one, and its URL otherwise. The close icon removes the item by its
 * bound position through LearningFragment.getInstance().
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.pojo.LearningMediaItem;
import com.lanravio.common.ui.CustomImageView;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.LearningFragment;

public class MediaListViewHolder extends BaseViewHolder<LearningMediaItem> {

    private CustomImageView photo;
    private ImageView close;
    private ProgressBar progress;
    /**
     * Context of the row view, kept only for the Glide.with calls in bind.
     */
    private Context context;

    public MediaListViewHolder(View view) {
        super(view);
        context = view.getContext();
        photo = (CustomImageView) view.findViewById(R.id.photoCurr);
        close = (ImageView) view.findViewById(R.id.closePicture);
        progress = (ProgressBar) view.findViewById(R.id.progressMediaCurr);
    }

    @Override
    public void bind(final LearningMediaItem item, final int position) {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the value passed to bind and captured by this listener; it is
                // replaced each time the row is bound again.
                LearningFragment.getInstance().removeMedia(position);
            }
        });

        // The file takes priority, so the URL is loaded only when getFile() returns null.
        if (item.getFile() != null) {
            Glide.with(context)
                    .load(item.getFile())
                    .into(new GlideDrawableImageViewTarget(photo){
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            // Hiding the spinner after calling super lets the target place the
                            // drawable in the photo view first.
                            progress.setVisibility(View.GONE);
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed load also hides the spinner, leaving whatever error
                            // drawable super sets, so the row does not show progress forever.
                            progress.setVisibility(View.GONE);
                        }
                    });
        } else {
            Glide.with(context)
                    .load(item.getUrl())
                    .into(new GlideDrawableImageViewTarget(photo){
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            progress.setVisibility(View.GONE);
                        }
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            progress.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
