/*
 * Reports a long-pressed link's URL and adapter position to a listener.
 */
package com.lanravio.common.ui.messages.attachments;

interface LinkListener {
    void onLinkLongClick(String url, int position);
}
