package com.lanravio.common.svg;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's SVG image view: AndroidSVG's view under the name the layouts and code use.
 * setImageResource takes an SVG from res/raw.
 */
public class SVGImageView extends com.caverock.androidsvg.SVGImageView {

    /**
     * Only the constructors are passed through; all loading and drawing is AndroidSVG's.
     */
    public SVGImageView(Context context) {
        super(context);
    }

    /**
     * The constructor layout inflation uses.
     */
    public SVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
