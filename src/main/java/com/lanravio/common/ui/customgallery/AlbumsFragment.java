/*
 * Lists the device's media albums in a vertical RecyclerView and hands the tapped one to the host
 * activity. On view creation it reads the photos-only flag and builds the albums list from a
 * MediaStore image query, plus a video query unless photos only. It then attaches an adapter that
 * reads that list. Each bound row starts a background task that loads a cover thumbnail into its
 * ImageView. A tap calls onChooseAlbum on the activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.utils.PictureUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumsFragment extends Fragment {

  private static final String TAG = "myTag";
  private static final String SHOW_ONLY_PHOTOS_EXTRA = "OnlyPhotosAlbumsFragment";
  private static final String DESC = " DESC";
  private static final boolean IS_PHOTO_COVER = true;
  private static final boolean IS_VIDEO_COVER = false;
  /**
   * Application context taken in onCreateView, and the one passed to every thumbnail task.
   */
  private Context globalContext;
  /**
   * Filled by initImageCursor and read by the inner adapter and holders.
   */
  List<GalleryAlbumModel> albums;
  private boolean showOnlyPhotos;

  public static AlbumsFragment newInstance(boolean showOnlyPhotos) {
    Bundle args = new Bundle();
    args.putBoolean(SHOW_ONLY_PHOTOS_EXTRA, showOnlyPhotos);
    AlbumsFragment fragment = new AlbumsFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    globalContext = requireActivity().getApplicationContext();
    // Without arguments, such as when the fragment is not built by newInstance, showOnlyPhotos
    // stays false.
    if (getArguments() != null) {
      showOnlyPhotos = getArguments().getBoolean(SHOW_ONLY_PHOTOS_EXTRA);
    }
    View view = inflater.inflate(R.layout.fragment_albums_gallery, container, false);
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_gallery);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The adapter reads albums only through getItemCount and bind, so it can be created before
    // initImageCursor fills the list. A null list counts as zero rows.
    RecycleImageAdapter adapter = new RecycleImageAdapter();
    initImageCursor(showOnlyPhotos);
    recyclerView.setAdapter(adapter);
    return view;
  }


  /**
   * Rebuilds albums in two passes that share bucketIDs, so each bucket yields one album, and a
   * bucket already found among images is not added again from videos. Rows arrive newest first, so
   * the first row seen for a bucket is its newest item and becomes its cover.
   */
  private void initImageCursor(boolean showOnlyPhotos) {
    albums = new ArrayList<>();
    ArrayList<Integer> bucketIDs = new ArrayList<>();
    String[] projection = {
      MediaStore.Images.Media._ID,
      MediaStore.Images.Media.BUCKET_ID,
      MediaStore.Images.Media.DATA,
      MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
      MediaStore.Images.Media.DATE_TAKEN
    };
    // Both queries sort by date taken, newest first.
    String sortOrder = MediaStore.Images.Media.DATE_TAKEN + DESC;
    Cursor cursor = globalContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
    int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
    int bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);

    int count = cursor.getCount();
    for (int imagePosition = 0; imagePosition < count; imagePosition++) {
      cursor.moveToPosition(imagePosition);
      int currentBucketId = cursor.getInt(bucketIdColumn);
      if (!bucketIDs.contains(currentBucketId)) {
        int picId = cursor.getInt(idColumn);
        String bucketName = cursor.getString(bucketColumn);
        String cursorData = cursor.getString(dataIndex);
        long date = cursor.getLong(dateIndex);
        GalleryAlbumModel albumItem = new GalleryAlbumModel(currentBucketId, picId, bucketName, cursorData, IS_PHOTO_COVER, date);
        // The combined "all photos" album is added once, just before the first bucket, and reuses
        // the newest image as its cover and date. Example: if the newest image, dated 500, is in
        // bucket 7, the list becomes All (500), then bucket 7 (500).
        if (albums.size() == 0) {
          albums.add(new GalleryAlbumModel(AlbumsGalleryActivity.ALL_PHOTOS_ALBUM_ID, picId, getString(R.string.all_album), cursorData, IS_PHOTO_COVER, date));
        }
        albums.add(albumItem);
        bucketIDs.add(currentBucketId);
      }
    }
    cursor.close();
    // With photos only, the list is returned unsorted but already newest first. Buckets enter in
    // the order of their newest image, and the combined album leads.
    if (showOnlyPhotos) {
      return;
    }

    projection = new String[]{
      MediaStore.Video.Media._ID,
      MediaStore.Video.Media.BUCKET_ID,
      MediaStore.Video.Media.DATA,
      MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
      MediaStore.Images.Media.DATE_TAKEN
    };
    cursor = globalContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
    idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
    bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
    bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
    dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
    dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
    count = cursor.getCount();
    for (int videoPosition = 0; videoPosition < count; videoPosition++) {
      cursor.moveToPosition(videoPosition);
      int videoPicId;
      // The first and newest video row seeds the combined "all videos" album before its own bucket
      // is checked.
      if (videoPosition == 0) {
        videoPicId = cursor.getInt(idColumn);
        String videoData = cursor.getString(dataIndex);
        long date = cursor.getLong(dateIndex);
        GalleryAlbumModel albumVideoItem = new GalleryAlbumModel(AlbumsGalleryActivity.ALL_VIDEOS_ALBUM_ID, videoPicId, getString(R.string.all_video_album), videoData, IS_VIDEO_COVER, date);
        albums.add(albumVideoItem);
      }
      int currentBucketId = cursor.getInt(bucketIdColumn);
      // A bucket already listed from images keeps its image cover, and its videos add nothing.
      if (!bucketIDs.contains(currentBucketId)) {
        videoPicId = cursor.getInt(idColumn);
        String bucketName = cursor.getString(bucketColumn);
        String videoCursorData = cursor.getString(dataIndex);
        long date = cursor.getLong(dateIndex);
        GalleryAlbumModel albumVideoItem = new GalleryAlbumModel(currentBucketId, videoPicId, bucketName, videoCursorData, IS_VIDEO_COVER, date);
        albums.add(albumVideoItem);
        bucketIDs.add(currentBucketId);
      }
    }
    cursor.close();

    // Merges image and video albums by date, newest first. Collections.sort is stable, so a
    // combined album stays ahead of the bucket album sharing its date. Example: All videos (900),
    // then its bucket (900), then an image bucket at 400.
    Collections.sort(albums);
  }

  /**
   * Loads one cover thumbnail off the main thread. The ImageView and context are held through
   * WeakReference, so a pending task does not keep them reachable.
   */
  private static class SetBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    private WeakReference<ImageView> imageView;
    private final int id;
    private final boolean isPhotoCover;
    private final String path;
    private WeakReference<Context> globalContext;

    public SetBitmapTask(ImageView img, int id, boolean isPhotoCover, String path, Context globalContext) {
      imageView = new WeakReference<>(img);
      this.id = id;
      this.isPhotoCover = isPhotoCover;
      this.path = path;
      this.globalContext = new WeakReference<>(globalContext);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Shows the placeholder until the thumbnail arrives.
      imageView.get().setImageResource(R.drawable.gallery_placeholder);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
      Bitmap bitmap;

      // Photo covers use the MediaStore thumbnail for the image id, passed through
      // PictureUtils.rotateBitmap with the file path. Video covers are built from the file path by
      // ThumbnailUtils.
      if (isPhotoCover) {
        Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(globalContext.get().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);

        bitmap = PictureUtils.rotateBitmap(bmp, path, false);
      } else {
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
      }
      return bitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
      super.onPostExecute(bitmap);
      ImageView view = imageView.get();
      // If the view was collected while the task ran, the bitmap is dropped.
      if (view != null) {
        view.setImageBitmap(bitmap);
      }
      // Clearing both references ends the task's hold on them after delivery.
      globalContext = null;
      imageView = null;
    }
  }

  private class RecycleImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    RecycleImageAdapter() {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_gallery_list_item, parent, false);
      return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      ((ImageViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
      return albums != null ? albums.size() : 0;
    }

  }

  private class ImageViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imgThumb;
    private final TextView txtName;
    private final View itemContainer;
    /**
     * Position from the last bind.
     */
    int position;

    ImageViewHolder(View view) {
      super(view);
      imgThumb = (ImageView) view.findViewById(R.id.imgThumb);
      txtName = (TextView) view.findViewById(R.id.txtName);
      itemContainer = view;
    }

    private void bind(int i) {
      txtName.setId(i);
      imgThumb.setId(i);
      // The listener captures i, the position at bind time, not the holder's later position.
      itemContainer.setOnClickListener(
        view -> openAlbum(albums.get(i))
      );
      // An exception while starting the thumbnail task is logged, and the caption below is still
      // set.
      try {
        setBitmap(imgThumb, albums.get(i).getCoverPhotoId(), albums.get(i).isPhotoCover(), albums.get(i).getCover());
      } catch (Exception e) {
        Log.e(TAG, "bind: ", e);
      }
      txtName.setText(albums.get(i).getCaption());
      position = i;
    }

    private void openAlbum(GalleryAlbumModel album) {
      // The host activity must implement OnChooseAlbumListener, or this cast throws
      // ClassCastException. The listener is null only when the fragment has no activity.
      OnChooseAlbumListener listener = (OnChooseAlbumListener) getActivity();
      if (listener != null) {
        listener.onChooseAlbum(album);
      }
    }

    private void setBitmap(ImageView img, int id, boolean isPhotoCover, String path) {
      // Each bind starts a fresh task with the application context.
      SetBitmapTask bitmapTask = new SetBitmapTask(img, id, isPhotoCover, path, globalContext);
      bitmapTask.execute();
    }
  }

}
