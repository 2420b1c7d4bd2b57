/*
 * Multi-select variant of the album fragment. Its factories store a child id or a teacher id plus
 * the preselected hashes as arguments. A replacement tap listener toggles a picture's hash in the
 * adapter's selection and keeps a running count, which it pushes to the host activity's counter. A
 * cap check refuses new selections once the count reaches 10. getSelectedPictures and
 * getSelectedPicturesIds turn the selection into the activity's result.
 */
package com.lanravio.common.ui.album;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.androidadvance.topsnackbar.R;
import com.androidadvance.topsnackbar.TSnackbar;
import com.lanravio.common.business.PicturesBusiness;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.curriculum.PictureGallery;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionFragment extends AlbumFragmentWithData {

    private CoordinatorLayout clContent;
    /**
     * Seeded from the activity in onActivityCreated rather than from the hash list's size; after
     * that, the tap listener keeps it in step.
     */
    private int selectedPicturesNumber;

    public static PictureSelectionFragment createFor(long childId, ArrayList<String> selectedPicturesHashes) {
        PictureSelectionFragment fragment = new PictureSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CHILD_ID, childId);
        bundle.putStringArrayList(KEY_SELECTED_PICTURES_HASHES, selectedPicturesHashes);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PictureSelectionFragment createForTeaher(long teacherId, ArrayList<String> selectedPicturesHashes) {
        PictureSelectionFragment fragment = new PictureSelectionFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TEACHER_ID, teacherId);
        bundle.putStringArrayList(KEY_SELECTED_PICTURES_HASHES, selectedPicturesHashes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a PictureSelectionActivity.
        selectedPicturesNumber = ((PictureSelectionActivity)getActivity()).getSelectedNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setClContent(CoordinatorLayout clContent) {
        this.clContent = clContent;
    }

    public PictureSelectionFragment() {
        // Replaces the parent's gallery-opening tap listener; the parent's long-press delete
        // listener stays in place.
        onPictureClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GalleryPicture pic = PicturesBusiness.getInstance().getCurrentPictureList().getPictures().get(position);
                // The contains check runs first, so deselecting never triggers the cap message.
                // For example, at count 3 a tap on an unselected picture adds it and the count
                // becomes 4. At count 10 the cap check fails, and remove returns false for an
                // absent hash, so the count stays 10.
                if(!thumbnailAdapter.getSelectedPicturesHashes().contains(pic.getHash()) && checkResourcesOnCap()){
                    thumbnailAdapter.getSelectedPicturesHashes().add(pic.getHash());
                    selectedPicturesNumber++;
                }
                else if (thumbnailAdapter.getSelectedPicturesHashes().remove(pic.getHash())){
                    selectedPicturesNumber--;
                }
                ((PictureSelectionActivity)getActivity()).updateSelectedNumberTextView(selectedPicturesNumber);
                ((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
            }
        };

    }

    protected void showTopSnackBar(int messageId) {
        // Needs clContent to have been set through setClContent.
        TSnackbar snackbar = TSnackbar.make(clContent, messageId, TSnackbar.LENGTH_SHORT);
        View snackBarView = snackbar.getView();
        // This R is the snackbar library's, which is why the app's own strings are fully qualified
        // below.
        TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    protected boolean checkResourcesOnCap() {
        // Once the count reaches 10, a toast is shown and the new selection is refused.
        if(selectedPicturesNumber >= 10) {
            Toast.makeText(getContext(),com.lanravio.common.R.string.TenPicsMax,Toast.LENGTH_LONG).show();
            return false;
        }
        else if(selectedPicturesNumber >= 20) {
            showTopSnackBar(com.lanravio.common.R.string.gallery_max_items_cap);
            return false;
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // grid is set up by the parent's onCreateView, so this call must come after super.
        grid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        return view;
    }


    public List<PictureGallery> getSelectedPictures(){
        List<PictureGallery> pictureGalleries = new ArrayList<>();
        // Output follows selection order. A selected hash not found among the adapter's current
        // pictures is dropped, and a hash matching several pictures yields one entry each.
        for(int i = 0; i < thumbnailAdapter.getSelectedPicturesHashes().size(); i++){
            for(int j = 0; j < thumbnailAdapter.getPictures().size(); j++){
                if (thumbnailAdapter.getPictures().get(j).getHash().equals(thumbnailAdapter.getSelectedPicturesHashes().get(i))){
                    PictureGallery galleryPicture = new PictureGallery();
                    galleryPicture.setHash(thumbnailAdapter.getSelectedPicturesHashes().get(i));
                    galleryPicture.setFormat(thumbnailAdapter.getPictures().get(j).getFormat());
                    galleryPicture.setUrl(thumbnailAdapter.getPictures().get(j).getUrl());
                    pictureGalleries.add(galleryPicture);
                }
            }
        }
        return pictureGalleries;
    }

    public String[] getSelectedPicturesIds() {
        // The array is sized to the selection, so toArray fills this array and returns it.
        String[] selectedPicturesIds = new String[thumbnailAdapter.getSelectedPicturesHashes().size()];
        return thumbnailAdapter.getSelectedPicturesHashes().toArray(selectedPicturesIds);
    }

}
