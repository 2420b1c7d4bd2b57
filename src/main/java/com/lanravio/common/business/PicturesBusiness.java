/*
 * Keeps one shared picture list that several loading tasks fill. Each first-page task (all
 * pictures, a group's, a teacher's, a child's) fetches a PictureList in doNetworkTask and, in
 * onPostExecute, makes it the current list. GetMorePicturesAsyncTask follows a next link and
 * appends the new page to the current list instead of replacing it, so it extends whichever list
 * the last first-page load stored. A null result never clears the list. DeletePictureAsyncTask
 * only calls the server and leaves the stored list as it is.
 */
package com.lanravio.common.business;

import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.network.album.GetPictures;
import com.lanravio.common.network.pictures.DeletePicture;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.PictureList;

/**
 * This singleton keeps the picture list shown last (album, child photos...). The list is static,
 * so the teacher app's subclass reads what these tasks loaded.
 */
public class PicturesBusiness {

    private static volatile PicturesBusiness instance = null;

    /**
     * Shared by the five loading tasks: replaced by first-page loads and grown in place by
     * GetMorePicturesAsyncTask.
     */
    private static volatile PictureList currentPictureList;

    protected PicturesBusiness() {
    }

    public static PicturesBusiness getInstance() {
        PicturesBusiness result = instance;
        if (result == null)
            synchronized (PicturesBusiness.class) {
                result = instance;
                if (result == null) {
                    result = new PicturesBusiness();
                    instance = result;
                }
            }
        return result;
    }

    /**
     * @return the list loaded last, with the pages loaded since appended; null before any load
     */
    public PictureList getCurrentPictureList() {
        return currentPictureList;
    }

    /**
     * A loaded first page becomes the current list (on the main thread, like the adapters).
     */
    private static void setCurrentPictureList(PictureList pictureList) {
        // A null result leaves the previous list in place.
        if (pictureList != null) {
            currentPictureList = pictureList;
        }
    }

    abstract public static class GetPicturesAsyncTask extends NetworkAsyncTask<PictureList> {

        @Override
        protected PictureList doNetworkTask() throws Exception {
            return GetPictures.getPictures();
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            // super.onPostExecute runs before the list is replaced, so anything it does still sees
            // the previous current list; the other first-page tasks keep the same order.
            super.onPostExecute(pictureList);
            setCurrentPictureList(pictureList);
        }
    }

    abstract public static class GetGroupPicturesAsyncTask extends NetworkAsyncTask<PictureList> {

        protected long groupId;

        public GetGroupPicturesAsyncTask(long groupId) {
            this.groupId = groupId;
        }

        @Override
        protected PictureList doNetworkTask() throws Exception {
            return GetPictures.getGroupPictures(groupId);
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);
            setCurrentPictureList(pictureList);
        }
    }

    abstract public static class GetTeacherPicturesAsyncTask extends NetworkAsyncTask<PictureList> {

        protected long teacherId;

        public GetTeacherPicturesAsyncTask(long teacherId) {
            this.teacherId = teacherId;
        }

        @Override
        protected PictureList doNetworkTask() throws Exception {
            return GetPictures.getTeacherPictures(teacherId);
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);
            setCurrentPictureList(pictureList);
        }
    }

    abstract public static class GetPicturesForChildAsyncTask extends NetworkAsyncTask<PictureList> {

        protected long childId;

        public GetPicturesForChildAsyncTask(long childId) {
            this.childId = childId;
        }

        @Override
        protected PictureList doNetworkTask() throws Exception {
            // The long argument picks the child's pictures, while the String overload in
            // GetMorePicturesAsyncTask fetches a page by link.
            return GetPictures.getPictures(childId);
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);
            setCurrentPictureList(pictureList);
        }
    }

    /**
     * Loads the next page and appends its pictures to the current list, whose next link becomes
     * the new page's.
     */
    abstract public static class GetMorePicturesAsyncTask extends NetworkAsyncTask<PictureList> {

        protected String nextLink;

        public GetMorePicturesAsyncTask(String nextLink) {
            this.nextLink = nextLink;
        }

        @Override
        protected PictureList doNetworkTask() throws Exception {
            return GetPictures.getPictures(nextLink);
        }

        @Override
        protected void onPostExecute(PictureList pictureList) {
            super.onPostExecute(pictureList);
            if (pictureList != null) {
                // With no current list yet, the page is stored as it is.
                if (currentPictureList == null) {
                    currentPictureList = pictureList;
                } else {
                    // Appends into the existing PictureList object; a current list of 20 pictures
                    // and a page of 20 give 40.
                    currentPictureList.getPictures().addAll(pictureList.getPictures());
                    // Copying the new page's next link, rather than keeping the old one, keeps the
                    // same page from being fetched twice.
                    currentPictureList.setLinkNext(pictureList.getLinkNext());
                }
            }
        }
    }

    abstract public static class DeletePictureAsyncTask extends NetworkAsyncTask<Void> {

        protected GalleryPicture galleryPicture;

        public DeletePictureAsyncTask(GalleryPicture galleryPicture) {
            this.galleryPicture = galleryPicture;
        }

        @Override
        protected Void doNetworkTask() throws Exception {
            DeletePicture.deletePicture(galleryPicture);
            // Void allows only null; the stored current list is left unchanged, so it still holds
            // the deleted picture until a new load.
            return null;
        }
    }
}
