package com.lanravio.teacherapp.business;

import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.PictureList;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.network.pictures.PatchPicture;

import java.util.List;

/**
 * The teacher app's pictures: the common current picture list (shared with the common singleton)
 * and the tagging of children on a picture.
 */
public class PicturesBusiness extends com.lanravio.common.business.PicturesBusiness {

    /**
     * Volatile so that a thread taking the unlocked fast path never sees a partly constructed
     * instance.
     */
    private static volatile PicturesBusiness instance = null;

    public static PicturesBusiness getInstance() {
        // Copied to a local so the common path reads the volatile field only once.
        PicturesBusiness result = instance;
        if (result == null)
            synchronized (PicturesBusiness.class) {
                // Checked again under the lock, because another thread may have created the
                // instance after the first check.
                result = instance;
                if (result == null) {
                    result = new PicturesBusiness();
                    instance = result;
                }
            }
        return result;
    }

    /**
     * @param key the picture's link (links.self)
     * @return the picture of the current list with that link; null if none
     */
    public GalleryPicture getPictureFromKey(String key) {
        PictureList list = getCurrentPictureList();
        if (list == null || key == null) {
            return null;
        }
        for (GalleryPicture picture : list.getPictures()) {
            // Called on key, so a picture with a null link never matches; the first match wins.
            if (key.equals(picture.getLink())) {
                return picture;
            }
        }
        return null;
    }

    /**
     * Adds ("ADD_CHILD") or removes ("REMOVE_CHILD") a child tag, optionally with the tag's box,
     * and puts the updated picture into the current list.
     */
    public static class PatchChildTagAsyncTask extends NetworkAsyncTaskTeacher<GalleryPicture> {

        protected String url;
        protected String action;
        protected long child;
        protected int x, y, width, height;
        protected GalleryPicture currentPicture;

        /**
         * Tagging without a box sends x, y, width and height as 0.
         */
        public PatchChildTagAsyncTask(String url, String action, long child) {
            this(url, action, child, 0, 0, 0, 0);
        }

        public PatchChildTagAsyncTask(String url, String action, long child, int x, int y, int width, int height) {
            this.url = url;
            this.action = action;
            this.child = child;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        protected GalleryPicture doNetworkTask() throws Exception {
            return PatchPicture.patchChildTag(url, action, child, x, y, width, height);
        }

        @Override
        protected void onPostExecute(GalleryPicture result) {
            super.onPostExecute(result);
            // A static nested class has no outer instance, so it goes through the singleton.
            PictureList list = getInstance().getCurrentPictureList();
            // On a failed request (null result) or with no current list, the list stays as it was.
            if (result != null && list != null) {
                List<GalleryPicture> pictures = list.getPictures();
                for (int i = 0; i < pictures.size(); i++) {
                    // Replaces every entry with the returned picture's link, not only the first;
                    // entries with a null link are skipped.
                    if (pictures.get(i).getLink() != null && pictures.get(i).getLink().equals(result.getLink())) {
                        pictures.set(i, result);
                    }
                }
            }
        }
    }
}
