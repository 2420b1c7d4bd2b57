/*
 * Lets the user pick photos and videos from device storage in a three-column grid and returns the
 * chosen file paths to the caller. onCreate reads the earlier selection and counts from the intent
 * and loads both media lists from MediaStore into parallel arrays of ids, paths and selection
 * flags. The spinner then decides whether the image or the video adapter is attached to the grid.
 * The view holders flip the selection flags and two shared counters, gated by a cap check plus
 * size and extension checks for videos, and updateFooterView mirrors the counters in the footer.
 * The select button joins the flagged paths into one "|"-separated string returned as
 * "gallery_data".
 */
package com.lanravio.common.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.lanravio.common.R;

import java.io.File;
import java.util.ArrayList;

public class CustomPhotoGalleryActivity extends AppCompatActivity
{
    /**
     * Number of grid columns given to the GridLayoutManager.
     */
    private static final int COLUMN_COUNT = 3;
    private static final String TAG = CustomPhotoGalleryActivity.class.getSimpleName();
    /**
     * Intent extra key for the list of already selected paths; any gallery path found in it starts
     * out checked.
     */
    private static final String SELECTED_PHOTOS_EXTRA = "SelectedPhotosCustomPhotoGalleryActivity";

    /**
     * Both cursors come from managedQuery and are closed in onDestroy.
     */
    private Cursor imageCursor, videoCursor;
    private int imagesCount;
    /**
     * totalCheckedCount starts from the count the caller passes in, while totalCheckedFromDevice
     * starts from the number of paths passed in. Both move up or down together on every toggle.
     * The first drives the footer counter and the cap check; the second enables the select button.
     */
    private int totalCheckedCount, totalCheckedFromDevice;
    private int videoCount;
    /**
     * The four image arrays below are parallel and indexed by cursor position, newest first, so
     * index i in ids, paths and selection flags describes the same row.
     */
    private int[] idsImages;
    private String[] arrPathImages;
    private int[] idsVideo;
    private String[] arrPathVideos;
    private boolean[] thumbnailsSelection;
    private boolean[] videoSelection;
    private RecyclerView rvImages;
    private RecycleImageAdapter imageAdapter;
    private RecycleVideoAdapter videoAdapter;
    private ArrayList<CharSequence> selectedPictures;
    private TextView btnSelect, tvCount;
    private CoordinatorLayout clContent;
    private static final String SELECTED_PHOTOS_NUMBER = "SelectedPhotosNumber";
    private static final String HIDE_SPINNER_KEY = "hide_spiner";
    private static final String ONLY_JPEG_IMAGES = "only_jpeg_images";
    /**
     * Compared case-insensitively against the text from the last "." of a video path.
     */
    public static final String[] UNSUPPORTING_VIDEO_EXTENSIONS = new String[] {".mkv", ".mov", ".avi"};
    /**
     * Hard upper limit on selected items checked in checkResourcesOnCap.
     */
    public static final int RESOURCES_CAP = 20;
    /**
     * Appended to a column name to sort that column in descending order, so the newest media comes
     * first.
     */
    private static final String DESC = " DESC";

    /**
     * Builds the launch intent with the spinner hidden, so only the image grid is reachable;
     * ONLY_JPEG_IMAGES is never set here and so stays false.
     */
    public static Intent getInstance(Context context, ArrayList<CharSequence> selectedPictures, int totalCheckedCount){
        Intent intent = new Intent(context, CustomPhotoGalleryActivity.class);
        intent.putExtra(HIDE_SPINNER_KEY, true);
        intent.putExtra(SELECTED_PHOTOS_NUMBER, totalCheckedCount);
        intent.putCharSequenceArrayListExtra(SELECTED_PHOTOS_EXTRA, selectedPictures);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_gallery);
        // May be null when the extra is absent; every later use checks for null first.
        selectedPictures = getIntent().getCharSequenceArrayListExtra(SELECTED_PHOTOS_EXTRA);
        totalCheckedCount = getIntent().getIntExtra(SELECTED_PHOTOS_NUMBER,0);
        totalCheckedFromDevice = selectedPictures != null ? selectedPictures.size() : 0;

        rvImages = (RecyclerView) findViewById(R.id.rv_gallery);
        btnSelect = findViewById(R.id.btnSelect);
        clContent = findViewById(R.id.cl_content);
        tvCount = findViewById(R.id.tv_select_counter);
        tvCount.setText(String.valueOf(totalCheckedCount));
        // Kept hidden until updateFooterView sees a positive count.
        tvCount.setVisibility(View.INVISIBLE);
        btnSelect.setEnabled(false);

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.kindieblue));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Both flags keep these defaults when the intent has no extras bundle at all.
        boolean hideSpinner = false; //default
        boolean onlyJpegImages = false; //default
        Bundle extras = getIntent().getExtras();
        if (extras !=null){
            hideSpinner = extras.getBoolean(HIDE_SPINNER_KEY, false);
            onlyJpegImages = extras.getBoolean(ONLY_JPEG_IMAGES, false);
        }

        String[] arrGalleryTypes = getResources().getStringArray(R.array.gallery_item_types);
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<>(getApplicationContext(),
                        R.layout.item_spinner_dropdown, arrGalleryTypes);

        adapter.setDropDownViewResource(R.layout.item_spinner_simple_dropdown);
        Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        // The spinner reports its starting selection at position 0, which attaches the image
        // adapter; with the spinner hidden that is the only adapter ever shown.
        spinner.setOnItemSelectedListener(listener);

        if (hideSpinner)
            spinner.setVisibility(View.INVISIBLE);

        videoAdapter = new RecycleVideoAdapter();
        imageAdapter = new RecycleImageAdapter();
        // No adapter is set here; the listener attaches one after the cursors below have filled
        // the counts that getItemCount returns.
        rvImages.setLayoutManager(new GridLayoutManager(getApplicationContext(), COLUMN_COUNT));

        initImageCursor(onlyJpegImages);

        initVideoCursor();

        // Image paths come first and video paths after, each followed by "|", e.g. two images and
        // one video give "a.jpg|b.jpg|c.mp4|".
        btnSelect.setOnClickListener(v -> {
            StringBuilder galleryData = getCheckedFileNames(thumbnailsSelection, arrPathImages);
            StringBuilder videoData = getCheckedFileNames(videoSelection, arrPathVideos);
            galleryData.append(videoData);

            Intent output = new Intent();
            output.putExtra("gallery_data", galleryData.toString());
            setResult(RESULT_OK, output);
            finish();
        });
    }

    /**
     * Loads every image row into the parallel arrays and pre-checks the rows whose path was in the
     * passed selection; with onlyJpegImages the query keeps only rows whose MIME type is
     * "image/jpeg".
     */
    private void initImageCursor(boolean onlyJpegImages){
        final String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Thumbnails._ID, MediaStore.Images.Media.DATE_TAKEN };
        final String selection = onlyJpegImages ? MediaStore.Images.Media.MIME_TYPE + "=?" : null;
        final String[] selectionArgs = onlyJpegImages ? new String[]{"image/jpeg"} : null;
        // Sorted by DATE_TAKEN descending, so index 0 is the most recently taken image.
        imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + DESC);
        int image_column_index = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
        this.imagesCount = imageCursor.getCount();
        this.arrPathImages = new String[this.imagesCount];
        this.idsImages = new int[this.imagesCount];
        this.thumbnailsSelection = new boolean[this.imagesCount];
        // Walks the cursor by position so array index i matches the adapter position shown in the
        // grid.
        for (int i = 0; i < this.imagesCount; i++)
        {
            imageCursor.moveToPosition(i);
            this.idsImages[i] = this.imageCursor.getInt(image_column_index);
            int pathCol = this.imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            this.arrPathImages[i] = this.imageCursor.getString(pathCol);
            long dateTaken=this.imageCursor.getLong(this.imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
            Log.e("!!! IMAGE INFO !!!", "Path = "+this.arrPathImages[i]+" date taken = "+ dateTaken);
            // A match only sets the flag and refreshes the footer; the counters already include
            // these items because they were read from the intent.
            if (selectedPictures != null && selectedPictures.contains(this.arrPathImages[i])){
                this.thumbnailsSelection[i] = true;
                updateFooterView();
            }
        }
    }

    /**
     * Same as initImageCursor for videos, but without a MIME filter and without reading the date.
     */
    private void initVideoCursor(){
        final String[] projectionVideo = { MediaStore.Video.Media.DATA, MediaStore.Video.Thumbnails._ID};
        videoCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideo,null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + DESC);
        int video_column_index = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
        this.videoCount = videoCursor.getCount();
        this.arrPathVideos = new String[this.videoCount];
        this.idsVideo = new int[this.videoCount];
        videoSelection = new boolean[this.videoCount];
        for (int i = 0; i < this.videoCount; i++)
        {
            videoCursor.moveToPosition(i);
            this.idsVideo[i] = this.videoCursor.getInt(video_column_index);
            int pathCol = this.videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            this.arrPathVideos[i] = this.videoCursor.getString(pathCol);
            if (selectedPictures != null && selectedPictures.contains(this.arrPathVideos[i])){
                this.videoSelection[i] = true;
                updateFooterView();
            }
        }
    }

	/**
	 * Returns the paths whose flag is set, each followed by "|", so an empty selection yields an
	 * empty builder; both arrays must have the same length.
	 */
	private StringBuilder getCheckedFileNames(boolean[] array, String[] arrPath){
        int count = array.length;
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            if (array[i])
            {
                files.append(arrPath[i]);
                files.append("|");
            }
        }
        return files;
    }

    private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position 0 shows images and any other position shows videos; the two adapters keep
            // their own counts and flag arrays.
            rvImages.setAdapter(i == 0 ? imageAdapter : videoAdapter);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When something is selected, leaving through back returns RESULT_CANCELED with no data. When
     * nothing is selected it returns RESULT_OK with an empty "gallery_data" string, so the caller
     * sees an empty selection.
     */
    @Override
    public void onBackPressed() {
        if (totalCheckedFromDevice > 0) {
            setResult(Activity.RESULT_CANCELED);
        }
        else {
            // Nothing selected: return an empty selection as a successful result
            Intent output = new Intent();
            output.putExtra("gallery_data", "");
            setResult(Activity.RESULT_OK, output);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageCursor.close();
        videoCursor.close();
    }

    /**
     * Returns false, with a message, when the current count already reaches a limit; it is only
     * called before adding an item, never before removing one.
     */
    private boolean checkResourcesOnCap(){
        if (totalCheckedCount >= 10) {
            Toast.makeText(this, R.string.TenPicsMax, Toast.LENGTH_LONG).show();
            return false;
        }

        if (totalCheckedCount >= CustomPhotoGalleryActivity.RESOURCES_CAP) {
            showTopSnackBar(R.string.gallery_max_items_cap);
            return false;
        }

        return true;
    }

    /**
     * File.length() gives bytes and is divided down to whole kilobytes, so the limit is 102400 KB
     * (100 MB). For example a 150 MB file is 153600 KB and is rejected, while a path whose file
     * does not exist has length 0 and passes.
     */
    private boolean checkResourcesOnSize(String path) {
        File f = new File(path);
        long file_size = f.length() / 1024; // size in KB

        if (file_size > 102400L) {
            showTopSnackBar(R.string.gallery_file_too_large);
            return false;
        }

        return true;
    }

    /**
     * Takes the text from the last "." to the end, e.g. "clip.MOV" gives ".MOV", which matches
     * ".mov" ignoring case and is rejected.
     */
    private boolean checkResourcesOnExtension(String path) {
        if (path == null) {
            return false;
        }
        // Only called with video paths that passed the size check; a path with no "." is
        // compared whole and so never matches an unsupported extension.
        String extension = path.substring(Math.max(0, path.lastIndexOf(".")));

        for (int i = 0; i < CustomPhotoGalleryActivity.UNSUPPORTING_VIDEO_EXTENSIONS.length; i++){
            if (extension.equalsIgnoreCase(CustomPhotoGalleryActivity.UNSUPPORTING_VIDEO_EXTENSIONS[i])) {
                showTopSnackBar(R.string.gallery_file_unsupporting_extension);
                return false;
            }
        }

        return true;
    }

    /**
     * Shows a short message at the top of clContent with its text recoloured to white.
     */
    private void showTopSnackBar(int text) {
        TSnackbar snackbar = TSnackbar.make(clContent, text, TSnackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Grid adapter for images; row count comes from imagesCount, set by initImageCursor.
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
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            viewHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            return imagesCount;
        }
    }

    /**
     * Grid adapter for videos; row count comes from videoCount, set by initVideoCursor.
     */
    private class RecycleVideoAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gallery_item, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            viewHolder.bind(position);
        }

        @Override
        public int getItemCount() {
            return videoCount;
        }
    }

    /**
     * One grid cell for an image: a thumbnail and a checkbox that share the same selection
     * handler.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgThumb;
        private CheckBox chkImage;
        int position;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            chkImage = itemView.findViewById(R.id.chkImage);
        }

        /**
         * The adapter position is stored as the view id of both the checkbox and the thumbnail, so
         * resolveSelection can read it back from the view it gets.
         */
        private void bind(int pos){

            this.chkImage.setId(pos);
            this.imgThumb.setId(pos);
            this.chkImage.setOnClickListener(v -> resolveSelection((CheckBox)v));
            this.imgThumb.setOnClickListener(v -> resolveSelection(chkImage));
            // A failure starting the thumbnail load is only logged, so the cell still binds its
            // checkbox state.
            try {
                setBitmap(imgThumb, idsImages[pos]);
            }
            catch (Exception e) {
                Log.e(TAG, "bind: ", e );
            }

            // Set after the listeners so the restored state reflects the flag array, not the
            // recycled view.
            chkImage.setChecked(thumbnailsSelection[pos]);
            this.position = pos;
        }

        /**
         * Toggles the flag for the row stored in the checkbox id. Removing always succeeds and
         * lowers both counters; adding raises them only when the cap check passes. A tap on the
         * CheckBox itself has already flipped it, so the explicit setChecked calls bring it back
         * in line with the flag; a tap on the thumbnail relies on them to change it at all.
         */
        private void resolveSelection(CheckBox checkBox){
            int resourcePos = checkBox.getId();
            if (thumbnailsSelection[resourcePos]) {
                checkBox.setChecked(false);
                thumbnailsSelection[resourcePos] = false;
                totalCheckedFromDevice--;
                totalCheckedCount--;
            } else {
                if (checkResourcesOnCap()) {
                    checkBox.setChecked(true);
                    thumbnailsSelection[resourcePos] = true;
                    totalCheckedFromDevice++;
                    totalCheckedCount++;
                } else {
                    checkBox.setChecked(false);
                }
            }

            updateFooterView();
        }

        /**
         * Shows the placeholder at once, then fetches the MediaStore mini thumbnail for the image
         * id on a background thread and sets it on the UI thread.
         */
        private void setBitmap(final ImageView iv, final int id) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    iv.setImageResource(R.drawable.gallery_placeholder); // default icon
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id,
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    iv.setImageBitmap(bitmap);
                }
            }.execute();
        }
    }

    /**
     * One grid cell for a video, built like the image cell but reading video arrays and flags.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgThumb;
        private CheckBox chkImage;
        int position;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            chkImage = itemView.findViewById(R.id.chkImage);
        }

        private void bind(int pos){

            this.chkImage.setId(pos);
            this.imgThumb.setId(pos);
            this.chkImage.setOnClickListener(v -> resolveSelection((CheckBox)v));
            this.imgThumb.setOnClickListener(v -> resolveSelection(chkImage));
            try {
                // The thumbnail is generated from the file path rather than a MediaStore id.
                setVideoBitmap(imgThumb, arrPathVideos[pos]);
            }
            catch (Exception e) {
                Log.e(TAG, "bind: ", e );
            }

            chkImage.setChecked(videoSelection[pos]);
            this.position = pos;
        }

        /**
         * Same toggle as for images, but adding needs three checks in order: cap, then file size,
         * then extension. The first failing check shows its own message and leaves the box
         * unchecked, so a later check never runs after an earlier one fails.
         */
        private void resolveSelection(CheckBox checkBox){
            int resourcePos = checkBox.getId();
            if (videoSelection[resourcePos]) {
                checkBox.setChecked(false);
                videoSelection[resourcePos] = false;
                totalCheckedFromDevice--;
                totalCheckedCount--;
            } else {
                if (checkResourcesOnCap()) {
                    if (checkResourcesOnSize(arrPathVideos[resourcePos])) {
                        if (checkResourcesOnExtension(arrPathVideos[resourcePos])) {
                            checkBox.setChecked(true);
                            videoSelection[resourcePos] = true;
                            totalCheckedFromDevice++;
                            totalCheckedCount++;
                        } else {
                            checkBox.setChecked(false);
                        }
                    } else {
                        checkBox.setChecked(false);
                    }
                } else {
                    checkBox.setChecked(false);
                }
            }

            updateFooterView();
        }

        /**
         * Shows the placeholder, then builds a mini thumbnail from the video file off the UI
         * thread and sets it when done; a null result from the decoder is passed to the ImageView
         * as is.
         */
        private void setVideoBitmap(ImageView iv, String path) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    iv.setImageResource(R.drawable.gallery_placeholder); // default icon
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return ThumbnailUtils.createVideoThumbnail(path,MediaStore.Images.Thumbnails.MINI_KIND) ;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    iv.setImageBitmap(bitmap);
                }
            }.execute();
        }
    }

    /**
     * The select button follows totalCheckedFromDevice, so it stays disabled while only items
     * counted by the caller are selected; the counter label follows totalCheckedCount and hides at
     * zero.
     */
    private void updateFooterView() {
        this.btnSelect.setEnabled(totalCheckedFromDevice > 0);
        int color = totalCheckedFromDevice > 0 ? ContextCompat.getColor(getApplicationContext(), R.color.kindieblue) : ContextCompat.getColor(getApplicationContext(), R.color.grey);
        this.btnSelect.setTextColor(color);
        this.tvCount.setVisibility(totalCheckedCount > 0 ? View.VISIBLE: View.INVISIBLE);
        this.tvCount.setText(String.valueOf(totalCheckedCount));
    }
}
