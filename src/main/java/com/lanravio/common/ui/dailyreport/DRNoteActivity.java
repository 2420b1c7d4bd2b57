/*
 * Shows one saved note entry, passed in through the launching Intent under the NOTE key, as a
 * read-only screen. onCreate styles the action bar with a custom title and icon, finds the time
 * and note labels and then fills them from the entry, while the home button goes back with a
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
import com.lanravio.common.pojo.NoteRes;
import com.lanravio.common.utils.PictureUtils;

public class DRNoteActivity extends AppCompatActivity {

    private TextView timeLbl;
    private TextView noteLbl;
    /**
     * Public Intent extra key for a serialized NoteRes.
     */
    public static final String NOTE = "NOTE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_note);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final TextViewCustom textViewCustom = findViewById(R.id.titleTv);
        textViewCustom.setVisibility(View.VISIBLE);
        textViewCustom.setText(R.string.daily_note);

        ImageView rightIcon = findViewById(R.id.rightIcon);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageDrawable(PictureUtils.svgToBitmapDrawable(getResources(), R.raw.dr_notes_bg,80));

        this.timeLbl = findViewById(R.id.timeLbl);
        this.noteLbl = findViewById(R.id.noteLbl);

        // Runs the private no-argument overload, which has to come after the labels are found
        // because it writes to them.
        setContentView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as a back press, and overridePendingTransition right after it replaces
        // the default exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            this.overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setContentView(){
        Bundle noteBundle = getIntent().getExtras();
        NoteRes noteRes = (NoteRes) noteBundle.getSerializable(NOTE);

        // A null entry leaves both labels with their layout text.
        if(noteRes != null){
            // The time shown is the note's last-modified time, formatted with HH:mm.
            this.timeLbl.setText(noteRes.getModified().toString("HH:mm"));
            this.noteLbl.setText(noteRes.getText());
        }
    }
}
