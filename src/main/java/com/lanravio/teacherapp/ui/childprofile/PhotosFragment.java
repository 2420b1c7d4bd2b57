/*
 * Shows a child's photos in a thumbnail grid that loads the first page whenever the fragment
 * becomes visible and fetches further pages as the grid scrolls to the bottom. Page loads run as
 * AsyncTasks tracked in pendingTasks, and the isUpdating flag keeps only one next-page request in
 * flight at a time. childId acts as a trigger: setUserVisibleHint sets it from the arguments,
 * onResume loads only when it is non-zero, and onPause resets it to 0.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.PictureList;
import com.lanravio.common.ui.InfiniteListViewScrollListener;
import com.lanravio.common.ui.album.ThumbnailAdapter;
import com.lanravio.teacherapp.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotosFragment extends Fragment {

private static final String EXTRA_CHILD_ID = "extra_child_id";

protected ProgressBar progressBar;
protected ThumbnailAdapter thumbnailAdapter;
protected GridView grid;
protected TextViewCustom title;
protected List<GalleryPicture> galleryPictureList;

//tasks for which there was a network request and we expect to get a result and have some post-processing to do
protected Set<AsyncTask> pendingTasks = new HashSet<>();
/**
 * True from the moment a next-page request starts until its onPostExecute runs; it blocks
 * overlapping page loads.
 */
protected boolean isUpdating;

private View view;
/**
 * Zero means there is nothing to load; see onResume and onPause.
 */
private long childId;

protected void stopPendingTasks() {
        // cancel(true) also interrupts a task that is already running, and clearing the set
        // afterwards drops every reference.
        for (AsyncTask pendingTask : pendingTasks) {
        pendingTask.cancel(true);
        }
        pendingTasks.clear();
        }

protected AdapterView.OnItemClickListener onPictureClickListener;
protected AdapterView.OnItemLongClickListener onPictureLongClickListener;

InfiniteListViewScrollListener.EndListReachedListener endGridReachedListener = new InfiniteListViewScrollListener.EndListReachedListener() {
@Override
public void bottomReached() {
        bottomViewReached();
        }

@Override
public void topReached() {

        }
        };

protected void bottomViewReached(){
        // Both checks must pass: the adapter reports it can take more items, and no page request
        // is already outstanding.
        if(thumbnailAdapter.isReadyToLoadMore() && !isUpdating){
        PictureList currentList = PicturesBusiness.getInstance().getCurrentPictureList();

        // A null next link means the last page has been reached, so scrolling to the bottom does
        // nothing.
        if(currentList != null && currentList.getLinkNext() != null) {
        isUpdating = true;

        String linkNext = currentList.getLinkNext();
        if(linkNext.contains("before=2")){
        // The lookahead replaces only a standalone value, so "before=2&x" becomes "before=4&x"
        // while "before=25" is left unchanged.
        linkNext = linkNext.replaceAll("before=2(?!\\d)","before=4");
        }

        GetMorePicturesAsyncTask getMorePicturesAsyncTask = new GetMorePicturesAsyncTask(linkNext);
        pendingTasks.add(getMorePicturesAsyncTask);
        getMorePicturesAsyncTask.execute();
        }
        }
        }

public void onResume() {
        super.onResume();

        // Loads only after setUserVisibleHint has set the id; a resume that follows onPause sees 0
        // and skips the request.
        if (childId != 0) {
        GetPicturesForKidAsyncTask getPicturesForKidAsyncTask = new GetPicturesForKidAsyncTask(childId);
        pendingTasks.add(getPicturesForKidAsyncTask);
        getPicturesForKidAsyncTask.execute();
        }
        }

public void onPause(){
        super.onPause();
        // Resetting the id stops the next onResume from reloading until the fragment becomes
        // visible again.
        childId = 0;
        }

    public static PhotosFragment newInstance(Long chilldId) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_CHILD_ID, chilldId);
        PhotosFragment fragment = new PhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_album, null);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        grid = (GridView) view.findViewById(R.id.photoGrid);
        thumbnailAdapter = new ThumbnailAdapter(getActivity());
        grid.setAdapter(thumbnailAdapter);
        grid.setOnItemClickListener(onPictureClickListener);
        grid.setOnItemLongClickListener(onPictureLongClickListener);
        grid.setOnScrollListener(new InfiniteListViewScrollListener(endGridReachedListener));

        return view;
        }

public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Bundle bundle = getArguments();
            childId = bundle.getLong(EXTRA_CHILD_ID, 0L);
            // If the view does not exist yet, the id is still set so that the real onResume
            // performs the load.
            if(view != null) {
                onResume();
            }
        } else {
            onPause();
        }
    }

    protected void morePicturesLoaded(PictureList pictureList){
        // Only refreshes the grid; the pictureList argument is not read here.
        thumbnailAdapter.notifyDataSetChanged();
    }

    protected boolean checkNetworkException(Object result, LanraVioNetworkException exception){
        // Treats a result as failed only when it is null; the exception argument does not affect
        // the outcome.
        return (result == null);
    }

    private class GetPicturesForKidAsyncTask extends PicturesBusiness.GetPicturesForChildAsyncTask{
        public GetPicturesForKidAsyncTask(long childId) {
            super(childId);
        }

        @Override
        protected PictureList doNetworkTask() throws Exception {
            return super.doNetworkTask();
        }

        @Override
        protected void onPostExecute(PictureList result){
            super.onPostExecute(result);

            if (!checkNetworkException(result, exception)) {
                galleryPictureList = result.getPictures();
                thumbnailAdapter.setPictures(galleryPictureList);
            }
            // The progress bar is hidden whether the load succeeded or not.
            progressBar.setVisibility(View.GONE);
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException e) {

        }
    }

    class GetMorePicturesAsyncTask extends PicturesBusiness.GetMorePicturesAsyncTask {

        public GetMorePicturesAsyncTask(String nextLink) {
            super(nextLink);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);

            // Cleared before the result check, so a failed page request still allows the next
            // bottom-reached event to retry.
            isUpdating = false;
            if (!checkNetworkException(pictureList, exception)) {
                morePicturesLoaded(pictureList);
            }
            pendingTasks.remove(this);

        }

        @Override
        public void handleError(LanraVioNetworkException e) {

        }
    }

}
