/*
 * Grid adapter that draws each attachment as a square cell. mp4 attachments get a video thumbnail
 * through VideoThumbnailRx, and every other format is loaded as an image with Glide.
 * setAttachments provides the list, and a null list counts as empty. Cells are reused through a
 * ViewHolder kept in the view's tag. The context field is updated on each getView and is read by
 * ViewHolder.bindVideoThumbnail. Every thumbnail loader shares one CompositeDisposable, which
 * onPause clears. The view-type overrides keep a cell from being reused at another position.
 */
package com.lanravio.common.ui.messages.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.album.SquareThumbnailItemView;
import com.lanravio.common.ui.journal.task.VideoThumbnailRx;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class MediaGalleryAdapter extends BaseAdapter
{
    private List<Attachment> attachments;
    private Activity activity;
    private Context context;
    private CompositeDisposable disposable = new CompositeDisposable();

    public MediaGalleryAdapter(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // A null list reports zero items, so the grid can be attached before setAttachments runs.
        if (attachments == null)
            return 0;
        else
            return attachments.size();
    }

    @Override
    public Attachment getItem(int position)
    {
        return attachments.get(position);
    }

    public long getItemId(int position)
    {
        return attachments.hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder holder = null;
        if (view == null)
        {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.item_learning_album, null);
            holder.image = (SquareThumbnailItemView) view.findViewById(R.id.image);
            holder.progress = view.findViewById(R.id.progressLoadPicture);
            holder.videoButton = view.findViewById(R.id.playVideo);
            view.setTag(holder);
        } else
            holder = (ViewHolder)view.getTag();

        // This is stored on the adapter because the holder's bindVideoThumbnail reads it instead
        // of taking a parameter.
        context = view.getContext();

        Attachment currentAttachment = getItem(position);
        // The comparison ignores case, so both "MP4" and "mp4" take the video path. Every other
        // format is handed to Glide as an image.
        if (!currentAttachment.getFormat().equalsIgnoreCase("mp4"))
        {
            holder.image.setVisibility(View.VISIBLE);
            String url = currentAttachment.getUrl();
            // The anonymous target can capture only effectively final locals, and holder is
            // reassigned above, so a final copy is captured instead.
            ViewHolder holder1 = holder;
            Glide.with(activity).
                    load(url).
                    into(new GlideDrawableImageViewTarget(holder.image) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation animation)
                        {
                            super.onResourceReady(resource, animation);
                            holder1.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable)
                        {
                            super.onLoadFailed(e, errorDrawable);
                            holder1.progress.setVisibility(View.GONE);
                        }
                    });

        } else
        {
            holder.bindVideoThumbnail(currentAttachment.getUrl());
        }
        return (view);
    }

    public void onPause()
    {
        // CompositeDisposable.clear disposes every pending thumbnail subscription and keeps the
        // container usable, so later getView calls can still add new loaders.
        disposable.clear();
    }

    public void setAttachments(List<Attachment> attachments)
    {
        // The list is stored by reference, and notifyDataSetChanged makes the grid query count and
        // views again.
        this.attachments = attachments;
        this.notifyDataSetChanged();
    }
    //Видео не будет повторяться
    @Override
    public int getItemViewType(int position) {
        // Each of the first getViewTypeCount positions gets its own type. For example, position 5
        // gets type 5, so a recycled view offered for position 5 can only be one that was built
        // for position 5.
        return position < getViewTypeCount() ? position : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter requires getItemViewType to stay below this count, so positions from 127
        // onward use the ignored view type and are never recycled.
        return 127;
    }

    private class ViewHolder
    {
        public SquareThumbnailItemView image;
        public ProgressBar progress;
        public ImageView videoButton;

        public ViewHolder()
        {
        }

        public void bindVideoThumbnail(String url)
        {
            // Uses the adapter's context field, set by the most recent getView, and the shared
            // disposable so onPause can cancel this load.
            VideoThumbnailRx videoThumbnail = new VideoThumbnailRx(context, disposable);
            videoThumbnail.showThumbnail(url, image, videoButton, progress);
        }
    }
}
