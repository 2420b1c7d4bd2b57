/*
 * Displays one bath or toilet entry passed in the intent. onCreate builds the action bar, then a
 * FragmentTabHost with three icon tabs for diaper, potty and toilet, each carrying its type in a
 * Bundle. setContentView reads the serialized BathRes and fills time, notes, type and
 * constitution. It lets handleEquipment show and select a single tab, then disables all three, so
 * the tabs act as a read-only indicator. Without a BATH extra, the labels and tabs keep their
 * layout defaults.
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
import com.lanravio.common.pojo.BathRes;
import com.lanravio.common.utils.PictureUtils;

public class DRBathActivity extends AppCompatActivity {

    /**
     * Content class for every tab. It has no view of its own, because the tab icons carry the
     * information.
     */
    public static class OutComeFragment extends Fragment {
    }

    /**
     * Argument key that gives each tab's fragment its type string: "DIAPER", "POTTY" or "TOILET".
     */
    private static final String TYPE = "Type";
    private FragmentTabHost outcomeTabHost;
    /**
     * Public extras key for the serialized BathRes read in setContentView.
     */
    public static final String BATH = "BATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_bath);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextViewCustom titleLbl = findViewById(R.id.titleTv);
        titleLbl.setVisibility(View.VISIBLE);
        titleLbl.setText(R.string.daily_bath);

        ImageView rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(PictureUtils.svgToBitmapDrawable(getResources(), R.raw.dr_wc_potty_bg, 80));

        outcomeTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab call. It ties the host to the fragment manager and to
        // the container that holds the selected tab's fragment.
        outcomeTabHost.setup(this, getSupportFragmentManager(), R.id.realplatetabcontent);

        // The order of addTab calls fixes the indexes used later: 0 is diaper, 1 is potty, 2 is
        // toilet.
        TabHost.TabSpec textIndicatorSpec = outcomeTabHost.newTabSpec("item1")
                .setIndicator(createTabViewDrawable(R.raw.dr_wc_diaper_circle, R.raw.dr_wc_diaper_circle_tp));
        Bundle bun = new Bundle();
        bun.putString(TYPE, "DIAPER");
        // This Bundle becomes the arguments of the OutComeFragment created for the tab.
        outcomeTabHost.addTab(textIndicatorSpec, OutComeFragment.class, bun);

        textIndicatorSpec = outcomeTabHost.newTabSpec("item2")
                .setIndicator(createTabViewDrawable(R.raw.dr_wc_potty_circle, R.raw.dr_wc_potty_circle_tp));
        Bundle bun2 = new Bundle();
        bun2.putString(TYPE, "POTTY");
        outcomeTabHost.addTab(textIndicatorSpec, OutComeFragment.class, bun2);

        textIndicatorSpec = outcomeTabHost.newTabSpec("item3")
                .setIndicator(createTabViewDrawable(R.raw.dr_wc_toilet_circle, R.raw.dr_wc_toilet_circle_tp));
        Bundle bun3 = new Bundle();
        bun3.putString(TYPE, "TOILET");
        outcomeTabHost.addTab(textIndicatorSpec, OutComeFragment.class, bun3);

        setContentView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a tab indicator whose background switches between two rendered SVGs: the first id
     * while the tab is selected, the second in every other state.
     */
    private ResourceFaceTab createTabViewDrawable(int drawableSelectedId, int drawableRe1Id) {

        BitmapDrawable selDrawable = PictureUtils.svgToBitmapDrawable(getResources(), drawableSelectedId, 80);
        BitmapDrawable drawable = PictureUtils.svgToBitmapDrawable(getResources(), drawableRe1Id, 80);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, selDrawable);
        // StateListDrawable uses the first entry whose states match, and an empty state set
        // matches everything. This fallback therefore has to be added after the selected entry, or
        // it would always win.
        states.addState(new int[]{}, drawable);

        ResourceFaceTab textview = new ResourceFaceTab(this);
        textview.setBackgroundDrawable(states);

        return textview;
    }

    private void setContentView() {
        BathRes bath = (BathRes)getIntent().getExtras().getSerializable(BATH);
        if (bath != null) {
            TextView timeLbl = findViewById(R.id.timeLbl);
            TextView noteContentLbl = findViewById(R.id.noteContentLbl);
            TextView typeLbl = findViewById(R.id.typeLbl);
            TextView constitutionLbl = findViewById(R.id.constitutionLbl);

            noteContentLbl.setText(bath.getNotes());
            timeLbl.setText(bath.getTime().toString("HH:mm"));
            typeLbl.setText(bath.getTypeDescription());

            // handleEquipment relies on the three tabs added in onCreate, because it hides and
            // selects them by index.
            handleConstitution(bath, constitutionLbl);
            handleEquipment(bath);

            // Disabling after selection keeps the chosen tab highlighted but stops taps from
            // changing it. The bound 3 matches the three tabs added in onCreate.
            for( int i=0; i<3; i++ ){
                outcomeTabHost.getTabWidget().getChildTabViewAt(i).setEnabled(false);
            }
        }
    }

    private void handleConstitution(BathRes bath, TextView constitutionLbl){
        // An empty constitution hides the label. A value other than the three known ones leaves
        // the label visible with whatever text the layout gave it. For example, "SOLID" shows
        // R.string.Solid.
        if ( bath.getConstitution().length() != 0 ){
            switch (bath.getConstitution()) {
                case "NORMAL":
                    constitutionLbl.setText(getResources().getText(R.string.Normal));
                    break;
                case "LOOSE":
                    constitutionLbl.setText(getResources().getText(R.string.Loose));
                    break;
                case "SOLID":
                    constitutionLbl.setText(getResources().getText(R.string.Solid));
                    break;
                default:
                    break;
            }
        } else {
            constitutionLbl.setVisibility(View.GONE);
        }
    }

    // Only the tab matching the first equipment entry stays visible
    private void handleEquipment(BathRes bath){
        // All three tabs are hidden first, so exactly one is visible once the checks below finish.
        for(int i=0; i<3; i++){
            outcomeTabHost.getTabWidget().getChildTabViewAt(i).setVisibility(View.GONE);
        }
        // Any value besides "DIAPER" and "POTTY" falls through to the toilet tab at index 2. For
        // example, a first entry of "POTTY" makes tab 1 both current and visible.
        if ( bath.getEquipment().get(0).equals("DIAPER")){
            outcomeTabHost.setCurrentTab(0);
            outcomeTabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.VISIBLE);
        } else{
            if ( bath.getEquipment().get(0).equals("POTTY")) {
                outcomeTabHost.setCurrentTab(1);
                outcomeTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
            } else{
                outcomeTabHost.setCurrentTab(2);
                outcomeTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.VISIBLE);
            }
        }
    }
}
