/*
 * One gallery entry with its media id, file path, date and photo-or-video flag.
 */
package com.lanravio.common.ui.customgallery;

public class GalleryItemModel implements Comparable<GalleryItemModel>{

  private int id;
  private String path;
  private long date;
  private boolean isPhoto;

  public GalleryItemModel(int id, String path, long date, boolean isPhoto) {
    this.id = id;
    this.path = path;
    this.date = date;
    this.isPhoto = isPhoto;
  }


  public int getId() {
    return id;
  }

  public String getPath() {
    return path;
  }

  public long getDate() {
    return date;
  }

  public boolean isPhoto() {
    return isPhoto;
  }

  @Override
  public int compareTo(GalleryItemModel newPhotoItem) {
    if (newPhotoItem.date == this.date){
      return 0;
    }
    return newPhotoItem.date>date? 1 : -1;
  }
}
