/*
 * Reports a gallery item being checked or unchecked to the host.
 */
package com.lanravio.common.ui.customgallery;

public interface OnPhotoItemCheckListener {
  void onPhotoItemCheck(GalleryItemModel photoItem, boolean isChecked);
}
