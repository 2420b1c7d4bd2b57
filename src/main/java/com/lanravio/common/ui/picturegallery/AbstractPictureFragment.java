/*
 * Shows one picture full-size with a caption view and a progress bar that is hidden once loading
 * ends. The picture must be given through setPicture before the view is created. onCreateView then
 * starts a Glide load into the image view. Subclasses call it first and fill the caption through
 * the views it stores in the protected fields.
 */
package com.lanravio.common.ui.picturegallery;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.R;
import com.lanravio.common.pojo.AbstractPicture;
import com.lanravio.common.utils.PictureUtils;

public class AbstractPictureFragment extends Fragment {
    protected ImageView imageView;
    protected TextView caption;
    protected AbstractPicture picture;
    protected ProgressBar progressBar;

    public AbstractPictureFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate( R.layout.fragment_picture, null );

        caption = (TextView)v.findViewById( R.id.caption );
        imageView = (ImageView)v.findViewById( R.id.image );
        progressBar = (ProgressBar)v.findViewById( R.id.progressBar );

        PictureUtils.getScreenDimensions( getActivity() );

        // Without a picture, the bare layout is returned and the progress bar keeps the state the
        // layout gives it.
        if (picture == null) {
            return v;
        }

        // The bar is hidden in both the success and the failure callback, so a finished request
        // leaves no spinner; the super calls keep the target's own drawing of the result or error
        // image.
        Glide.with(getActivity())
                .load(picture.getUrl())
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                        super.onResourceReady(resource, animation);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        progressBar.setVisibility(View.GONE);
                    }
                });

        return v;
    }

    public void setPicture(AbstractPicture picture) {
        this.picture = picture;
    }
}
