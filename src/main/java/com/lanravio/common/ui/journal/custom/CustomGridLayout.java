/*
 * Shows up to five images or video thumbnails from a learning post in a two-line grid, with a "+N"
 * label when there are more. setPictures is the entry point: it makes a fresh CompositeDisposable,
 * resets every slot through clearData, gathers pictures and attachments into one list, sizes both
 * lines by the count, then fills the slots in list order. Images load through Glide, while mp4
 * entries go through the inner Holder to VideoThumbnailRx, which receives the shared disposable.
 * Callers read back which attachment landed in each slot through getItem1Data to getItem5Data.
 */
package com.lanravio.common.ui.journal.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.R;
import com.lanravio.common.pojo.curriculum.net.dailypost.AttachmentDailyPost;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;
import com.lanravio.common.pojo.curriculum.net.dailypost.PicturesDailyPost;
import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;
import com.lanravio.common.ui.journal.task.VideoThumbnailRx;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class CustomGridLayout extends LinearLayout {

    /**
     * Kept from the constructor; setLayoutParams and Holder.bind read it, while setPictures passes
     * its own context argument to Glide.
     */
    private Context context;
    private LinearLayout rootLayout;
    private LinearLayout line1;
    private LinearLayout line2;
    private FrameLayout lastItem;
    /**
     * Null until the first setPictures; each call replaces it with a new instance that video
     * thumbnail loads register with.
     */
    private CompositeDisposable disposable;
    private CustomItemGrid item1;
    private CustomItemGrid item2;
    private CustomItemGrid item3;
    private CustomItemGrid item4;
    private CustomItemGrid item5;

    private TextView moreMedia;

    private AttachmentLearningAlbum item1Data;
    private AttachmentLearningAlbum item2Data;
    private AttachmentLearningAlbum item3Data;
    private AttachmentLearningAlbum item4Data;
    private AttachmentLearningAlbum item5Data;

    /**
     * Replaced by a new empty list on every clearData, so a list taken earlier from getAttachments
     * is not the one the next setPictures fills.
     */
    private List<AttachmentLearningAlbum> attachmentLearningAlbums;

    public CustomGridLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public CustomGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public CompositeDisposable getDisposable() {
        return disposable;
    }

    private void init() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so rootLayout is this grid and
        // the layout's children are added beneath it.
        this.rootLayout = (LinearLayout) li.inflate(R.layout.custom_grid, this, true);
        line1 = rootLayout.findViewById(R.id.imageLine1);
        line2 = rootLayout.findViewById(R.id.imageLine2);
        moreMedia = rootLayout.findViewById(R.id.moreMedia);
        item1 = rootLayout.findViewById(R.id.item1);
        item2 = rootLayout.findViewById(R.id.item2);
        item3 = rootLayout.findViewById(R.id.item3);
        item4 = rootLayout.findViewById(R.id.item4);
        item5 = rootLayout.findViewById(R.id.item5);
        lastItem = rootLayout.findViewById(R.id.lastItem);
        // Runs after all lookups because clearData touches every slot, both lines and the label.
        clearData();
    }

    /**
     * Hides the slot and its overlays and restores clickability, undoing the non-clickable fifth
     * slot left by an earlier post with more than five attachments.
     */
    private void clearItem(CustomItemGrid item) {
        item.setVisibility(View.GONE);
        item.getPlayVideo().setVisibility(View.GONE);
        item.getProgress().setVisibility(View.GONE);
        item.getVideo().setVisibility(View.GONE);
        item.setClickable(true);
    }

    public void clearData( ) {
        clearItem(item1);
        clearItem(item2);
        clearItem(item3);
        clearItem(item4);
        clearItem(item5);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        lastItem.setVisibility(View.GONE);
        moreMedia.setText("");
        moreMedia.setVisibility(View.GONE);
        attachmentLearningAlbums = new ArrayList<>();
    }

    public void setPictures(LearningPost learningPost, Context context) {
        disposable = new CompositeDisposable();
        clearData();

        if (learningPost != null) {
            setAttachments(learningPost);
        }
        // Must follow setAttachments because the line heights depend on the attachment count.
        setLayoutParams();

        // Only indices 0 to 4 get a slot, and list order maps to slots 1, 3, 2, 4, 5, so two
        // attachments fill item1 and item3, one on each line.
        for (int i = 0; i < attachmentLearningAlbums.size(); i++) {
            String image = attachmentLearningAlbums.get(i).getUrl();
            String format = attachmentLearningAlbums.get(i).getFormat();
            if (i == 0) {
                line1.setVisibility(View.VISIBLE);
                item1Data = attachmentLearningAlbums.get(i);
                setImage(image, format, new Holder(item1), context);

            } else if (i == 1) {
                line2.setVisibility(View.VISIBLE);
                // A second attachment splits line2 in two; a fifth raises the sum to 3 and shows
                // lastItem.
                line2.setWeightSum(2);
                item3Data = attachmentLearningAlbums.get(i);
                setImage(image, format, new Holder(item3), context);

            } else if (i == 2) {
                item2Data = attachmentLearningAlbums.get(i);
                setImage(image, format, new Holder(item2), context);

            } else if (i == 3) {
                item4Data = attachmentLearningAlbums.get(i);
                setImage(image, format, new Holder(item4), context);

            } else if (i == 4) {
                line2.setWeightSum(3);
                lastItem.setVisibility(View.VISIBLE);
                item5Data = attachmentLearningAlbums.get(i);
                setImage(image, format, new Holder(item5), context);
            }
        }

        // For example, 8 attachments fill all five slots, show "+3", and make item5 stop taking
        // clicks.
        if (attachmentLearningAlbums.size() > 5) {
            item5.setClickable(false);
            moreMedia.setText("+" + (attachmentLearningAlbums.size() - 5));
            moreMedia.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Appends pictures first, each with its preview URL and any caption, then plain attachments
     * carrying only URL and format; a null list on either side is skipped. The resulting order
     * decides slot placement in setPictures.
     */
    private void setAttachments(LearningPost learningPost) {
        if (learningPost.getPictures() != null) {
            for (PicturesDailyPost picture : learningPost.getPictures()) {
                AttachmentLearningAlbum attachmentLearningAlbum = new AttachmentLearningAlbum(picture.getUrl(), picture.getFormat());
                attachmentLearningAlbum.setPreviewURL(picture.getPreviewURL());
                if (picture.getCaption() != null) {
                    attachmentLearningAlbum.setCaption(picture.getCaption());
                }
                attachmentLearningAlbums.add(attachmentLearningAlbum);
            }
        }

        if (learningPost.getAttachments() != null) {
            for (AttachmentDailyPost picture : learningPost.getAttachments()) {
                AttachmentLearningAlbum attachmentLearningAlbum = new AttachmentLearningAlbum(picture.getUrl(), picture.getFormat());
                attachmentLearningAlbums.add(attachmentLearningAlbum);
            }
        }
    }

    /**
     * Two or three attachments give both lines the dimen250 height, while one, or four and more,
     * use dimen350; an empty list leaves the current parameters untouched. Both lines share one
     * params object with weight 1.
     */
    private void setLayoutParams() {
        if (attachmentLearningAlbums.size() == 2) {
            LayoutParams param = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.dimen250));
            param.weight = 1.0f;
            line1.setLayoutParams(param);
            line2.setLayoutParams(param);

        } else if (attachmentLearningAlbums.size() == 3) {
            LayoutParams param = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.dimen250));
            param.weight = 1.0f;
            line1.setLayoutParams(param);
            line2.setLayoutParams(param);

        } else if (!attachmentLearningAlbums.isEmpty()) {
            LayoutParams param = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.dimen350));
            param.weight = 1.0f;
            line1.setLayoutParams(param);
            line2.setLayoutParams(param);
        }
    }

    /**
     * The slot and spinner show first; the format is compared to mp4 without regard to case, so
     * "MP4" also takes the video path and every other format loads as an image.
     */
    private void setImage(String url, String format, Holder holder, Context context) {
        holder.view.setVisibility(View.VISIBLE);
        holder.playVideo.setVisibility(View.GONE);
        holder.progress.setVisibility(View.VISIBLE);
        if (!format.equalsIgnoreCase("mp4")) {
            holder.image.setVisibility(View.VISIBLE);
            // Clears the previous picture so a reused slot shows nothing stale while Glide loads.
            holder.image.setImageBitmap(null);
            Glide.with(context).load(url).into(new GlideDrawableImageViewTarget(holder.image) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    holder.progress.setVisibility(View.GONE);
                }
            });
        } else {
            holder.bind(url);
        }
    }

    public TextView getMoreMedia() {
        return moreMedia;
    }

    /**
     * An inner class, so bind can reach the outer context and current disposable; its view IDs are
     * the same ones CustomItemGrid looks up in each slot.
     */
    private class Holder {

        private ImageView image;
        private ProgressBar progress;
        private ImageView playVideo;
        private View view;

        Holder(View view) {
            this.view = view;
            this.image = view.findViewById(R.id.image);
            this.progress = view.findViewById(R.id.progressLoadPicture);
            this.playVideo = view.findViewById(R.id.playVideo);
        }

        public void bind(String url) {
            // A new VideoThumbnailRx per video, given the disposable created by the setPictures
            // call in progress.
            VideoThumbnailRx videoThumbnailRx = new VideoThumbnailRx(context, disposable);
            videoThumbnailRx.showThumbnail(url, image, playVideo, progress);
        }
    }

    public List<AttachmentLearningAlbum> getAttachments() {
        return attachmentLearningAlbums;
    }

    public AttachmentLearningAlbum getItem1Data() {
        return item1Data;
    }

    public AttachmentLearningAlbum getItem2Data() {
        return item2Data;
    }

    public AttachmentLearningAlbum getItem3Data() {
        return item3Data;
    }

    public AttachmentLearningAlbum getItem4Data() {
        return item4Data;
    }

    public AttachmentLearningAlbum getItem5Data() {
        return item5Data;
    }

    public CustomItemGrid getItem1() {
        return item1;
    }

    /**
     * Replaces only the field, not the view inside the layout; later clearData and setPictures
     * calls act on the replacement.
     */
    public void setItem1(CustomItemGrid item1) {
        this.item1 = item1;
    }

    public CustomItemGrid getItem2() {
        return item2;
    }

    public void setItem2(CustomItemGrid item2) {
        this.item2 = item2;
    }

    public CustomItemGrid getItem3() {
        return item3;
    }

    public void setItem3(CustomItemGrid item3) {
        this.item3 = item3;
    }

    public CustomItemGrid getItem4() {
        return item4;
    }

    public void setItem4(CustomItemGrid item4) {
        this.item4 = item4;
    }

    public CustomItemGrid getItem5() {
        return item5;
    }

    public void setItem5(CustomItemGrid item5) {
        this.item5 = item5;
    }
}
