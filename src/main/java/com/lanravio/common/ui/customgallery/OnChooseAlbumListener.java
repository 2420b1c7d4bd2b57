/*
 * Lets the album list pass the tapped album to its host activity.
 */
package com.lanravio.common.ui.customgallery;

public interface OnChooseAlbumListener {
  void onChooseAlbum(GalleryAlbumModel albumModel);
}
