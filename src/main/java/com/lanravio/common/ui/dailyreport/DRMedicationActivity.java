/*
 * Displays one medication entry from the launching intent. onCreate sets up the action bar, caches
 * the four labels in fields, then calls setContentView. That method fills time, drug name and
 * dosage from the serialized MedRes under the MED extra and shows or hides the notes. Up goes back
 * with a slide animation.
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
import com.lanravio.common.pojo.MedRes;
import com.lanravio.common.utils.PictureUtils;

import java.util.Objects;

public class DRMedicationActivity extends AppCompatActivity {

    /**
     * Extras key for the serialized MedRes.
     */
    private static final String MED = "MED";
    Intent intent;
    Bundle bundle;
    private TextView timeLbl;
    private TextView noteLbl;
    private TextView medicineLbl;
    private TextView dosageLbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_medication);
        intent = getIntent();
        bundle = intent.getExtras();

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull fails at once with a NullPointerException if the theme provides no action
        // bar, rather than at a later call.
        Objects.requireNonNull(actionBar).setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        TextViewCustom titleLbl = findViewById(R.id.titleTv);
        titleLbl.setVisibility(View.VISIBLE);
        titleLbl.setText(R.string.daily_medication);

        ImageView rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(PictureUtils.svgToBitmapDrawable(getResources(), R.raw.dr_medication_bg, 80));

        // The labels are looked up once here and kept in fields. setContentView relies on them, so
        // these lookups must run before the call below.
        timeLbl = findViewById(R.id.timeLbl);
        noteLbl = findViewById(R.id.noteContentLbl);
        medicineLbl = findViewById(R.id.medicineContent);
        dosageLbl = findViewById(R.id.dosageContent);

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

    private void setContentView() {
        MedRes medRes = (MedRes)bundle.getSerializable(MED);
        if (medRes != null) {
            // 24-hour format, so a dose at 8:15 am shows as "08:15".
            timeLbl.setText(medRes.getTime().toString("HH:mm"));
            medicineLbl.setText(medRes.getDrugName());
            dosageLbl.setText(medRes.getDosage());

            // The notes may arrive as the literal text "null"
            if (!"null".equals(medRes.getNotes())) {
                noteLbl.setText(medRes.getNotes());
            } else {
                noteLbl.setVisibility(View.GONE);
            }
        }
    }
}
