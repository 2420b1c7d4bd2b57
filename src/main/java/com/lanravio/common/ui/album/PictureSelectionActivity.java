/*
 * Hosts a PictureSelectionFragment and shows a count of selected pictures in the action bar. The
 * two factory intents carry the previously selected hashes, a starting count and either a child id
 * or a teacher id. onCreate turns these into fragment arguments, creating the fragment or reusing
 * the restored one. The fragment pushes count changes through updateSelectedNumberTextView. The OK
 * item returns the fragment's selected hashes and picture descriptions as the result.
 */
package com.lanravio.common.ui.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanravio.common.R;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.ui.LanraVioActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureSelectionActivity extends LanraVioActivity {

    /**
     * TextView.setTextSize(float) treats this value as scaled pixels (sp).
     */
    public static final int TEXT_SIZE = 16;
    private static final String PREVIOUS_SELECTED_PICTURES_HASHES = "previousSelectedPicturesIds";
    private static final String SELECTED_PICTURES_NUMBER = "selectedPicturesFromAlbumNumber";
    public static final String SELECTED_PICTURES_HASHES = "selectedPicturesIds";
    public static final String SELECTED_PICTURES_URL = "selectedpictureURL";
    private static final String HIDE_SPINNER_KEY = "hide_spiner";
    private static final String KEY_CHILD_ID = "child_id";
    private static final String KEY_TEACHER_ID = "teacher_id";
    PictureSelectionFragment fragment;
    private CoordinatorLayout clContent;
    private TextView selectedNumberTextView;
    private int selectedNumber;
    private ArrayList<Integer> selectedPictures;
    /**
     * Kept as Strings because the fragment receives them through putStringArrayList.
     */
    private ArrayList<String> selectedPicturesHashes = new ArrayList<>();

    /**
     * The two factories differ only in the id key, so an intent carries either a child id or a
     * teacher id, never both.
     */
    public static Intent getInstance(Context context, ArrayList<CharSequence> previousSelectedPicturesHashes,
                                     int numberOfSelectedPictures, long childId){
        Intent intent = new Intent(context, PictureSelectionActivity.class);

        intent.putExtra(HIDE_SPINNER_KEY, true);
        intent.putExtra(SELECTED_PICTURES_NUMBER, numberOfSelectedPictures);
        intent.putCharSequenceArrayListExtra(PREVIOUS_SELECTED_PICTURES_HASHES, previousSelectedPicturesHashes);
        intent.putExtra(KEY_CHILD_ID, childId);
        return intent;
    }

    public static Intent getInstanceForTeacher(Context context, ArrayList<CharSequence> previousSelectedPicturesHashes,
                                     int numberOfSelectedPictures, long teacherId){
        Intent intent = new Intent(context, PictureSelectionActivity.class);
        intent.putExtra(HIDE_SPINNER_KEY, true);
        intent.putExtra(SELECTED_PICTURES_NUMBER, numberOfSelectedPictures);
        intent.putCharSequenceArrayListExtra(PREVIOUS_SELECTED_PICTURES_HASHES, previousSelectedPicturesHashes);
        intent.putExtra(KEY_TEACHER_ID, teacherId);
        return intent;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_picture_selection);
        clContent = (CoordinatorLayout) findViewById(R.id.cl_content_album);
        selectedPictures = getIntent().getIntegerArrayListExtra(PREVIOUS_SELECTED_PICTURES_HASHES);
        // Both factories put this list. Each CharSequence is converted to a String for the
        // fragment arguments.
        for (CharSequence hash : getIntent().getCharSequenceArrayListExtra(PREVIOUS_SELECTED_PICTURES_HASHES)) {
            selectedPicturesHashes.add(hash.toString());
        }
        selectedNumber = getIntent().getIntExtra(SELECTED_PICTURES_NUMBER, 0);
        selectedNumberTextView = new TextView(this);
        long teacherId = getIntent().getLongExtra(KEY_TEACHER_ID, 0);
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // and reused instead of adding a second one. The saved count takes precedence over the
        // intent's count.
        if (savedInstanceState != null) {
            fragment = (PictureSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            selectedNumber = savedInstanceState.getInt(SELECTED_PICTURES_NUMBER, selectedNumber);
        }
        boolean restored = fragment != null;
        // A positive teacher id wins. Otherwise the child id is used, even 0, which makes
        // refreshData load the unfiltered list.
        if(!restored && teacherId > 0){
            fragment = PictureSelectionFragment.createForTeaher(teacherId, selectedPicturesHashes);
        }else if(!restored) {
            fragment = PictureSelectionFragment.createFor(getIntent().getLongExtra(KEY_CHILD_ID, 0), selectedPicturesHashes);
        }
        // clContent is a plain field, not an argument, so it must be set again on a restored
        // fragment too.
        fragment.setClContent(clContent);
        if (!restored) {
            // commitNow attaches the fragment synchronously, before onCreate continues.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        }
        // The TextView exists already, so the count can be set before the menu is built.
        updateSelectedNumberTextView(selectedNumber);
    }


    public int getSelectedNumber() {
        return selectedNumber;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The count is saved from the displayed text, which holds the last value pushed by the
        // fragment; for example, "3" is saved as 3.
        outState.putInt(SELECTED_PICTURES_NUMBER, Integer.parseInt(selectedNumberTextView.getText().toString()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        // The same TextView instance is styled and reused as the action view each time the menu is
        // created.
        selectedNumberTextView.setTextColor(getResources().getColor(R.color.kindieblue));
        selectedNumberTextView.setBackgroundResource(R.drawable.drawable_circle);
        selectedNumberTextView.setTypeface(null, Typeface.BOLD);
        selectedNumberTextView.setTextSize(TEXT_SIZE);
        selectedNumberTextView.setGravity(Gravity.CENTER);
        menu.add(0, 0, 1, R.string.Select).setActionView(selectedNumberTextView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public void updateSelectedNumberTextView(int number) {
        selectedNumberTextView.setText(String.valueOf(number));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Home finishes without setting a result, so the caller gets RESULT_CANCELED; only the OK
        // item sets RESULT_OK.
        if (item.getItemId() == R.id.action_ok){
            setResult();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void setResult(){
        Intent intent = new Intent();
        // The hashes go as a String array, and the picture list goes as a Serializable extra.
        intent.putExtra(SELECTED_PICTURES_HASHES, fragment.getSelectedPicturesIds());
        intent.putExtra(SELECTED_PICTURES_URL, (Serializable)fragment.getSelectedPictures());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void deleteSessions(LanraVioNetworkException exception) {

    }
}
