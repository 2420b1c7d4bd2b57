/*
 * Callbacks for the three choices offered by a media-picking dialog.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.dialog.click;

public interface OnChooseMediaDialogListener {
    void onAlbumClick();

    void onCameraClick();

    void photoVideoLibraryClick();
}
