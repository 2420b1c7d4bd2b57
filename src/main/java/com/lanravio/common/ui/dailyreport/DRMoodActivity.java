/*
 * Shows one saved mood entry, passed in through the launching Intent under the MOOD key, as a
 * read-only screen. onCreate styles the action bar, builds three face tabs in a FragmentTabHost,
 * and then calls the no-argument setContentView, which needs those tabs to exist. That method
 * selects the tab matching the entry's temper, disables every tab so the choice cannot change, and
 * fills the time and note labels.
 */
package com.lanravio.common.ui.dailyreport;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.lanravio.common.R;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.daily.ResourceFaceTab;
import com.lanravio.common.pojo.MoodRes;
import com.lanravio.common.utils.PictureUtils;

public class DRMoodActivity extends AppCompatActivity {

    @SuppressWarnings("WeakerAccess")
    FragmentTabHost moodTabHost;
    private TextView timeLbl;
    private TextView noteLbl;
    /**
     * Intent extra key for a serialized MoodRes.
     */
    private static final String MOOD = "MOOD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_mood);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final TextViewCustom textViewCustom = findViewById(R.id.titleTv);
        textViewCustom.setVisibility(View.VISIBLE);
        textViewCustom.setText(R.string.daily_mood);

        ImageView rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(PictureUtils.svgToBitmapDrawable(getResources(), R.raw.dr_mood_happy_bg, 80));

        this.timeLbl = findViewById(R.id.timeLbl);
        this.noteLbl = findViewById(R.id.noteContentLbl);

        moodTabHost = findViewById(android.R.id.tabhost);
        // setup must come before any addTab call, since the host needs the fragment manager and
        // the content container to attach tab fragments.
        moodTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Tabs are added in the order smiling, serious, sad, which gives them indices 0, 1 and 2;
        // setContentView relies on these indices.
        TabHost.TabSpec ExpressionSpec1 = moodTabHost.newTabSpec("smile");
        ExpressionSpec1.setIndicator(createTabViewDrawable(R.raw.dr_mood_happy_circle, R.raw.dr_mood_happy_circle_tp));
        Bundle ExpressionBundle1 = new Bundle();
        ExpressionBundle1.putString("Type", "SMILING");
        moodTabHost.addTab(ExpressionSpec1, FaceFragment.class, ExpressionBundle1);

        TabHost.TabSpec ExpressionSpec2 = moodTabHost.newTabSpec("serious");
        ExpressionSpec2.setIndicator(createTabViewDrawable(R.raw.dr_mood_ok_circle, R.raw.dr_mood_ok_circle_tp));
        Bundle ExpressionBundle2 = new Bundle();
        ExpressionBundle2.putString("Type", "SERIOUS");
        moodTabHost.addTab(ExpressionSpec2, FaceFragment.class, ExpressionBundle2);

        TabHost.TabSpec ExpressionSpec3 = moodTabHost.newTabSpec("sad");
        ExpressionSpec3.setIndicator(createTabViewDrawable(R.raw.dr_mood_sad_circle, R.raw.dr_mood_sad_circle_tp));
        Bundle ExpressionBundle3 = new Bundle();
        ExpressionBundle3.putString("Type", "SAD");
        moodTabHost.addTab(ExpressionSpec3, FaceFragment.class, ExpressionBundle3);

        // Calls the private no-argument overload below, which must run after the tabs exist.
        setContentView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as a back press, and the slide animations for leaving replace the
        // default exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            this.overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("WeakerAccess")
    public static class FaceFragment extends Fragment{

    }

    /**
     * The indicator background shows svgOn while the tab is selected and svgOff otherwise.
     */
    private ResourceFaceTab createTabViewDrawable(int svgOn, int svgOff) {
        BitmapDrawable on = PictureUtils.svgToBitmapDrawable(getResources(), svgOn, 80);
        BitmapDrawable off = PictureUtils.svgToBitmapDrawable(getResources(), svgOff, 80);

        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so the selected state must be added
        // before the empty catch-all. Added the other way round, the catch-all would match every
        // state and the on image would never show.
        bg.addState(new int[]{android.R.attr.state_selected}, on);
        bg.addState(new int[]{}, off);

        ResourceFaceTab tab = new ResourceFaceTab(this);
        tab.setBackgroundDrawable(bg);
        return tab;
    }

    private void setContentView(){
        // With no MoodRes under the key, the default tab stays selected, the tabs stay enabled and
        // the labels keep their layout text.
        Bundle moodBundle = getIntent().getExtras();
        MoodRes moodRes = (MoodRes) moodBundle.getSerializable(MOOD);

        if(moodRes != null){
            // SMILING maps to tab 0, SERIOUS to tab 1, and any other temper, null included, to tab
            // 2.
            if("SMILING".equals(moodRes.getTemper())){
                moodTabHost.setCurrentTab(0);
            }else if("SERIOUS".equals(moodRes.getTemper())){
                moodTabHost.setCurrentTab(1);
            }else {
                moodTabHost.setCurrentTab(2);
            }

            // The bound of 3 matches the number of tabs added in onCreate; disabling all of them
            // keeps the shown mood fixed.
            for (int i=0; i<3; i++){
                moodTabHost.getTabWidget().getChildTabViewAt(i).setEnabled(false);
            }

            // The time is shown through the HH:mm pattern.
            this.timeLbl.setText(moodRes.getTime().toString("HH:mm"));
            this.noteLbl.setText(moodRes.getNotes());
        }
    }

}
