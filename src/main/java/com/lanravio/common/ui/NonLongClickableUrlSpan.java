package com.lanravio.common.ui;

import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * URL span that does not open its link right after a long press on the text, so the long press
 * reaches the message's own long-click handler instead (MessageAdapter tags the text view with
 * "long click" when that happens).
 */
public class NonLongClickableUrlSpan extends URLSpan {

    public NonLongClickableUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // The tap that ends a long press also reaches the span; it is swallowed once.
        if (widget instanceof TextView && "long click".equals(widget.getTag())) {
            widget.setTag(null);
            return;
        }
        super.onClick(widget);
    }
}
