/*
 * Callback for a tap on one learning-grid picture, given the grid's attachment list, the tapped
 * attachment, the row's adapter position and the cell's index.
 */
package com.lanravio.common.ui.dailyreport.newdaily;

import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;

import java.util.List;

public interface OnPictureClick {
    void onPictureClick(List<AttachmentLearningAlbum> attachments, AttachmentLearningAlbum item, int adapterPosItem, int indexItem);
}
