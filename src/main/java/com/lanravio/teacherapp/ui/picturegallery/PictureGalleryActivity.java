/*
 * Teacher-side photo gallery screen that adds tagging and deleting to the shared gallery. Outside
 * journal mode it shows the photo menu, and a menu choice acts on the picture at the pager's
 * current position in PicturesBusiness's current list. Deletion first removes the picture from
 * that list. It then runs a DeletePicture task that is kept in the pending tasks until its
 * onPostExecute refreshes the pager or closes the screen. The adapter depends on journal mode:
 * journal pictures come from a journal post id, and other pictures come from the picture list with
 * the blurring child.
 */
package com.lanravio.teacherapp.ui.picturegallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.ui.picturegallery.JournalPictureGalleryAdapter;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.peopleselection.tagselection.PictureTagSelectionActivity;

public class PictureGalleryActivity extends com.lanravio.common.ui.picturegallery.PictureGalleryActivity {

    private Dialog dialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In journal mode no menu is inflated, so tag and delete are not offered.
        if (!journalMode) {
            getMenuInflater().inflate(R.menu.menu_photo_gallery, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // The pager position is stored in editPictures; if the list has shrunk to that size or
        // below, there is no picture to act on and the screen closes.
        editPictures = viewPager.getCurrentItem();
        if (PicturesBusiness.getInstance().getCurrentPictureList().getPictures().size() <= editPictures) {
            finish();
            return true;
        }
        final GalleryPicture picture = PicturesBusiness.getInstance().getCurrentPictureList().getPictures().get(editPictures);

        int id = item.getItemId();

        if (id == R.id.action_tag) {
            Intent intent = new Intent(this, PictureTagSelectionActivity.class);
            intent.putExtra("pictureKey", picture.getLink());
            intent.putExtra("selectedPos", editPictures);
            startActivity(intent);
            // The tag selection screen gets the picture link and position, and this gallery closes
            // once that screen is started.
            finish();
        } else if (id == R.id.action_delete) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The picture is removed from the shared list before the network delete
                    // starts, so it is already gone from that list when onPostExecute runs.
                    PicturesBusiness.getInstance().getCurrentPictureList().getPictures().remove(picture);
                    DeletePicture deletePicture = new DeletePicture(picture);
                    deletePicture.execute();
                    getPendingTasks().add(deletePicture);
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setTitle(R.string.Delete_Picture);
            dialogBuilder.setMessage(R.string.Remove_picture_from_gallery);
            // Because the dialog is not cancelable, only its two buttons close it; it is kept in a
            // field so DeletePicture can dismiss it.
            dialogBuilder.setCancelable(false);
            dialog = dialogBuilder.create();
            dialog.show();
        }
        return true;
    }

    @Override
    protected void initAdapter() {
        if (journalMode) {
            // A missing journalPostId extra gives 0.
            pictureGalleryAdapter = new JournalPictureGalleryAdapter(this, getIntent().getLongExtra("journalPostId", 0));
        } else {
            pictureGalleryAdapter = new PictureGalleryAdapter(this, blurringChild);
            pictureGalleryAdapter.setPictures(pictures);
        }
    }

    class DeletePicture extends PicturesBusiness.DeletePictureAsyncTask {

        public DeletePicture(GalleryPicture picture) {
            super(picture);
        }

        @Override
        protected void onPostExecute(Void result) {
            // On failure the pager is left as it is, and the task is still removed from the
            // pending list and the dialog dismissed.
            if (exception == null) {
                super.onPostExecute(result);
                int item = viewPager.getCurrentItem();
                // At position 0 with an adapter count of one or less, the screen finishes and
                // returns early, skipping the refresh and cleanup below.
                if (item == 0) {
                    if (viewPager.getAdapter().getCount() <= 1) {
                        finish();
                        return;
                    }
                } else {
                    viewPager.setCurrentItem(item);
                }
                pictureGalleryAdapter.notifyDataSetChanged();

            }
            getPendingTasks().remove(this);
            dialog.dismiss();
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }
    }

}
