/*
 * Fills the album grid from the pictures business layer and lets the user open or delete a
 * picture. refreshData reads the fragment arguments and picks a child load, a teacher load or an
 * unfiltered load. It adds that task to pendingTasks and runs it. Each load task's onPostExecute
 * hands the list to thumbnailAdapter, hides the progress bar, removes itself from pendingTasks and
 * clears isUpdating. A tap opens PictureGalleryActivity at the tapped position. A confirmed long
 * press deletes the picture, then drops it from the shared current picture list and refreshes the
 * adapter.
 */
package com.lanravio.common.ui.album;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanravio.common.R;
import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.PictureList;
import com.lanravio.common.ui.picturegallery.PictureGalleryActivity;

import java.util.ArrayList;

public class AlbumFragmentWithData extends AlbumFragment {

    /**
     * Argument keys shared with subclasses; refreshData checks a positive id under KEY_CHILD_ID
     * before KEY_TEACHER_ID.
     */
    protected static final String KEY_CHILD_ID = "KEY_CHILD_ID";
    protected static final String KEY_TEACHER_ID = "KEY_TEACHER_ID";
    protected static final String KEY_SELECTED_PICTURES_HASHES = "KEY_SELECTED_PICTURES_HASHES";

    public AlbumFragmentWithData() {
        // The listeners are set in this constructor, which runs before a subclass constructor, so
        // a subclass such as PictureSelectionFragment can overwrite them in its own constructor.
        onPictureClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AlbumFragmentWithData.this.getActivity(), PictureGalleryActivity.class);
                // Only the grid position travels in the intent, not the picture itself.
                intent.putExtra("picturePosition", position);
                getActivity().startActivity(intent);
            }
        };

        onPictureLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used as an index into the shared current picture list, so
                // the grid order must match that list's order.
                final GalleryPicture p = PicturesBusiness.getInstance().getCurrentPictureList().getPictures().get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(true)
                    .setMessage(getString(R.string.Delete_Picture))
                    .setTitle(getString(R.string.Delete_Picture))
                    .setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The picture was looked up at the long press, so a list that changes
                            // while the dialog is open does not change which picture is deleted.
                            new DeletePictureAsyncTask(p).execute();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();
                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                return true;
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments, or no hashes key, the adapter's selection is left as it is.
        if (getArguments() != null) {
            // Set selected pictures hashes from arguments
            if (getArguments().containsKey(KEY_SELECTED_PICTURES_HASHES)) {
                ArrayList<String> selectedPicturesHashes = getArguments().getStringArrayList(KEY_SELECTED_PICTURES_HASHES);
                thumbnailAdapter.setSelectedPicturesHashes(selectedPicturesHashes);
            }
        }
    }

    @Override
    public void refreshData() {
        // For example, arguments {KEY_CHILD_ID: 0, KEY_TEACHER_ID: 7} skip the child branch
        // because 0 is not positive, so the teacher 7 pictures load. If neither id is positive,
        // the unfiltered list loads.
        if (getArguments() != null && getArguments().containsKey(KEY_CHILD_ID) && getArguments().getLong(KEY_CHILD_ID) > 0) {
            GetChildPicturesAsyncTask asyncTask = new GetChildPicturesAsyncTask(getArguments().getLong(KEY_CHILD_ID));
            // The task is registered before execute, and its onPostExecute removes it again.
            pendingTasks.add(asyncTask);
            asyncTask.execute();
        }
        else if (getArguments() != null && getArguments().containsKey(KEY_TEACHER_ID) && getArguments().getLong(KEY_TEACHER_ID) > 0){
            GetTeacherPicturesAsyncTask asyncTask = new GetTeacherPicturesAsyncTask(getArguments().getLong(KEY_TEACHER_ID));
            pendingTasks.add(asyncTask);
            asyncTask.execute();
        }
        else {
            GetPicturesAsyncTask getPicturesAsyncTask = new GetPicturesAsyncTask();
            pendingTasks.add(getPicturesAsyncTask);
            getPicturesAsyncTask.execute();
        }
    }

    class GetChildPicturesAsyncTask extends PicturesBusiness.GetPicturesForChildAsyncTask {

        public GetChildPicturesAsyncTask(long childId) {
            super(childId);
        }

        @Override
        protected void onPostExecute(PictureList pictures) {
            super.onPostExecute(pictures);
            // The adapter is updated only when checkNetworkException finds no error. The progress
            // bar, pendingTasks and isUpdating are reset on both paths, so a failed load still
            // ends the loading state.
            if (! checkNetworkException(pictures, exception)) {
                thumbnailAdapter.setPictures(pictures.getPictures());
            }
            progressBar.setVisibility(View.GONE);
            pendingTasks.remove(this);
            isUpdating = false;
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }
    }

    /**
     * Same completion steps as the child task, for a teacher's pictures.
     */
    class GetTeacherPicturesAsyncTask extends PicturesBusiness.GetTeacherPicturesAsyncTask {

        public GetTeacherPicturesAsyncTask(long teacherId) {
            super(teacherId);
        }

        @Override
        protected void onPostExecute(PictureList pictures) {
            super.onPostExecute(pictures);
            if (! checkNetworkException(pictures, exception)) {
                thumbnailAdapter.setPictures(pictures.getPictures());
            }
            progressBar.setVisibility(View.GONE);
            pendingTasks.remove(this);
            isUpdating = false;
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }
    }

    /**
     * Same completion steps, for the list loaded without a child or teacher filter.
     */
    class GetPicturesAsyncTask extends PicturesBusiness.GetPicturesAsyncTask {
        @Override
        protected void onPostExecute(PictureList pictures) {
            super.onPostExecute(pictures);
            if (!checkNetworkException(pictures, exception)) {
                thumbnailAdapter.setPictures(pictures.getPictures());
            }
            progressBar.setVisibility(View.GONE);
            pendingTasks.remove(this);
            isUpdating = false;
        }
        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }
    }

    /**
     * Unlike the load tasks, this task is not added to pendingTasks and does not touch the
     * progress bar.
     */
    class DeletePictureAsyncTask extends PicturesBusiness.DeletePictureAsyncTask {

        public DeletePictureAsyncTask(GalleryPicture galleryPicture) {
            super(galleryPicture);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A delete has no result to check, so success is the absence of an exception.
            if (exception == null) {
                // Removes the exact object captured at the long press from the shared list, then
                // redraws. After a failed delete, the list is left untouched.
                PicturesBusiness.getInstance().getCurrentPictureList().getPictures().remove(galleryPicture);
                thumbnailAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }
    }

    @Override
    public void deleteSessions(LanraVioNetworkException exception) {

    }
}
