package com.lanravio.teacherapp.ui.album;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.teacherapp.R;

/**
 * Long press on a thumbnail of a teacher album: asks for confirmation, then deletes the picture on
 * the server and drops it from the album and the gallery.
 */
public class PictureLongClickListener implements AdapterView.OnItemLongClickListener {

    private final AlbumTeacherFragment fragment;

    public PictureLongClickListener(AlbumTeacherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false when detached leaves the long press unconsumed.
        if (fragment.getActivity() == null) {
            return false;
        }
        new AlertDialog.Builder(fragment.getActivity())
                .setCancelable(true)
                .setTitle(R.string.Delete_Picture)
                .setMessage(R.string.Remove_picture_from_gallery)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // Read when OK is tapped. position indexes the common current picture list, so
                    // the adapter must show that list in the same order.
                    GalleryPicture picture = PicturesBusiness.getInstance().getCurrentPictureList().getPictures().get(position);
                    // An inner class of the fragment, so it is created through the fragment
                    // instance.
                    fragment.new DeletePictureTeacherAsyncTask(picture).execute();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
        // Consumed, so the normal click does not open the gallery as well.
        return true;
    }
}
