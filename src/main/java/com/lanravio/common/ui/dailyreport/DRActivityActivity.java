/*
 * Shows one daily-report activity entry passed in by the launching intent. onCreate styles the
 * action bar with a custom title and icon. The private setContentView then fills the note, time
 * and category labels from the serialized ActivityRes stored under the ACTIVITY extra. The Up
 * button goes back with a slide animation.
 */
package com.lanravio.common.ui.dailyreport;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.lanravio.common.R;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.pojo.ActivityRes;
import com.lanravio.common.utils.PictureUtils;

public class DRActivityActivity extends AppCompatActivity {

    /**
     * Extras key under which the serialized ActivityRes is expected. It is public, so launching
     * code can reference the same constant.
     */
    public static final String ACTIVITY = "ACTIVITY";

    Bundle bundle;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_activity);
        intent = getIntent();
        // The extras are kept in a field because setContentView reads them later instead of asking
        // the intent again.
        bundle = intent.getExtras();

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextViewCustom titleLbl = findViewById(R.id.titleTv);
        titleLbl.setVisibility(View.VISIBLE);
        titleLbl.setText(R.string.daily_activity);

        ImageView rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(PictureUtils.svgToBitmapDrawable(getResources(), R.raw.dr_activites_circle_bg, 80));

        // Must run after the layout above is set, because it looks up labels with findViewById.
        // This is the no-argument overload declared below, not the platform method.
        setContentView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back, then the exit animation is replaced. Returning true marks the
            // item as handled.
            onBackPressed();
            overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setContentView() {
        TextView notLbl = findViewById(R.id.noteLbl);
        TextView timeLbl = findViewById(R.id.timeLbl);
        TextView activityLbl = findViewById(R.id.titleLbl);

        ActivityRes activity = (ActivityRes) bundle.getSerializable(ACTIVITY);
        if (activity != null) {
            notLbl.setText(activity.getText());
            // Formats as 24-hour hour and minute, so a time of 2:05 pm shows as "14:05".
            timeLbl.setText(activity.getModified().toString("HH:mm"));
            activityLbl.setText(activity.getCategoryName());
        }
    }
}
