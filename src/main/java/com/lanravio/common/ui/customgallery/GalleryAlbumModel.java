/*
 * One album row: its id, cover media id and path, caption, whether the cover is a photo or a
 * video, and the date used for ordering.
 */
package com.lanravio.common.ui.customgallery;

public class GalleryAlbumModel implements Comparable<GalleryAlbumModel> {

  private int albumId;
  private int coverPhotoId;
  private long date;
  private String caption;
  private String cover;
  private boolean isPhotoCover;

  public GalleryAlbumModel() {
  }

  public GalleryAlbumModel(int albumId, int coverPhotoId, String caption, String cover, boolean isPhotoCover, long date) {
    this.albumId = albumId;
    this.coverPhotoId = coverPhotoId;
    this.caption = caption;
    this.cover = cover;
    this.isPhotoCover = isPhotoCover;
    this.date = date;
  }


  public int getAlbumId() {
    return albumId;
  }

  public int getCoverPhotoId() {
    return coverPhotoId;
  }


  public String getCaption() {
    return caption;
  }

  public String getCover() {
    return cover;
  }

  public boolean isPhotoCover() {
    return isPhotoCover;
  }

  public long getDate() {
    return date;
  }

  @Override
  public int compareTo(GalleryAlbumModel newAlbum) {
    if (newAlbum.date == this.date) {
      return 0;
    }
    return newAlbum.date > date ? 1 : -1;
  }
}
