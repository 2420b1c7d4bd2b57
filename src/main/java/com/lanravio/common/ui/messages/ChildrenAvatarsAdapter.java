/*
 * Binds a list of photo URLs to RecyclerView items, each loading one image through Glide with the
 * rounded transformation from GlideUtils. The avatar size and click listener are optional settings
 * read at bind time; neither setter notifies the adapter, so they apply only to items bound after
 * they are set.
 */
package com.lanravio.common.ui.messages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanravio.common.R;
import com.lanravio.common.utils.GlideUtils;

import java.util.List;

public class ChildrenAvatarsAdapter extends RecyclerView.Adapter<ChildrenAvatarsAdapter.ImagesViewHolder> {

    private List<String> photoUrls;
    /**
     * Zero, the default, keeps the size from the item layout; a positive value sets both width and
     * height of the image's layout params, in pixels.
     */
    private int avatarSize;
    private View.OnClickListener clickListener;

    public ChildrenAvatarsAdapter(List<String> photoUrls) {
        this.photoUrls = photoUrls;
    }

    public void setAvatarSize(int avatarSize) {
        this.avatarSize = avatarSize;
    }

    @Override
    public ImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_children, parent, false);
        return new ImagesViewHolder(view);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(ImagesViewHolder holder, int position) {
        // The same listener serves every item; when none is set, a recycled view keeps whatever
        // listener it already had.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(clickListener);
        }
        if (avatarSize > 0) {
            holder.ivPhoto.getLayoutParams().width = avatarSize;
            holder.ivPhoto.getLayoutParams().height = avatarSize;
        }
        Glide.with(holder.itemView.getContext())
                .load(photoUrls.get(position))
                .bitmapTransform(GlideUtils.roundTransformation)
                .into(holder.ivPhoto);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which is stored as given, not copied.
        return photoUrls.size();
    }

    class ImagesViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        ImagesViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }
}
