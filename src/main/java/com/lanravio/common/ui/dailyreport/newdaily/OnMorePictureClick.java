/*
 * Callback the adapter fires with a learning grid's whole attachment list when its more-media cell
 * is tapped.
 */
package com.lanravio.common.ui.dailyreport.newdaily;

import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;

import java.util.List;

public interface OnMorePictureClick {
    void onMorePictureClick(List<AttachmentLearningAlbum> attachments);
}
