/*
 * Binds daily-report entries of type Generic into the rows of a ParallaxRecyclerAdapter list, one
 * row per entry. The adapter inflates row_recyclerview for each row and passes binding to a
 * private view holder. The holder picks an icon and two text lines from the entry's type string,
 * and hands meal, bath and mood entries to helper methods. Long texts are shortened and flagged
 * with a chevron icon. Because rows are recycled, bind first makes both text lines visible again,
 * and every known type sets the chevron's visibility itself.
 */
package com.lanravio.teacherapp.ui.childprofile;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.Generic;
import com.lanravio.common.svg.SVGImageView;
import com.lanravio.common.ui.dailyreport.ParallaxRecyclerAdapter;
import com.lanravio.teacherapp.R;

import java.util.List;

public class DailyReportRecycleViewAdapter extends ParallaxRecyclerAdapter<Generic> {


    /**
     * Kept only for getItemCountImpl; binding reads items through adapter.getData() instead.
     */
    private List<Generic> generics;

    public DailyReportRecycleViewAdapter(List<Generic> objects) {
        super(objects);
        this.generics = objects;
    }

    @Override
    public void onBindViewHolderImpl(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter<Generic> adapter, int i) {
        // Position i indexes the adapter's data list. The cast holds because
        // onCreateViewHolderImpl only ever creates DailyReportViewHolder.
        Generic data = adapter.getData().get(i);
        DailyReportViewHolder dailyReportViewHolder = (DailyReportViewHolder) holder;
        dailyReportViewHolder.bind(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, ParallaxRecyclerAdapter<Generic> adapter, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recyclerview, viewGroup, false);
        DailyReportViewHolder vh = new DailyReportViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCountImpl(ParallaxRecyclerAdapter<Generic> parallaxRecyclerAdapter) {
        return generics.size();
    }

    /**
     * Holds one row's views: the time, the type icon, two text lines and a chevron that signals
     * more text.
     */
    private class DailyReportViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;
        private SVGImageView ivLogo;
        private TextView tvRaw1;
        private TextView tvRaw2;
        private ImageView ivInfo;

        private DailyReportViewHolder(View itemView) {
            super(itemView);

            tvTime = itemView.findViewById(R.id.time);
            ivLogo = itemView.findViewById(R.id.logo);
            tvRaw1 = itemView.findViewById(R.id.raw1);
            tvRaw2 = itemView.findViewById(R.id.raw2);
            ivInfo = itemView.findViewById(R.id.iv_more_info);
        }

        /**
         * Text longer than 34 characters is cut to its first 24 plus "..." and turns the chevron
         * on; shorter text is returned unchanged and hides the chevron. For example, a
         * 40-character note becomes 27 characters on screen. The last call in a bind decides the
         * chevron, so for MED the second line wins. A null value throws on length().
         */
        private String validateAcceptableLength(String rawValue){
            String value = rawValue;
            if (value.length() > 34){
                value =  value.substring(0,24) + "...";
                ivInfo.setImageResource(R.drawable.chevrone_right);
                ivInfo.setVisibility(View.VISIBLE);
            } else {
                ivInfo.setVisibility(View.GONE);
            }

            return value;
        }

        private void bind(Generic generic) {

            // Shows the entry time as 24-hour hours and minutes.
            tvTime.setText(generic.getTime().toString("HH:mm"));
            // Rows are recycled, so restore what a previous item may have hidden
            tvRaw1.setVisibility(View.VISIBLE);
            tvRaw2.setVisibility(View.VISIBLE);

            // Type strings other than the seven below leave the icon, the texts and the chevron as
            // the recycled row had them.
            switch (generic.getType()) {
                case "NOTE": {
                    ivLogo.setImageResource(R.raw.dr_notes_circle);
                    tvRaw1.setText(validateAcceptableLength(generic.getRow1()));
                    tvRaw2.setVisibility(View.GONE);
                    break;
                }
                case "MED": {
                    ivLogo.setImageResource(R.raw.dr_medication_circle);
                    tvRaw1.setText(validateAcceptableLength(generic.getRow1()));
                    tvRaw2.setText(validateAcceptableLength(generic.getRow2()));
                    break;
                }
                case "ACTIVITY": {
                    ivLogo.setImageResource(R.raw.dr_activites_circle);
                    // The activity's first line is shown in full; only the second line is
                    // shortened.
                    tvRaw1.setText(generic.getRow1());
                    tvRaw2.setText(validateAcceptableLength(generic.getRow2()));
                    break;
                }
                case "MEAL": {
                    resolveMeal(generic);
                    break;
                }
                case "BATH": {
                    resolveBath(generic);
                    break;
                }
                case "MOOD": {
                    resolveMood(generic);
                    break;
                }
                case "NAP": {
                    ivLogo.setImageResource(R.raw.dr_sleep_circle);
                    tvRaw1.setText(generic.getRow1());
                    // Nap notes come from the nap detail object, not from the generic second row.
                    tvRaw2.setText(validateAcceptableLength(generic.getNap().getNotes()));
                    break;
                }
            }

        }

        private void resolveMood(Generic generic) {
            // The mood code picks both the label and the icon. An unknown code keeps the recycled
            // row's label and icon, while the notes line is still set.
            switch (generic.getRow1()) {
                case "SMILING":
                    tvRaw1.setText(R.string.Happy);
                    ivLogo.setImageResource(R.raw.dr_mood_happy_circle);
                    break;
                case "SAD":
                    tvRaw1.setText(R.string.Sad);
                    ivLogo.setImageResource(R.raw.dr_mood_sad_circle);
                    break;
                case "SERIOUS":
                    tvRaw1.setText(R.string.OK);
                    ivLogo.setImageResource(R.raw.dr_mood_ok_circle);
                    break;
            }
            tvRaw2.setText(validateAcceptableLength(generic.getMood().getNotes()));
        }

        private void resolveMeal(Generic generic) {
            ivLogo.setImageResource(R.raw.dr_meals_circle);
            // Whether the first line is shown depends on row1 being empty, but the text placed in
            // it is the meal's reaction description.
            if (generic.getRow1().length() != 0) {
                tvRaw1.setVisibility(View.VISIBLE);
            } else {
                tvRaw1.setVisibility(View.GONE);
            }
            tvRaw1.setText(generic.getMeal().getReactionDescription());
            // Meal notes are not shown in the row; non-empty notes only switch on the chevron.
            if (!TextUtils.isEmpty(generic.getMeal().getNotes())) {
                ivInfo.setImageResource(R.drawable.chevrone_right);
                ivInfo.setVisibility(View.VISIBLE);
            } else {
                ivInfo.setVisibility(View.GONE);
            }

            resolveMealRawTwo(generic);
        }

        private void resolveMealRawTwo(Generic generic) {

            if (generic.getRow2().length() != 0) {
                tvRaw2.setVisibility(View.VISIBLE);
            } else {
                tvRaw2.setVisibility(View.GONE);
            }

            // Row2 holds a drink amount as text: "0.0", "0.5" and "1.0" map to an empty, half or
            // full glass. Any other non-empty value leaves the line visible with the recycled
            // row's text.
            switch (generic.getRow2()) {
                case "0.0":
                    tvRaw2.setText(R.string.empty_glass);
                    break;
                case "0.5":
                    tvRaw2.setText(R.string.half_glass);
                    break;
                case "1.0":
                    tvRaw2.setText(R.string.full_glass);
                    break;
            }

        }

        private void resolveBath(Generic generic) {

            ivLogo.setImageResource(R.raw.dr_wc_circle);
            // The bath kind sets only the first line; an unknown kind keeps the recycled row's
            // text.
            switch (generic.getRow1()) {
                case "DIAPER":
                    tvRaw1.setText(R.string.Diaper);
                    break;
                case "POTTY":
                    tvRaw1.setText(R.string.Potty);
                    break;
                case "TOILET":
                    tvRaw1.setText(R.string.Toilet);
                    break;
            }
            // The second line shows the bath type description, and non-empty notes only switch on
            // the chevron.
            tvRaw2.setText(generic.getBath().getTypeDescription());
            if (!TextUtils.isEmpty(generic.getBath().getNotes())) {
                ivInfo.setImageResource(R.drawable.chevrone_right);
                ivInfo.setVisibility(View.VISIBLE);
            } else {
                ivInfo.setVisibility(View.GONE);
            }
        }
    }
}
