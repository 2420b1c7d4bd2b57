/*
 * Shows a conversation's photo and video attachments in a three-column grid, where date items take
 * a full row as headers above the media that follow them. The fragment supplies the adapter, the
 * grid layout manager and the attachment filter (matchAttachment) to its base class. Clicking a
 * media cell opens MessagePhotoGalleryActivity with every attachment currently in the adapter. The
 * span lookup, the click handler and onPause all read the inherited adapter field, which must
 * already hold the PhotoViewAdapter built by createAdapter. Video-thumbnail loaders register on a
 * shared disposable, and onPause clears it.
 */
package com.lanravio.common.ui.messages.attachments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.R;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.album.SquareThumbnailItemView;
import com.lanravio.common.ui.base.BaseListAdapter;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.common.ui.journal.task.VideoThumbnailRx;
import com.lanravio.common.ui.picturegallery.MessagePhotoGalleryActivity;
import com.lanravio.common.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class PhotoVideoFragment extends BaseAttachmentFragment
{
    public static PhotoVideoFragment newInstance(Long conversationId)
    {
        PhotoVideoFragment photoVideoFragment = new PhotoVideoFragment();
        Bundle argument = new Bundle();
        // putLong takes a primitive, so the boxed id is unboxed here and a null conversationId
        // throws NullPointerException.
        argument.putLong("KEY_CONVERSATION_ID", conversationId);
        photoVideoFragment.setArguments(argument);
        return photoVideoFragment;
    }

    @Override
    public BaseListAdapter createAdapter()
    {
        PhotoViewAdapter adapter = new PhotoViewAdapter();
        adapter.setOnItemClickListener(click -> {
            // Date items in the list also reach this listener, so only Attachment items open the
            // gallery.
            if (click.getItem() instanceof Attachment)
            {
                Attachment clickAttachment = (Attachment) click.getItem();
                List<Attachment> listAttach = new ArrayList<>();
                List<Object> sourceList = adapter.getItems();
                // Collects only Attachment items in display order and skips DateTime headers. For
                // example, with items [date, A, B, date, C] and a click on B, the gallery gets [A,
                // B, C] and starts at B.
                for (Object object: sourceList)
                {
                    if (object instanceof Attachment)
                        listAttach.add((Attachment) object);
                }
                MessagePhotoGalleryActivity.start(getContext(), new ArrayList<>(listAttach), clickAttachment, true);
            }
        });
        return adapter;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager()
    {
        // A date header spans every column, so the span count is also the header's span size.
        final int spanCount = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Reads the inherited adapter field at layout time. For example, with items [date,
                // A, B, C, D] the rows are: date alone, then A B C, then D.
                Object obj = adapter.getItemByPos(position);
                if (obj instanceof DateTime)
                    return spanCount;
                else
                    return 1;
            }
        });
        return gridLayoutManager;
    }

    private class PhotoViewAdapter extends BaseListAdapter<Object>
    {
        /**
         * The view type is chosen by the item's class, DateTime or Attachment, because both kinds
         * share one Object list.
         */
        private static final int TYPE_DATE = 0;
        private static final int TYPE_PHOTO_VIDEO = 1;

        @Override
        public int getItemViewType(int position)
        {
            // Items that are neither dates nor attachments fall back to the base adapter's view
            // type.
            Object object = getItemByPos(position);
            if (object instanceof DateTime)
                return TYPE_DATE;
            else if (object instanceof Attachment)
                return TYPE_PHOTO_VIDEO;
            else
                return super.getItemViewType(position);
        }

        @Override
        public BaseViewHolder<Object> onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // View types other than the two constants match no case and leave the holder null.
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_DATE:
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_date_attachments, parent, false);
                    viewHolder = new DateViewHolder(view);
                    break;
                case TYPE_PHOTO_VIDEO:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo_video, parent, false);
                    viewHolder = new PhotoVideoViewHolder(view);
                    break;
            }
            return viewHolder;
        }

        /**
         * Clears the disposable shared with every VideoThumbnailRx this adapter created, which
         * drops thumbnail work still pending for cells. The fragment's onPause calls this.
         */
        public void onPause()
        {
            disposable.clear();
        }

        private class PhotoVideoViewHolder extends BaseViewHolder<Object>
        {
            public SquareThumbnailItemView image;
            public ProgressBar progress;
            public ImageView videoButton;

            public PhotoVideoViewHolder(View itemView)
            {
                super(itemView);
                image = (SquareThumbnailItemView)itemView.findViewById(R.id.image);
                progress = itemView.findViewById(R.id.progressLoadPicture);
                videoButton = itemView.findViewById(R.id.playVideo);
            }

            @Override
            public void bind(Object obj, int position)
            {
                // The cast holds because this holder is created only for TYPE_PHOTO_VIDEO, which
                // getItemViewType gives only to Attachment items.
                Attachment attachment = (Attachment)obj;
                int type = FormatUtils.getFormatType(attachment.getFormat());
                // Format type 3 goes to the video-thumbnail loader. Every other type is loaded
                // straight from its URL with Glide, and the play button is hidden.
                if (type != 3)
                {
                    videoButton.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    String url = attachment.getUrl();
                    Glide.with(itemView.getContext()).
                            load(url).
                            into(new GlideDrawableImageViewTarget(image) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation animation)
                                {
                                    super.onResourceReady(resource, animation);
                                    progress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable)
                                {
                                    super.onLoadFailed(e, errorDrawable);
                                    progress.setVisibility(View.GONE);
                                }
                            });
                } else
                {
                    bindVideoThumbnail(attachment.getUrl());
                }
            }

            public void bindVideoThumbnail(String url)
            {
                // A new loader is made on each bind. Registering it on the shared disposable lets
                // onPause cancel it.
                VideoThumbnailRx videoThumbnail = new VideoThumbnailRx(itemView.getContext(), disposable);
                videoThumbnail.showThumbnail(url, image, videoButton, progress);
            }
        }
    }

    @Override
    public boolean matchAttachment(Attachment attachment)
    {
        String format = attachment.getFormat();
        int formatType = FormatUtils.getFormatType(format);
        // Keeps only format types 1 and 3. Type 3 is drawn by the video-thumbnail path in bind,
        // and type 1 is loaded through Glide.
        return formatType == 1 || formatType == 3;
    }

    @Override
    public void onPause()
    {
        // The cast is valid because createAdapter always returns a PhotoViewAdapter.
        super.onPause();
        ((PhotoViewAdapter)adapter).onPause();
    }
}
