/*
 * Displays one meal entry from the intent as read-only text plus two rows of icon tabs: a plate
 * row for how much was eaten and a drink row for how much was drunk. onCreate sets up the action
 * bar and both FragmentTabHosts, each with three tabs built by createTabViewDrawable.
 * setContentView reads the serialized MealRes, fills the labels and maps the reaction and drink
 * descriptions to tab indexes. It hides any row whose description matches none of its phrases and
 * disables every tab, so the selection cannot be changed.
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
import com.lanravio.common.pojo.MealRes;
import com.lanravio.common.utils.PictureUtils;

import org.joda.time.DateTimeZone;

public class DRMealActivity extends AppCompatActivity {

    /**
     * Tag strings passed as each tab's fragment argument. The plate and drink sets use the same
     * three values.
     */
    private static final String PLATE_EMPTY_TAG = "Smile";
    private static final String PLATE_HALF_TAG = "Serious";
    private static final String PLATE_FULL_TAG = "Sad";

    private static final String DRINK_EMPTY_TAG = "Smile";
    private static final String DRINK_HALF_TAG = "Serious";
    private static final String DRINK_FULL_TAG = "Sad";

    /**
     * TYPE is the argument key for those tags. MEAL is the extras key for the serialized MealRes.
     */
    private static final String TYPE = "Type";
    private static final String MEAL = "MEAL";

    private FragmentTabHost plateTabHost;
    private FragmentTabHost drinkTabHost;
    private TextView plateLbl;
    private TextView drinkLbl;
    /**
     * These hold the meal index and drink value from the MealRes. They stay at -1 until
     * setContentView finds a meal extra.
     */
    private Integer mealId = -1;
    private Integer drinkId = -1;

    /**
     * Content class for every tab in both rows. Its onStart only defers to the superclass.
     */
    public static class FaceFragment extends Fragment {

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_meal);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);

        TextViewCustom titleLbl = findViewById(R.id.titleTv);
        titleLbl.setVisibility(View.VISIBLE);
        titleLbl.setText(R.string.daily_meal);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ImageView rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(PictureUtils.svgToBitmapDrawable(getResources(), R.raw.dr_meals_bg, 80));

        drinkTabHost = (FragmentTabHost)findViewById(R.id.drinktabhost);
        // Both hosts share one fragment manager, but each has its own content container, so their
        // fragments are placed separately.
        drinkTabHost.setup(this, getSupportFragmentManager(), R.id.realdrinktabcontent);

        plateTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup has to precede addTab on each host, which is why both hosts are set up before any
        // tab is added.
        plateTabHost.setup(this, getSupportFragmentManager(), R.id.realplatetabcontent);

        // Plate tab indexes are 0 for the empty plate, 1 for half and 2 for full. The drink tabs
        // below follow the same order with glasses.
        TabHost.TabSpec textIndicatorSpec = plateTabHost.newTabSpec("plate1")
                .setIndicator(createTabViewDrawable(R.raw.dr_meals_plate_empty_circle, R.raw.dr_meals_plate_empty_circle_tp));
        Bundle bun = new Bundle();
        bun.putString(TYPE, PLATE_EMPTY_TAG);
        plateTabHost.addTab(textIndicatorSpec, FaceFragment.class, bun);

        textIndicatorSpec = plateTabHost.newTabSpec("plate2")
                .setIndicator(createTabViewDrawable(R.raw.dr_meals_plate_half_circle, R.raw.dr_meals_plate_half_circle_tp));
        Bundle bun2 = new Bundle();
        bun2.putString(TYPE, PLATE_HALF_TAG);
        plateTabHost.addTab(textIndicatorSpec, FaceFragment.class, bun2);

        textIndicatorSpec = plateTabHost.newTabSpec("plate3")
                .setIndicator(createTabViewDrawable(R.raw.dr_meals_plate_full_circle, R.raw.dr_meals_plate_full_circle_tp));
        Bundle bun3 = new Bundle();
        bun3.putString(TYPE, PLATE_FULL_TAG);
        plateTabHost.addTab(textIndicatorSpec, FaceFragment.class, bun3);

        textIndicatorSpec = drinkTabHost.newTabSpec("drink1")
                .setIndicator(createTabViewDrawable(R.raw.dr_meals_glass_empty_circle, R.raw.dr_meals_glass_empty_circle_tp));
        // The bundle variables are reassigned to fresh instances, so each drink tab gets its own
        // arguments instead of sharing the plate tabs' bundles.
        bun = new Bundle();
        bun.putString(TYPE, DRINK_EMPTY_TAG);
        drinkTabHost.addTab(textIndicatorSpec, FaceFragment.class, bun);

        textIndicatorSpec = drinkTabHost.newTabSpec("drink2")
                .setIndicator(createTabViewDrawable(R.raw.dr_meals_glass_half_circle, R.raw.dr_meals_glass_half_circle_tp));
        bun2 = new Bundle();
        bun2.putString(TYPE, DRINK_HALF_TAG);
        drinkTabHost.addTab(textIndicatorSpec, FaceFragment.class, bun2);

        textIndicatorSpec = drinkTabHost.newTabSpec("drink3")
                .setIndicator(createTabViewDrawable(R.raw.dr_meals_glass_full_circle, R.raw.dr_meals_glass_full_circle_tp));
        bun3 = new Bundle();
        bun3.putString(TYPE, DRINK_FULL_TAG);
        drinkTabHost.addTab(textIndicatorSpec, FaceFragment.class, bun3);

        setContentView();
    }

    /**
     * Builds a tab indicator backed by a StateListDrawable. The first SVG shows while the tab is
     * selected and the second in every other state. This works because the empty state set is
     * added last and matches anything.
     */
    private ResourceFaceTab createTabViewDrawable(int drawableSelectedId, int drawableRe1Id) {
        BitmapDrawable selDrawable = PictureUtils.svgToBitmapDrawable(getResources(), drawableSelectedId, 80);
        BitmapDrawable drawable = PictureUtils.svgToBitmapDrawable(getResources(), drawableRe1Id, 80);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected},  selDrawable);
        states.addState(new int[]{}, drawable);

        ResourceFaceTab textview = new ResourceFaceTab(this);
        textview.setBackgroundDrawable(states);

        return textview;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back with a slide animation. Returning true marks the item as
            // handled.
            onBackPressed();
            overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setContentView(){
        MealRes mealRes = (MealRes)getIntent().getExtras().getSerializable(MEAL);
        // When no meal extra is present, both rows keep their default tab and stay enabled.
        if ( mealRes != null ) {
            TextView timeLbl = findViewById(R.id.timeLbl);
            TextView noteContentLbl = findViewById(R.id.noteContentLbl);
            plateLbl = findViewById(R.id.whatDidIEat);
            drinkLbl = findViewById(R.id.whatDidIDrink);

            mealId = mealRes.getMealIndex();
            // The name labels keep their layout visibility unless a non-empty name arrives, in
            // which case they are shown with that name.
            if ( !mealRes.getMealName().isEmpty() ) {
                plateLbl.setVisibility(View.VISIBLE);
                plateLbl.setText(mealRes.getMealName());
            }

            drinkId = mealRes.getDrink();
            if ( !mealRes.getDrinkName().isEmpty() ) {
                drinkLbl.setVisibility(View.VISIBLE);
                drinkLbl.setText(mealRes.getDrinkName());
            }

            noteContentLbl.setText(mealRes.getNotes());
            // The creation time is converted to UTC before formatting, so the hour shown is the
            // UTC hour. An entry created at 14:30 at offset +02:00 shows "12:30".
            timeLbl.setText(mealRes.getCreated().withZone(DateTimeZone.UTC).toString("HH:mm"));

            // Descriptions are compared as exact English phrases, with the constant first so a
            // null description matches nothing and hides the row. The mapping is "Drank well" to
            // tab 2 (full glass), "Drank some" to 1 and "Did not drink" to 0.
            if ("Drank well".equals(mealRes.getDrinkDescription()) ) {
                drinkTabHost.setCurrentTab(2);
                drinkTabHost.setVisibility(View.VISIBLE);
            } else {
                if ("Drank some".equals(mealRes.getDrinkDescription()) ) {
                    drinkTabHost.setCurrentTab(1);
                    drinkTabHost.setVisibility(View.VISIBLE);
                } else {
                    if ("Did not drink".equals(mealRes.getDrinkDescription()) ) {
                        drinkTabHost.setCurrentTab(0);
                        drinkTabHost.setVisibility(View.VISIBLE);
                    } else {
                        drinkTabHost.setVisibility(View.GONE);
                    }
                }
            }

            // The mapping is "Did not eat" to tab 0 (empty plate), "Ate some" to 1 and "Ate well"
            // to 2 (full plate). Any other text, including null, hides the plate row.
            if ("Did not eat".equals(mealRes.getReactionDescription())) {
                plateTabHost.setCurrentTab(0);
                plateTabHost.setVisibility(View.VISIBLE);
            } else {
                if ("Ate some".equals(mealRes.getReactionDescription())) {
                    plateTabHost.setCurrentTab(1);
                    plateTabHost.setVisibility(View.VISIBLE);
                } else {
                    if ("Ate well".equals(mealRes.getReactionDescription())) {
                        plateTabHost.setCurrentTab(2);
                        plateTabHost.setVisibility(View.VISIBLE);
                    } else{
                        plateTabHost.setVisibility(View.GONE);
                    }
                }
            }

            // Each host was given three tabs in onCreate, so indexes 0 to 2 exist on both.
            // Disabling keeps the selected icon highlighted while ignoring taps.
            for( int i=0; i<3; i++ ){
                plateTabHost.getTabWidget().getChildTabViewAt(i).setEnabled(false);
                drinkTabHost.getTabWidget().getChildTabViewAt(i).setEnabled(false);
            }
        }
    }
}
