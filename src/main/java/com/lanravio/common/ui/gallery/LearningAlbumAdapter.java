/*
 * Feeds the album grid with one square cell per attachment and picks how each cell's picture is
 * loaded. Items whose format is mp4 get a video thumbnail through VideoThumbnailRx, which shares
 * the adapter's CompositeDisposable. All others are loaded by Glide from the preview URL or, when
 * that is empty, the full URL. The list is supplied later through setAttachments, and onPause
 * clears the shared disposables.
 */
package com.lanravio.common.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.R;
import com.lanravio.common.ui.album.SquareThumbnailItemView;
import com.lanravio.common.ui.journal.task.VideoThumbnailRx;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class LearningAlbumAdapter extends BaseAdapter {

    /**
     * Null until setAttachments is called; meanwhile getCount reports 0, so no row is requested.
     */
    private List<AttachmentLearningAlbum> attachments;
    private Activity activity;
    /**
     * Refreshed from each view in getView, because ViewHolder.bindVideoThumbnail builds its
     * VideoThumbnailRx from it.
     */
    private Context context;
    /**
     * Shared by every VideoThumbnailRx this adapter creates, so onPause can clear their work in
     * one call.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public LearningAlbumAdapter(Activity activity) {
        this.activity = activity;

    }

    @Override
    public int getCount() {
        if (attachments == null) {
            return 0;
        }
        return attachments.size();

    }

    @Override
    public AttachmentLearningAlbum getItem(int i) {
        return attachments.get(i);
    }

    @Override
    public long getItemId(int position) {
        return attachments.hashCode();
    }

    @Override
    public int getViewTypeCount() {
        // The view type count must exceed any value returned by getItemViewType; positions from
        // 127 on are ignored by the recycler instead.
        return 127;
    }

    // Each position gets its own view type, so item views are not recycled between positions
    @Override
    public int getItemViewType(int position) {
        // Position 5 gets type 5, while position 130 gets IGNORE_ITEM_VIEW_TYPE and is never
        // handed a recycled view.
        return position < getViewTypeCount() ? position : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A new cell is inflated with its child views cached in a ViewHolder tag; a recycled cell
        // reuses that holder, which with per-position types means a view from the same position.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.item_learning_album, null);
            viewHolder.image = (SquareThumbnailItemView) view.findViewById(R.id.image);
            viewHolder.progress = (ProgressBar) view.findViewById(R.id.progressLoadPicture);
            viewHolder.videoButton = (ImageView) view.findViewById(R.id.playVideo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        context = view.getContext();
        final AttachmentLearningAlbum item = getItem(i);
        // Only the format string is checked, ignoring case, so MP4 also counts as video; any other
        // format is treated as a picture.
        if (item.getFormat().equalsIgnoreCase("mp4")) {
            viewHolder.bindVideoThumbnail(item.getUrl());
        } else {
            viewHolder.image.setVisibility(View.VISIBLE);


            String url = item.getPreviewURL();
            // TextUtils.isEmpty covers both a null and an empty preview URL, falling back to the
            // full-size URL.
            if (TextUtils.isEmpty(url)) {
                url = item.getUrl();
            }
            Glide.with(activity)
                    .load(url)
                    .into(new GlideDrawableImageViewTarget(viewHolder.image) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            // The spinner is hidden on both success and failure, so a broken image
                            // does not leave it spinning.
                            viewHolder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            viewHolder.progress.setVisibility(View.GONE);
                        }


                    });
        }

        return view;
    }

    public void onPause() {
        // clear disposes the current subscriptions but, unlike dispose, leaves the container
        // usable for thumbnails bound after the fragment resumes.
        disposable.clear();
    }

    public void setAttachments(List<AttachmentLearningAlbum> attachments) {
        this.attachments = attachments;
        // Makes the grid query getCount again and redraw with the new list.
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public SquareThumbnailItemView image;
        public ImageView videoButton;
        public ProgressBar progress;

        public void bindVideoThumbnail(String path) {
            // Uses the adapter's context field, so getView must set it before this call.
            VideoThumbnailRx task = new VideoThumbnailRx(context, disposable);
            task.showThumbnail(path, image, videoButton, progress);

        }

    }
}
