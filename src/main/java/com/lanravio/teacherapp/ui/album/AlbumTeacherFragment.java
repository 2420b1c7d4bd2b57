/*
 * Shows the thumbnails of one album category in the teacher app, loading them with one of three
 * network tasks chosen by the category. newInstance stores the category in the arguments and
 * onCreate reads it back. refreshData then picks a task, adds it to pendingTasks and executes it.
 * Each load task fills thumbnailAdapter unless an error was reported, hides the progress bar,
 * removes itself from pendingTasks and clears isUpdating. Errors from every task go to
 * deleteSessions. While resumed, the host MainActivity gets driverEnabled(false), undone in
 * onPause.
 */
package com.lanravio.teacherapp.ui.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanravio.common.LanraVioApp;
import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.PictureList;
import com.lanravio.common.ui.album.AlbumFragment;
import com.lanravio.teacherapp.TeacherApp;
import com.lanravio.teacherapp.business.LogoutSession;
import com.lanravio.teacherapp.pojo.AlbumCategory;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.picturegallery.PictureGalleryActivity;

import javax.annotation.Nullable;

import org.parceler.Parcels;

public class AlbumTeacherFragment extends AlbumFragment {

    public static final String TAG = AlbumTeacherFragment.class.getSimpleName();

    private static final String EXTRA_CATEGORY = "extra_category";

    private AlbumCategory category;

    public AlbumTeacherFragment() {
        super();
        // Opens PictureGalleryActivity with only the clicked index, passed as picturePosition. The
        // click is ignored when the fragment has no activity.
        onPictureClickListener = (parent, v, position, id) -> {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), PictureGalleryActivity.class);
                intent.putExtra("picturePosition", position);
                getActivity().startActivity(intent);
            }
        };

        onPictureLongClickListener = new PictureLongClickListener(this);
    }

    /**
     * The category is wrapped with Parcels so it can travel in the Bundle as a Parcelable.
     * onCreate unwraps it under the same key.
     */
    public static AlbumTeacherFragment newInstance(AlbumCategory category) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CATEGORY, Parcels.wrap(category));

        AlbumTeacherFragment fragment = new AlbumTeacherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, category stays null and refreshData returns early.
            category = Parcels.unwrap(getArguments().getParcelable(EXTRA_CATEGORY));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a MainActivity or the cast throws ClassCastException. The title is
        // reset on every resume.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).driverEnabled(false);
            title.setText(category.getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).driverEnabled(true);
        }
    }

    @Override
    public void refreshData() {
        if (category == null) {
            return;
        }

        // The task is tracked before execute. Each load task's onPostExecute removes itself again.
        NetworkAsyncTask<PictureList> getPicturesTask = getAsyncTask(category);
        pendingTasks.add(getPicturesTask);
        getPicturesTask.execute();
    }

    /**
     * Shows the error text as a long toast, then logs out through LogoutSession.
     */
    @Override
    public void deleteSessions(LanraVioNetworkException e) {
        Toast.makeText(LanraVioApp.getApp(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        new LogoutSession(TeacherApp.getApp()).logout();
    }

    /**
     * Id -1 is checked first, so it uses GetPicturesAsyncTask even when the type is 2. For
     * example, id 5 with type 2 gives GetGroupPicturesTeacher(5), and id 5 with type 1 gives
     * GetTeacherPictures(5).
     */
    private NetworkAsyncTask<PictureList> getAsyncTask(AlbumCategory category) {
        // id -1 stands for all pictures, type 2 for a group
        if (category.getId() == -1L) {
            return new GetPicturesAsyncTask();
        } else if (category.getType() == 2) {
            return new GetGroupPicturesTeacher(category.getId());
        } else {
            return new GetTeacherPictures(category.getId());
        }
    }

    private class GetPicturesAsyncTask extends PicturesBusiness.GetPicturesAsyncTask {

        @Override
        protected PictureList doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);
            // The adapter is updated only when the fragment is attached and checkNetworkException
            // returns false for the result and the stored exception. Otherwise the previous
            // thumbnails stay.
            if (getActivity() != null && !checkNetworkException(pictureList, exception)) {
                thumbnailAdapter.setPictures(pictureList.getPictures());
            }

            // These three steps run whether or not the load succeeded.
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
     * Get gallery pictures for a group
     */
    private class GetGroupPicturesTeacher extends PicturesBusiness.GetGroupPicturesAsyncTask {

        GetGroupPicturesTeacher(long idClass) {
            super(idClass);
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);

            // This loader, like GetTeacherPictures, checks only checkNetworkException, not
            // getActivity, before filling the adapter.
            if (!checkNetworkException(pictureList, exception)) {
                thumbnailAdapter.setPictures(pictureList.getPictures());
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

    private class GetTeacherPictures extends PicturesBusiness.GetTeacherPicturesAsyncTask {

        GetTeacherPictures(long idCategory) {
            super(idCategory);
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);
            if (!checkNetworkException(pictureList, exception)) {
                thumbnailAdapter.setPictures(pictureList.getPictures());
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
     * Package-private. After the base delete completes, it also drops the picture from the teacher
     * PicturesBusiness's current list.
     */
    class DeletePictureTeacherAsyncTask extends PicturesBusiness.DeletePictureAsyncTask {

        DeletePictureTeacherAsyncTask(GalleryPicture targetPicture) {
            super(targetPicture);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //remove from gallery as well
            com.lanravio.teacherapp.business.PicturesBusiness.getInstance().getCurrentPictureList().getPictures()
                    .remove(galleryPicture);
            // The list was changed directly rather than through setPictures, so the adapter is
            // told to redraw.
            thumbnailAdapter.notifyDataSetChanged();
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            deleteSessions(exception);
        }
    }
}
