/*
 * A tab indicator view that inflates tab_indicator_face into itself. It shows an SVG-based image
 * that changes between an active and an inactive picture. Every constructor calls initViews, so
 * ivResourceImage is assigned before setResourceImage can run.
 */
package com.lanravio.common.network.daily;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanravio.common.R;
import com.lanravio.common.svg.SVGImageView;
import com.lanravio.common.utils.PictureUtils;

public class ResourceFaceTab extends LinearLayout {

    private SVGImageView ivResourceImage;

    public ResourceFaceTab(Context context) {
        super(context);
        initViews();
    }

    public ResourceFaceTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ResourceFaceTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with this as the root attaches the layout to this LinearLayout and returns it.
        // findViewById then searches the newly inflated children.
        View rootView = layoutInflater.inflate(R.layout.tab_indicator_face, this);
        ivResourceImage = (SVGImageView) rootView.findViewById(R.id.current);

    }

    /**
     * Both resource ids are passed to PictureUtils.createStateDrawableFromSvg, and the result is
     * set as the background. Which state shows which picture is decided inside that helper.
     */
    public void setResourceImage(Integer active, Integer noActive) {
        Drawable d = PictureUtils.createStateDrawableFromSvg(getResources(), active, noActive);
        ivResourceImage.setBackgroundDrawable(d);
        ivResourceImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
