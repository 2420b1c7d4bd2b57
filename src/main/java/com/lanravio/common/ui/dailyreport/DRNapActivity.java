/*
 * Shows one saved nap entry, passed in through the launching Intent under the NAP key, as a
 * read-only screen. onCreate styles the action bar with a custom title view and icon, finds the
 * four labels and then fills them from the entry, while the home button leaves the screen with a
 * custom slide animation.
 */
package com.lanravio.common.ui.dailyreport;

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
import com.lanravio.common.pojo.NapRes;
import com.lanravio.common.utils.PictureUtils;

import java.util.Objects;

public class DRNapActivity extends AppCompatActivity {
    private TextView timeLbl;
    private TextView noteLbl;
    private TextView startLbl;
    private TextView endLbl;
    /**
     * Public Intent extra key under which callers store a serialized NapRes.
     */
    public static final String NAP = "NAP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_nap);
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull makes a missing action bar fail here with a NullPointerException instead
        // of on a later call.
        Objects.requireNonNull(actionBar).setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final TextViewCustom textViewCustom = findViewById(R.id.titleTv);
        textViewCustom.setVisibility(View.VISIBLE);
        textViewCustom.setText(R.string.daily_nap);

        ImageView rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(PictureUtils.svgToBitmapDrawable(getResources(), R.raw.dr_sleep_bg, 80));

        this.timeLbl = findViewById(R.id.timeLbl);
        this.noteLbl = findViewById(R.id.noteContentLbl);
        this.startLbl = findViewById(R.id.startContent);
        this.endLbl = findViewById(R.id.endContent);

        // Calls the private no-argument overload below; it must follow the findViewById calls
        // because it writes to the label fields.
        setContentView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            this.overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setContentView(){
        Bundle napBundle = getIntent().getExtras();
        // If the entry is null, every label keeps its layout text.
        NapRes napRes = (NapRes) napBundle.getSerializable(NAP);

        if(napRes != null){
            // Both the header time and the start label show the nap start, each formatted with
            // HH:mm, while the end time fills only the end label.
            this.timeLbl.setText(napRes.getStart().toString("HH:mm"));
            this.noteLbl.setText(napRes.getNotes());
            this.startLbl.setText(napRes.getStart().toString("HH:mm"));
            this.endLbl.setText(napRes.getEnd().toString("HH:mm"));
        }
    }
}
