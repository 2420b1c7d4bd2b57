package com.lanravio.common.ui;

import android.content.ActivityNotFoundException;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link span used in message bubbles: a tap opens the URL, and a link nothing can open is
 * ignored instead of crashing. The click that ends a long press (MessageAdapter tags the text
 * view "long click") opens nothing, so the bubble's own long-click handling stays in place.
 */
public class NonLongClickableUrlSpan extends URLSpan {

    public NonLongClickableUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // The tag is used up here and cleared, so only the one click that ends the long press is
        // skipped.
        if ("long click".equals(widget.getTag())) {
            widget.setTag(null);
            return;
        }
        try {
            // URLSpan.onClick starts an ACTION_VIEW activity for the URL.
            super.onClick(widget);
        } catch (ActivityNotFoundException ignored) {
            // no app handles this link
        }
    }
}
