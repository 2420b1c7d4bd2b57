/*
 * Reports a long-pressed document row and its adapter position to the fragment.
 */
package com.lanravio.common.ui.messages.attachments;

import com.lanravio.common.pojo.Attachment;

interface DocumentListener {
    void onDocumentLongClick(Attachment attachment, int position);
}
