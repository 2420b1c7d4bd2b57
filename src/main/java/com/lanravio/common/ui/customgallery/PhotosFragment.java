/*
 * Shows a three-column grid of MediaStore photos and videos from one bucket and lets the user tick
 * items for selection. onCreateView reads the factory arguments. initPhotosVideosList then queries
 * images and/or videos into photosVideos, sorts them, and builds thumbnailsSelection, a boolean
 * array indexed in step with that list. The adapter binds each position to a holder that loads a
 * thumbnail on an AsyncTask and sends taps to resolveSelection, which applies the count, size and
 * extension limits and updates totalCheckedCount. The host activity must implement
 * OnFooterMenuUpdateListener, OnPhotoItemCheckListener and OnTopSnackBarShowListener, since the
 * fragment casts getActivity() to each.
 */
package com.lanravio.common.ui.customgallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotosFragment extends Fragment {


    private static final String TAG = "myTag";
    private static final String ARG_ONLY_PHOTOS = "OnlyPhotos";
    private static final String ARG_FOLDER_ID = "FolderId";
    private static final String ARG_SELECTED_PHOTOS = "SelectedPhotos";
    private static final String DESC = " DESC";
    private static final String ARG_SELECTED_PHOTOS_NUMBER = "SelectedPhotosNumber";

    /**
     * Compared, ignoring case, against the text from the last dot of a video's path; photos are
     * never checked against this list.
     */
    private static final String[] UNSUPPORTED_VIDEO_EXTENSIONS = {".mkv", ".mov", ".avi"};

    private static final boolean IS_PHOTO_ITEM = true;
    private static final boolean IS_VIDEO_ITEM = false;
    private static final int COLUMN_COUNT = 3;

    public static final int RESOURCES_CAP = 20;

    private Context globalContext;
    private RecycleImageAdapter imageAdapter;
    /**
     * One flag per entry of photosVideos at the same index; it is rebuilt together with the list,
     * so the two always have the same length.
     */
    private boolean[] thumbnailsSelection;
    /**
     * Size of photosVideos as of the last build; the adapter reports this as its item count.
     */
    private int itemsCount;
    /**
     * Starts from the count passed in by the caller, so it can include items ticked elsewhere, and
     * changes by one per accepted tick or untick.
     */
    private int totalCheckedCount;
    List<GalleryItemModel> photosVideos;
    private int folderId;
    /**
     * Paths already chosen, matched by content against item paths to pre-tick thumbnails; may be
     * null or empty, in which case nothing is pre-ticked.
     */
    private ArrayList<CharSequence> selectedPictures;


    /**
     * Stores all four inputs in the arguments bundle, which the framework keeps across fragment
     * re-creation; onCreateView reads them back with defaults of 0 and false.
     */
    public static PhotosFragment getInstance(boolean onlyPhotos, int folderId, ArrayList<CharSequence> selectedPhotos, int totalCheckedCount){
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ONLY_PHOTOS, onlyPhotos);
        args.putInt(ARG_FOLDER_ID, folderId);
        args.putCharSequenceArrayList(ARG_SELECTED_PHOTOS, selectedPhotos);
        args.putInt(ARG_SELECTED_PHOTOS_NUMBER, totalCheckedCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater lInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = lInflater.inflate(R.layout.fragment_albums_gallery, null);
        // Used for the ContentResolver queries here and in the background thumbnail tasks.
        globalContext = getActivity().getApplicationContext();



        folderId = getArguments().getInt(ARG_FOLDER_ID, 0);
        selectedPictures = getArguments().getCharSequenceArrayList(ARG_SELECTED_PHOTOS);
        totalCheckedCount = getArguments().getInt(ARG_SELECTED_PHOTOS_NUMBER, 0);
        boolean onlyPhotos = getArguments().getBoolean(ARG_ONLY_PHOTOS, false);
        RecyclerView rv = v.findViewById(R.id.rv_gallery);

        imageAdapter = new RecycleImageAdapter();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), COLUMN_COUNT);
        rv.setLayoutManager(gridLayoutManager);
        // The list, selection array and itemsCount must exist before setAdapter, because the
        // adapter's getItemCount reads itemsCount.
        initPhotosVideosList(onlyPhotos, folderId);

        rv.setAdapter(imageAdapter);

        return v;
    }

    /**
     * Create list of GalleryItemModel through {@link #initImageCursor(int, boolean)} and/or {@link #initVideoCursor(int, boolean)}
     * Sort gallery items (Collections.sort(photosVideos))
     * Init Array of Booleans, to mark, what thumbnail image is checked
     * @param folderId local id of album, all photos/videos are grouped by this value
     */
    private void initPhotosVideosList(boolean onlyPhotos, int folderId) {

        photosVideos = new ArrayList<>();
        boolean oneAlbum;
        boolean showDefaultFolder;
        // -1 loads every image with no bucket filter and no videos; -2 skips images and loads
        // every video; any other value filters both by BUCKET_ID, leaving videos out when
        // onlyPhotos is true. For example, -2 with onlyPhotos true gives an empty grid.
        oneAlbum = (folderId == -1);
        showDefaultFolder = (folderId == -2);
        if(!showDefaultFolder){
            initImageCursor(folderId, oneAlbum);
        }

        if(!oneAlbum && !onlyPhotos){
            initVideoCursor(folderId, showDefaultFolder);
        }

        // Each cursor is ordered by DATE_TAKEN descending, but the merged list is reordered here
        // by GalleryItemModel's own comparison.
        Collections.sort(photosVideos);

        thumbnailsSelection = new boolean[itemsCount = photosVideos.size()];

        // Compares every item path with every preselected path; a path listed twice in the
        // selection fires the footer update twice.
        if(selectedPictures != null && !selectedPictures.isEmpty()){
            for(int i = 0; i< itemsCount ; i++){
                for(int j = 0; j<selectedPictures.size(); j++){
                    if(photosVideos.get(i).getPath().contentEquals(selectedPictures.get(j))){
                        thumbnailsSelection[i] = true;
                        ((OnFooterMenuUpdateListener) getActivity()).onFooterMenuUpdate();
                    }
                }
            }
        }

    }

    /**
     * Create list of items(of type photo and add to photosVideos)
     */
    private void initImageCursor(int folderId, boolean oneAlbum) {
        // Columns are read by the index looked up from this projection; DATA supplies the file
        // path stored on each item.
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATE_TAKEN};
        String imgOrderBy = MediaStore.Images.ImageColumns.DATE_TAKEN + DESC;
        String imgSelection = oneAlbum ? null : MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
        String[] imgSelectionArgs = oneAlbum ? null : new String[]{String.valueOf(folderId)};

        final Cursor cursorForPhotos = globalContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, imgSelection, imgSelectionArgs, imgOrderBy);

        int columnIndex_data4Images = cursorForPhotos.getColumnIndex(MediaStore.Images.Media.DATA);
        int columnIndex_id4Images = cursorForPhotos.getColumnIndex(MediaStore.Images.Media._ID);
        int columnIndex_date4Images = cursorForPhotos.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);


        int count = cursorForPhotos.getCount();

        // Reads every row by absolute position, and each row becomes one photo item holding its
        // id, path and date.
        for (int i = 0; i < count; i++) {

            cursorForPhotos.moveToPosition(i);

            int idImage = cursorForPhotos.getInt(columnIndex_id4Images);
            String dataImage = cursorForPhotos.getString(columnIndex_data4Images);
            long dateImage = cursorForPhotos.getLong(columnIndex_date4Images);

            GalleryItemModel photo = new GalleryItemModel(idImage, dataImage, dateImage, IS_PHOTO_ITEM);
            photosVideos.add(photo);

        }
        cursorForPhotos.close();
    }


    /**
     * Same as initImageCursor but for the video table; here the second argument is true for folder
     * -2, which drops the bucket filter.
     */
    private void initVideoCursor(int folderId, boolean oneAlbum) {

        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns._ID, MediaStore.Video.Media.DATE_TAKEN};
        String imgOrderBy = MediaStore.Video.VideoColumns.DATE_TAKEN + DESC;
        String videoSelection = oneAlbum ? null : MediaStore.Video.VideoColumns.BUCKET_ID + " = ?";
        String[] videoSelectionArgs = oneAlbum ? null : new String[]{String.valueOf(folderId)};

        final Cursor cursorForVideos = globalContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, videoSelection, videoSelectionArgs, imgOrderBy);

        int columnIndex_data4Video = cursorForVideos.getColumnIndex(MediaStore.Video.Media.DATA);
        int columnIndex_id4Video = cursorForVideos.getColumnIndex(MediaStore.Video.Media._ID);
        int columnIndex_date4Video = cursorForVideos.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);

        int count = cursorForVideos.getCount();

        for (int i = 0; i < count; i++) {

            cursorForVideos.moveToPosition(i);

            int idVideo = cursorForVideos.getInt(columnIndex_id4Video);
            String dataVideo = cursorForVideos.getString(columnIndex_data4Video);
            long dateVideo = cursorForVideos.getLong(columnIndex_date4Video);

            GalleryItemModel video = new GalleryItemModel(idVideo, dataVideo, dateVideo, IS_VIDEO_ITEM);
            photosVideos.add(video);

        }
        cursorForVideos.close();
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        int boundPosition;
        private CheckBox chkImage;
        private ImageView imgThumb;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            chkImage = itemView.findViewById(R.id.chkImage);
        }

        /**
         * Stores the adapter position as the view ids so the click handlers can find the item
         * index later. Listeners are reset on every bind, so a reused holder acts on its new
         * position.
         */
        private void bind(int position){
            chkImage.setId(position);
            imgThumb.setId(position);
            // Tapping the thumbnail goes through the same checkbox, so both taps toggle in the
            // same way.
            chkImage.setOnClickListener(v -> resolveSelection((CheckBox) v));
            imgThumb.setOnClickListener(v -> resolveSelection(chkImage));
            try {
                setBitmap(imgThumb, photosVideos.get(position));
            } catch (Exception e) {
                Log.e(TAG, "bind: ", e);
            }
            // Checkbox state comes from thumbnailsSelection, not from the view, since holders are
            // reused.
            chkImage.setChecked(thumbnailsSelection[position]);
            boundPosition = position;
        }

        /**
         * Toggles the item whose index is the checkbox id. Unticking always succeeds and
         * decrements the count. Ticking a photo needs only the count limit. A video must pass
         * count, then size, then extension, and && stops at the first failing check, so only that
         * check's message is shown. A rejected tick leaves the box clear. The activity is told the
         * item and its final state in every case, including rejections, where the state is false.
         */
        private void resolveSelection(CheckBox chkImage) {
            int id = chkImage.getId();
            boolean isPhoto = photosVideos.get(id).isPhoto();
            if (thumbnailsSelection[id]) {
                chkImage.setChecked(false);
                thumbnailsSelection[id] = false;
                totalCheckedCount--;
            } else {
                if(isPhoto && checkResourcesOnCap()){
                    chkImage.setChecked(true);
                    thumbnailsSelection[id] = true;
                    totalCheckedCount++;
                } else if(!isPhoto && checkResourcesOnCap() && checkResourcesOnSize(photosVideos.get(id).getPath()) && checkResourcesOnExtension(photosVideos.get(id).getPath())){
                    chkImage.setChecked(true);
                    thumbnailsSelection[id] = true;
                    totalCheckedCount++;
                } else {
                    chkImage.setChecked(false);
                }
            }

            ((OnPhotoItemCheckListener) getActivity()).onPhotoItemCheck(photosVideos.get(id), thumbnailsSelection[id]);
        }




        /**
         * Shows the placeholder on the UI thread, builds the thumbnail off it, then sets the
         * result; each bind starts a new task.
         */
        private void setBitmap(final ImageView iv, final GalleryItemModel galleryItem) {
            final AsyncTask<Void, Void, Bitmap> bitmapAsyncTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    iv.setImageResource(R.drawable.gallery_placeholder);
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    try {
                        // Photos use the MediaStore mini thumbnail looked up by id, then pass
                        // through PictureUtils.rotateBitmap with the file path.
                        if (galleryItem.isPhoto()) {
                            Bitmap pic = MediaStore.Images.Thumbnails.getThumbnail(globalContext.getContentResolver(),
                                    galleryItem.getId(), MediaStore.Images.Thumbnails.MINI_KIND,
                                    null);
                            return PictureUtils.rotateBitmap(pic, galleryItem.getPath(), false);

                        }else{

                            // Videos have their thumbnail generated from the file path.
                            return  ThumbnailUtils.createVideoThumbnail(galleryItem.getPath(),MediaStore.Images.Thumbnails.MINI_KIND);

                        }

                    } catch (Exception e) {
                        // Any failure yields a 1x1 bitmap, so the placeholder is still replaced.
                        Log.d(TAG, e.getMessage());
                        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }

                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    iv.setImageBitmap(result);
                }
            };
            bitmapAsyncTask.execute();
        }


    }

    /**
     * Ensures that quantity of selected items does not exceed limit
     * @return true if resources are available
     * @return false if resources are unavailable
     */
    private boolean checkResourcesOnCap() {
        // Rejects with a toast once 10 items are ticked. For example, with totalCheckedCount at 9
        // a tick is allowed and makes it 10, and the next tick is refused.
        if (totalCheckedCount >= 10) {
            Toast.makeText(getActivity(), R.string.TenPicsMax, Toast.LENGTH_LONG).show();
            return false;
        } else if (totalCheckedCount >= RESOURCES_CAP) {
            showTopSnackBar(R.string.gallery_max_items_cap);
            return false;
        }
        return true;
    }

    /**
     * Ensures that size of the selected item does not exceed limit
     * @param path path of the file to check on size
     * @return true if resources have correct size
     * @return false if resources have wrong size
     */
    private boolean checkResourcesOnSize(String path) {
        File file = new File(path);

        // Length is in KiB, checked against a limit of 102400 KiB (100 MiB). A 150 MiB file is
        // 153600 KiB and is refused with a snackbar. File.length() gives 0 for a missing file,
        // which passes.
        long timeFile = file.length() / 1024;
        long maxSizeForVideo = 1024 * 100;
        if (timeFile > maxSizeForVideo) {
            showTopSnackBar(R.string.gallery_file_too_large);
            return false;
        }
        return true;
    }

    /**
     * Ensures that extension of the selected item is supported
     * @param path path of the file to check on file extension
     * @return true if resources have correct file extension
     * @return false if resources have not correct file extension
     */
    private boolean checkResourcesOnExtension(String path) {
        if (path == null)
            return false;

        // Takes the text from the last dot onward; with no dot, Math.max turns -1 into 0 and the
        // whole path is compared. For example, "/dcim/clip.MOV" gives ".MOV", which matches ".mov"
        // ignoring case and is refused.
        String fileNamePart = path.substring(Math.max(0, path.lastIndexOf(".")));

        for (String unsupportedExtension:UNSUPPORTED_VIDEO_EXTENSIONS) {
            if(fileNamePart.equalsIgnoreCase(unsupportedExtension)){
                showTopSnackBar(R.string.gallery_file_unsupporting_extension);
                return false;
            }
        }
        return true;
    }
    /**
     * Requires the activity to implement OnTopSnackBarShowListener; the cast fails otherwise.
     */
    private void showTopSnackBar(int stringId){
        ((OnTopSnackBarShowListener) getActivity()).onTopSnackBarShow(stringId);
    }
    /**
     * Every holder it creates is an ImageViewHolder, so the cast in onBindViewHolder holds.
     */
    private class RecycleImageAdapter extends RecyclerView.Adapter {


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gallery_item, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Reads the count fixed in initPhotosVideosList; nothing here refreshes it after the
            // list is built.
            return itemsCount;
        }
    }
}
