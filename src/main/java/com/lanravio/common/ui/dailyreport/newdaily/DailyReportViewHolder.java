/*
 * Fills one generic daily-report row (a time, an icon and two text lines) from a Generic entry,
 * according to its type code. bind first sets the time and shows each text line only when its
 * source row is non-empty. A switch on the type then chooses the icon and texts, handing MOOD,
 * MEAL and BATH to their own helpers. validateAcceptableLength shortens long text and also shows
 * or hides the more-info chevron as a side effect. The order of its calls and of any later
 * visibility changes therefore decides the chevron's final state.
 */
package com.lanravio.common.ui.dailyreport.newdaily;

import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Generic;
import com.lanravio.common.svg.SVGImageView;
import com.lanravio.common.ui.journal.base.BaseViewHolder;

public class DailyReportViewHolder extends BaseViewHolder<Generic> {

    private final TextView timeTv;
    private final SVGImageView logoIv;
    private final TextView raw1Tv;
    private final TextView raw2Tv;

    private final ImageView ivMoreInfo;

    public DailyReportViewHolder(View itemView) {
        super(itemView);

        timeTv = itemView.findViewById(R.id.time);
        logoIv = itemView.findViewById(R.id.logo);
        raw1Tv = itemView.findViewById(R.id.raw1);
        raw2Tv = itemView.findViewById(R.id.raw2);
        // Linkify matches links in the text present when it runs, so each setText below is
        // followed by another addLinks.
        Linkify.addLinks(raw2Tv, Linkify.WEB_URLS);

        this.ivMoreInfo = itemView.findViewById(R.id.iv_more_info);

    }

    @Override
    public void bind(Generic generic, int viewType) {
        // Formats the entry time as 24-hour hours and minutes, e.g. 09:05.
        timeTv.setText(generic.getTime().toString("HH:mm"));
        // Visibility follows the raw Generic rows, before truncation or label mapping, so a line
        // whose text is later replaced still depends on its source length.
        if (generic.getRow1().length() != 0)
            raw1Tv.setVisibility(View.VISIBLE);
        else
            raw1Tv.setVisibility(View.GONE);
        if (generic.getRow2().length() != 0)
            raw2Tv.setVisibility(View.VISIBLE);
        else
            raw2Tv.setVisibility(View.GONE);

        switch (generic.getType()) {
            case "MED": {

                logoIv.setImageResource(R.raw.dr_medication_circle);
                raw1Tv.setText(validateAcceptableLength(generic.getRow1()));
                Linkify.addLinks(raw1Tv, Linkify.WEB_URLS);

                raw2Tv.setText(validateAcceptableLength(generic.getRow2()));
                Linkify.addLinks(raw2Tv, Linkify.WEB_URLS);

                // Runs after both validateAcceptableLength calls and overrides the chevron state
                // they left behind.
                if (!raw1Tv.getText().toString().equals("") || !raw2Tv.getText().equals("")) {
                    ivMoreInfo.setImageResource(R.drawable.chevrone_right);
                    ivMoreInfo.setVisibility(View.VISIBLE);
                } else
                    ivMoreInfo.setVisibility(View.GONE);


                break;
            }
            case "NAP": {

                logoIv.setImageResource(R.raw.dr_sleep_circle);
                raw1Tv.setText(generic.getRow1());
                Linkify.addLinks(raw1Tv, Linkify.WEB_URLS);

                raw2Tv.setText(validateAcceptableLength(generic.getNap().getNotes()));
                Linkify.addLinks(raw2Tv, Linkify.WEB_URLS);

                if (!raw1Tv.getText().toString().equals("") || !raw2Tv.getText().equals("")) {
                    ivMoreInfo.setImageResource(R.drawable.chevrone_right);
                    ivMoreInfo.setVisibility(View.VISIBLE);
                } else
                    ivMoreInfo.setVisibility(View.GONE);

                break;
            }
            case "NOTE": {
                // Writes the entry time into the note as its modified time on every bind, changing
                // the bound data itself.
                generic.getNote().setModified(generic.getTime());
                logoIv.setImageResource(R.raw.dr_notes_circle);
                raw1Tv.setText(validateAcceptableLength(generic.getRow1()));
                Linkify.addLinks(raw1Tv, Linkify.WEB_URLS);

                // Notes use one line only, whatever the row2 length check above decided.
                raw2Tv.setVisibility(View.GONE);
                break;
            }
            case "MOOD": {
                resolveMood(generic);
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
        }
    }

    /**
     * Text of up to 34 characters is returned unchanged and the chevron is hidden. Longer text is
     * cut to its first 24 characters plus "...", 27 in all, and the chevron is shown; for example,
     * a 40-character note becomes 24 characters and the ellipsis. Null yields an empty string and
     * leaves the chevron untouched.
     */
    private String validateAcceptableLength(String text) {

        if (text != null) {
            int maxTextLength = 34;

            if (text.length() > maxTextLength) {
                String newtext = text.substring(0, maxTextLength - 10);
                newtext = newtext + "...";
                ivMoreInfo.setImageResource(R.drawable.chevrone_right);
                ivMoreInfo.setVisibility(View.VISIBLE);
                return newtext;
            }

            ivMoreInfo.setVisibility(View.GONE);

            return text;
        }

        return "";

    }

    /**
     * Maps the mood code in row1 to a label and icon and puts the truncated notes on the second
     * line. The chevron is shown last, so it stays visible even when the notes were short enough
     * to hide it.
     */
    private void resolveMood(Generic generic) {
        switch (generic.getRow1()) {
            case "SMILING": {
                raw1Tv.setText(R.string.Happy);
                logoIv.setImageResource(R.raw.dr_mood_happy_circle);

                break;
            }
            case "SAD": {
                raw1Tv.setText(R.string.Sad);
                logoIv.setImageResource(R.raw.dr_mood_sad_circle);

                break;
            }
            case "SERIOUS": {
                raw1Tv.setText(R.string.OK);
                logoIv.setImageResource(R.raw.dr_mood_ok_circle);

                break;
            }
        }
        raw2Tv.setText(validateAcceptableLength(generic.getMood().getNotes()));
        Linkify.addLinks(raw2Tv, Linkify.WEB_URLS);
        ivMoreInfo.setImageResource(R.drawable.chevrone_right);
        ivMoreInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the meal reaction on the first line and turns row2, a decimal string, into a glass
     * label; for example, "0.5" becomes the half-glass text. Only these three exact strings are
     * matched.
     */
    private void resolveMeal(Generic generic) {
        logoIv.setImageResource(R.raw.dr_meals_circle);
        raw1Tv.setText(generic.getMeal().getReactionDescription());
        Linkify.addLinks(raw1Tv, Linkify.WEB_URLS);

        ivMoreInfo.setImageResource(R.drawable.chevrone_right);
        ivMoreInfo.setVisibility(View.VISIBLE);

        switch (generic.getRow2()) {
            case "1.0": {
                raw2Tv.setText(R.string.full_glass);

                break;
            }
            case "0.5": {
                raw2Tv.setText(R.string.half_glass);

                break;
            }
            case "0.0": {
                raw2Tv.setText(R.string.empty_glass);

                break;
            }
        }
    }

    /**
     * Maps the bath code in row1 to a label and icon, puts the bath type description on the second
     * line, and always shows the chevron.
     */
    private void resolveBath(Generic generic) {
        switch (generic.getRow1()) {
            case "TOILET": {
                raw1Tv.setText(R.string.Toilet);
                logoIv.setImageResource(R.raw.dr_wc_toilet_circle);
                break;
            }
            case "DIAPER": {
                raw1Tv.setText(R.string.Diaper);
                logoIv.setImageResource(R.raw.dr_wc_diaper_circle);
                break;
            }
            case "POTTY": {
                raw1Tv.setText(R.string.Potty);
                logoIv.setImageResource(R.raw.dr_wc_potty_circle);
                break;
            }
        }
        raw2Tv.setText(generic.getBath().getTypeDescription());
        ivMoreInfo.setImageResource(R.drawable.chevrone_right);
        ivMoreInfo.setVisibility(View.VISIBLE);
    }

}
