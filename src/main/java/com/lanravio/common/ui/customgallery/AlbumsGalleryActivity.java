/*
 * Hosts the custom gallery: the album list first, then a photos fragment for the chosen album. It
 * keeps the selected file paths shared with that fragment. Fragments report checks through
 * OnPhotoItemCheckListener, which updates the list and two counters, then refreshes the footer's
 * Select button and counter badge. Select returns the paths as one "|"-separated string under
 * "gallery_data". Back returns either an empty string or a cancel.
 */
package com.lanravio.common.ui.customgallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidadvance.topsnackbar.TSnackbar;
import com.lanravio.common.R;

import java.util.ArrayList;

public class AlbumsGalleryActivity extends AppCompatActivity implements OnChooseAlbumListener, OnTopSnackBarShowListener, OnPhotoItemCheckListener, OnFooterMenuUpdateListener {
  private static final String SELECTED_PHOTOS_EXTRA = "SelectedPhotosCustomPhotoGalleryActivity";
  private static final String SHOW_ONLY_PHOTOS_EXTRA = "OnlyPhotosCustomPhotoGalleryActivity";

  private static final String SELECTED_PHOTOS_NUMBER = "SelectedPhotosNumber";
  /**
   * Album ids that AlbumsFragment gives its combined "all videos" and "all photos" albums.
   */
  public static final int ALL_VIDEOS_ALBUM_ID  = -2;
  public static final int ALL_PHOTOS_ALBUM_ID  = -1;

  private TextView tvCount;
  /**
   * Shown in tvCount, starting from the number passed in the intent.
   */
  private int selectedPictureCount;
  private ArrayList<CharSequence> selectedPictures;
  private TextView btnSelect;
  private boolean onlyPhotosToShow;
  /**
   * Starts at the size of the preselected list, so it can differ from selectedPictureCount by a
   * fixed offset. Both counters move by one on each check or uncheck.
   */
  private int countSelected;
  private CoordinatorLayout clContent;

  /**
   * Passes only the count, so onCreate starts with an empty selection and shows both photos and
   * videos.
   */
  public static Intent getInstance(Context context, int maxPhotosCount) {
    Intent intent = new Intent(context, AlbumsGalleryActivity.class);
    intent.putExtra(SELECTED_PHOTOS_NUMBER, maxPhotosCount);
    return intent;
  }

  public static Intent getInstance(Context context, int selectedImagesCount, ArrayList<CharSequence> selectedPhotos, boolean onlyPhotosToShow) {
    Intent intent = new Intent(context, AlbumsGalleryActivity.class);
    intent.putExtra(SHOW_ONLY_PHOTOS_EXTRA, onlyPhotosToShow);
    intent.putExtra(SELECTED_PHOTOS_NUMBER, selectedImagesCount);
    intent.putCharSequenceArrayListExtra(SELECTED_PHOTOS_EXTRA, selectedPhotos);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_custom_gallery);

    selectedPictureCount = getIntent().getIntExtra(SELECTED_PHOTOS_NUMBER, 0);
    onlyPhotosToShow = getIntent().getBooleanExtra(SHOW_ONLY_PHOTOS_EXTRA, false);
    selectedPictures = getIntent().getCharSequenceArrayListExtra(SELECTED_PHOTOS_EXTRA);
    if (selectedPictures == null) {
      selectedPictures = new ArrayList<>();
    }
    countSelected = selectedPictures.size();

    btnSelect = findViewById(R.id.btnSelect);
    clContent = findViewById(R.id.cl_content);
    tvCount = findViewById(R.id.tv_select_counter);

    // On recreation the fragment manager restores the existing fragment, so adding it again would
    // place a second one in the container.
    if (savedInstanceState == null) {
      Fragment albumsFragment = AlbumsFragment.newInstance(onlyPhotosToShow);
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.add(R.id.container, albumsFragment);
      ft.commit();
    }

    tvCount.setText(String.valueOf(selectedPictureCount));
    tvCount.setVisibility(View.INVISIBLE);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.kindieblue));
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);

    // Stays disabled until updateFooterView sees a selection.
    btnSelect.setEnabled(false);
    btnSelect.setOnClickListener(
      view -> {
        // Example: paths a.jpg and b.jpg give "a.jpg|b.jpg|", with each path followed by the
        // separator.
        StringBuilder files = new StringBuilder();
        files.append(getCheckedFileNames(selectedPictures));
        Intent intent = new Intent();
        intent.putExtra("gallery_data", files.toString());
        setResult(RESULT_OK, intent);
        finish();
      }
    );
  }

  private StringBuilder getCheckedFileNames(ArrayList<CharSequence> imgs) {
    int pos;
    final int countImgs = imgs.size();
    StringBuilder sb = new StringBuilder();
    for (pos = 0; pos < countImgs; pos++) {
      sb.append(imgs.get(pos));
      sb.append("|");
    }
 
    return sb;
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * With any selection, including preselected paths, back reports RESULT_CANCELED. With none, it
   * reports RESULT_OK and an empty "gallery_data". setResult only records the result: if a photos
   * fragment is on the back stack, super pops it and the activity stays open.
   */
  @Override
  public void onBackPressed() {
    if (countSelected > 0) {
      setResult(RESULT_CANCELED);
    }else{
      Intent intent = new Intent();
      intent.putExtra("gallery_data", "");
      setResult(RESULT_OK, intent);
    }
    super.onBackPressed();
  }

  private void updateFooterView(){
    // The button follows countSelected, while the badge follows selectedPictureCount.
    btnSelect.setEnabled(countSelected > 0);
    int color = countSelected > 0? ContextCompat.getColor(getApplicationContext(), R.color.kindieblue) : ContextCompat.getColor(getApplicationContext(), R.color.grey);
    btnSelect.setTextColor(color);
    tvCount.setVisibility(selectedPictureCount>0? View.VISIBLE:View.INVISIBLE);
    tvCount.setText(String.valueOf(selectedPictureCount));
  }

  @Override
  public void onChooseAlbum(GalleryAlbumModel photoItem) {
    // The current selection and count go to the photos fragment. The back stack entry lets back
    // return to the album list.
    Fragment photosFragment = PhotosFragment.getInstance(onlyPhotosToShow, photoItem.getAlbumId(), selectedPictures, selectedPictureCount);
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.replace(R.id.container, photosFragment);
    ft.addToBackStack(null);
    ft.commit();

  }

  @Override
  public void onTopSnackBarShow(int messageId) {
    TSnackbar snackbar = TSnackbar.make(clContent, messageId, -1);
    View snackbarView = snackbar.getView();
    TextView textView = snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
    textView.setTextColor(Color.WHITE);
    snackbar.show();
  }

  @Override
  public void onPhotoItemCheck(GalleryItemModel photoItem, boolean selected) {
    String path = photoItem.getPath();
    if (selected) {
      // The contains checks stop a path from being counted twice, or uncounted when it was never
      // selected.
      if (!selectedPictures.contains(path)) {
        selectedPictures.add(path);
        countSelected++;
        selectedPictureCount++;
      }
    } else {
      if (selectedPictures.contains(path)) {
        selectedPictures.remove(path);
        countSelected--;
        selectedPictureCount--;
      }
    }
    updateFooterView();
  }

  @Override
  public void onFooterMenuUpdate() {
    updateFooterView();
  }
}
