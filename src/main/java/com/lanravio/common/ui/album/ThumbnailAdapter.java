/*
 * Holds a picture list and a list of selected hashes, and turns each position into a square cell.
 * setPictures and setSelectedPicturesHashes swap the backing list and redraw. Changes made through
 * getSelectedPicturesHashes, or to the list passed to setPictures, show only after the caller
 * calls notifyDataSetChanged. AlbumFragment asks isReadyToLoadMore before requesting another page.
 * Each cell loads its picture with Glide and shows a spinner until the load ends, whether it
 * succeeds or fails.
 */
package com.lanravio.common.ui.album;

import android.app.Activity;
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
import com.lanravio.common.pojo.GalleryPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnail grid of album pictures; pictures whose hash is in the selection show a check
 * mark.
 */
public class ThumbnailAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Kept as given, not copied, so removals from the business list show after
     * notifyDataSetChanged.
     */
    private List<GalleryPicture> pictures;
    /**
     * Starts empty, so getView can call contains before any selection has been set.
     */
    private List<String> selectedPicturesHashes = new ArrayList<>();

    public ThumbnailAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setPictures(List<GalleryPicture> pictures) {
        this.pictures = pictures;
        notifyDataSetChanged();
    }

    public List<GalleryPicture> getPictures() {
        return pictures;
    }

    /**
     * The returned list is the live selection; callers add and remove hashes on it directly.
     */
    public List<String> getSelectedPicturesHashes() {
        return selectedPicturesHashes;
    }

    public void setSelectedPicturesHashes(ArrayList<String> selectedPicturesHashes) {
        // A missing selection becomes an empty one, so the live list is never null.
        this.selectedPicturesHashes = selectedPicturesHashes != null ? selectedPicturesHashes : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Another page is only asked for once a first page is shown.
     */
    public boolean isReadyToLoadMore() {
        // No list, or an empty one, returns false, so an empty album never triggers paging from
        // bottomViewReached.
        return pictures != null && !pictures.isEmpty();
    }

    @Override
    public int getCount() {
        // With no list yet the grid has zero rows, so getItem and getView are never reached while
        // pictures is null.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public GalleryPicture getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled cell reuses the holder stored in its tag and skips the findViewById calls.
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_thumbnail, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (SquareThumbnailItemView) view.findViewById(R.id.thumbnail);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            holder.selectedMark = (ImageView) view.findViewById(R.id.selectedMark);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GalleryPicture picture = getItem(position);
        // Recomputed on every bind, because a recycled cell may still show the mark of the picture
        // it held before.
        holder.selectedMark.setVisibility(selectedPicturesHashes.contains(picture.getHash()) ? View.VISIBLE : View.GONE);
        // Shown again on each bind, since a recycled cell may have hidden it when its previous
        // load ended.
        holder.progressBar.setVisibility(View.VISIBLE);
        // Loading into the cell's ImageView replaces any Glide request still running for the
        // cell's earlier picture, so a late result does not land in the wrong cell.
        Glide.with(activity)
                .load(picture.getUrl())
                .into(new GlideDrawableImageViewTarget(holder.thumbnail) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    // Failure also hides the spinner, so a broken URL leaves an empty cell rather
                    // than a spinner that never stops.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
        return view;
    }

    private static class ViewHolder {
        SquareThumbnailItemView thumbnail;
        ProgressBar progressBar;
        ImageView selectedMark;
    }
}
