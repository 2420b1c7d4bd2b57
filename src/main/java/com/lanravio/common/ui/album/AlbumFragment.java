package com.lanravio.common.ui.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lanravio.common.R;
import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.pojo.PictureList;
import com.lanravio.common.ui.InfiniteListViewScrollListener;
import com.lanravio.common.ui.MainActivityFragment;

/**
 * Thumbnail grid of album pictures that loads further pages as the user scrolls to the bottom.
 * Subclasses choose what refreshData loads and set the click listeners in their constructors.
 */
public abstract class AlbumFragment extends MainActivityFragment {

    protected ProgressBar progressBar;
    protected ThumbnailAdapter thumbnailAdapter;
    protected GridView grid;
    protected TextViewCustom title;
    /**
     * True while a further-page task runs; the task's onPostExecute clears it.
     */
    protected boolean isUpdating;

    protected AdapterView.OnItemClickListener onPictureClickListener;
    protected AdapterView.OnItemLongClickListener onPictureLongClickListener;

    /**
     * Only the bottom edge loads more pictures; reaching the top does nothing.
     */
    InfiniteListViewScrollListener.EndListReachedListener endGridReachedListener = new InfiniteListViewScrollListener.EndListReachedListener() {
        @Override
        public void bottomReached() {
            bottomViewReached();
        }

        @Override
        public void topReached() {

        }
    };

    public AlbumFragment() {
    }

    /**
     * The listeners are installed here, not earlier, because subclass constructors replace them
     * after this class's constructor has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        grid = (GridView) view.findViewById(R.id.photoGrid);
        thumbnailAdapter = new ThumbnailAdapter(getActivity());
        grid.setAdapter(thumbnailAdapter);
        grid.setOnItemClickListener(onPictureClickListener);
        grid.setOnItemLongClickListener(onPictureLongClickListener);
        // Each created view gets a new scroll listener bound to the same end listener.
        grid.setOnScrollListener(new InfiniteListViewScrollListener(endGridReachedListener));

        return view;
    }

    /**
     * The base reloads the first page on every resume; the title is the host's action bar title,
     * which hosts without a custom action bar do not have.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The title view belongs to the activity, so it is looked up again on each resume.
        title = (TextViewCustom) getActivity().findViewById(R.id.titleTv);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
        }
    }

    protected void bottomViewReached() {
        // isUpdating stops a second page request while one is running.
        if (thumbnailAdapter.isReadyToLoadMore() && !isUpdating) {
            PictureList currentList = PicturesBusiness.getInstance().getCurrentPictureList();

            // A null next link means the last page is already shown, so nothing is requested.
            if (currentList != null && currentList.getLinkNext() != null) {
                isUpdating = true;

                String linkNext = currentList.getLinkNext();
                // "before=2" becomes "before=4" only where no digit follows. For example,
                // "before=2&x=1" turns into "before=4&x=1", while "before=25" is left as it is.
                if (linkNext.contains("before=2")) {
                    linkNext = linkNext.replaceAll("before=2(?!\\d)", "before=4");
                }

                GetMorePicturesAsyncTask getMorePicturesAsyncTask = new GetMorePicturesAsyncTask(linkNext);
                // The task is tracked so onDestroy cancels it if the fragment goes away first.
                pendingTasks.add(getMorePicturesAsyncTask);
                getMorePicturesAsyncTask.execute();
            }
        }
    }

    /**
     * The business keeps the grown list as its current list, which the gallery reads by position
     * too, so the grid shows that list.
     */
    protected void morePicturesLoaded(PictureList pictureList) {
        thumbnailAdapter.setPictures(PicturesBusiness.getInstance().getCurrentPictureList().getPictures());
    }

    class GetMorePicturesAsyncTask extends PicturesBusiness.GetMorePicturesAsyncTask {

        public GetMorePicturesAsyncTask(String nextLink) {
            super(nextLink);
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);
            // Cleared before the result check so a failed page does not block later scroll loads.
            isUpdating = false;
            if (!checkNetworkException(pictureList, exception)) {
                morePicturesLoaded(pictureList);
            }
            // The task is removed after its result is handled, so the set holds only tasks still
            // running.
            pendingTasks.remove(this);
        }

        @Override
        public void handleError(LanraVioNetworkException exception) {
            // A network error from the page request goes to the subclass's session handling.
            deleteSessions(exception);
        }
    }
}
