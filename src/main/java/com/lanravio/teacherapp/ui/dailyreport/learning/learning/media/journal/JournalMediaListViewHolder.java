/*
 * Binds one curriculum MediaItem to a media row on the editing screen. For MP4 items,
 * VideoThumbnailTask builds a thumbnail on a background thread; any other format is loaded from
 * the item's URL with Glide, and the progress bar is hidden once that load succeeds or fails. The
 * close icon passes both the item and its bound position to
 * LearningFragmentEdit.getInstance().removeMedia.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.media.journal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.pojo.curriculum.MediaItem;
import com.lanravio.common.ui.CustomImageView;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.edit.LearningFragmentEdit;
import com.lanravio.teacherapp.ui.dailyreport.learning.tasks.VideoThumbnailTask;

public class JournalMediaListViewHolder extends BaseViewHolder<MediaItem> {

    private CustomImageView photo;
    private ImageView close;
    private ProgressBar progress;
    private Context context;

    public JournalMediaListViewHolder(View view) {
        super(view);
        context = view.getContext();
        photo = (CustomImageView) view.findViewById(R.id.photoCurr);
        close = (ImageView) view.findViewById(R.id.closePicture);
        progress = (ProgressBar) view.findViewById(R.id.progressMediaCurr);
    }

    @Override
    public void bind(final MediaItem item, final int position) {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LearningFragmentEdit.getInstance().removeMedia(item, position);
            }
        });

        // The check ignores case, so "mp4" and "Mp4" also take the video branch; getFormat() must
        // return a non-null string or this call throws.
        if (item.getFormat().equalsIgnoreCase("MP4")) {
            // THREAD_POOL_EXECUTOR lets several rows build thumbnails in parallel instead of
            // queuing on AsyncTask's default serial executor; the task is given the URL, the
            // progress bar and the photo view.
            new VideoThumbnailTask(item.getUrl(), progress, photo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
