package com.lanravio.common.network.daily.parser;

import com.google.gson.Gson;
import com.lanravio.common.pojo.ActivityRes;
import com.lanravio.common.pojo.BathRes;
import com.lanravio.common.pojo.GeneralDailyRes;
import com.lanravio.common.pojo.Generic;
import com.lanravio.common.pojo.MealRes;
import com.lanravio.common.pojo.MedRes;
import com.lanravio.common.pojo.MoodRes;
import com.lanravio.common.pojo.NapRes;
import com.lanravio.common.pojo.NoteRes;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the full daily report of one child and day. The reply holds the same arrays as the
 * single-type requests (any may be missing) plus the learning posts of the day; every entry
 * becomes one Generic row with its type, time and the two display rows. Learning posts are
 * ACTIVITY rows that carry the post.
 */
public class GeneralParser {

    /**
     * Entries are appended by type in this order, not sorted by time. One entry that fails to
     * parse throws, and the whole report is lost.
     */
    public static GeneralDailyRes parserItem(JSONObject data) throws JSONException {
        List<Generic> items = new ArrayList<>();

        JSONArray array = data.optJSONArray("dailyReportActivities");
        for (int i = 0; array != null && i < array.length(); i++) {
            ActivityRes activity = ActivityParser.parserActivityItem(array.getJSONObject(i));
            // The activity's created time wins over its date. The date is used only when created
            // is missing or null.
            DateTime created = parseDateTime(optString(array.getJSONObject(i), "created"));
            Generic generic = newGeneric("ACTIVITY", created != null ? created : activity.getDate(),
                    activity.getCategoryName(), activity.getText());
            items.add(generic);
        }
        array = data.optJSONArray("dailyReportBathroomLogEntries");
        for (int i = 0; array != null && i < array.length(); i++) {
            BathRes bath = BathParser.parserBathItem(array.getJSONObject(i));
            // Only the first equipment item is shown. A missing or empty list gives "".
            String equipment = bath.getEquipment() != null && !bath.getEquipment().isEmpty() ? bath.getEquipment().get(0) : "";
            Generic generic = newGeneric("BATH", bath.getTime(), equipment, bath.getTypeDescription());
            generic.setBath(bath);
            items.add(generic);
        }
        array = data.optJSONArray("dailyReportMeals");
        for (int i = 0; array != null && i < array.length(); i++) {
            MealRes meal = MealParser.parserMealItem(array.getJSONObject(i));
            // The quantity is normalized for display, e.g. "1" becomes "1.0".
            Generic generic = newGeneric("MEAL", meal.getTime(), meal.getReactionDescription(), glassQuantity(meal.getDrinkQuantity()));
            generic.setMeal(meal);
            items.add(generic);
        }
        array = data.optJSONArray("dailyReportMedications");
        for (int i = 0; array != null && i < array.length(); i++) {
            MedRes med = MedParser.parserMedItem(array.getJSONObject(i));
            Generic generic = newGeneric("MED", med.getTime(), med.getDrugName(), med.getDosage());
            generic.setMed(med);
            items.add(generic);
        }
        array = data.optJSONArray("dailyReportMoods");
        for (int i = 0; array != null && i < array.length(); i++) {
            MoodRes mood = MoodParser.parserMoodItem(array.getJSONObject(i));
            Generic generic = newGeneric("MOOD", mood.getTime(), mood.getTemper(), mood.getNotes());
            generic.setMood(mood);
            items.add(generic);
        }
        array = data.optJSONArray("dailyReportNaps");
        for (int i = 0; array != null && i < array.length(); i++) {
            NapRes nap = NapParser.parserNapItem(array.getJSONObject(i));
            // A nap from 9:30 to 11:00 gives "09:30 - 11:00". A missing end gives "09:30 - ".
            String period = (nap.getStart() != null ? nap.getStart().toString("HH:mm") : "") + " - " + (nap.getEnd() != null ? nap.getEnd().toString("HH:mm") : "");
            Generic generic = newGeneric("NAP", nap.getStart(), period, nap.getNotes());
            generic.setNap(nap);
            items.add(generic);
        }
        array = data.optJSONArray("dailyReportNotes");
        for (int i = 0; array != null && i < array.length(); i++) {
            NoteRes note = NoteDRParser.parseNote(array.getJSONObject(i));
            // Notes are placed by their modified time, not created. A note without modified falls
            // back to now in newGeneric.
            Generic generic = newGeneric("NOTE", note.getModified(), note.getText(), "");
            generic.setNote(note);
            items.add(generic);
        }
        array = data.optJSONArray("learningPosts");
        for (int i = 0; array != null && i < array.length(); i++) {
            // The whole post is read by Gson into dailyLearning. Both rows stay empty.
            LearningPost post = new Gson().fromJson(array.getJSONObject(i).toString(), LearningPost.class);
            // optString gives "null" for a JSON null, and parseDateTime reads that as no value.
            Generic generic = newGeneric("ACTIVITY", parseDateTime(array.getJSONObject(i).optString("created", null)), "", "");
            generic.setDailyLearning(post);
            items.add(generic);
        }

        GeneralDailyRes res = new GeneralDailyRes();
        res.setGeneric(items);
        return res;
    }

    private static Generic newGeneric(String type, DateTime time, String row1, String row2) {
        Generic generic = new Generic();
        generic.setType(type);
        // An entry without a time is stamped with the moment of parsing.
        generic.setTime(time != null ? time : DateTime.now());
        // the views call length() on both rows, so they are never null
        generic.setRow1(row1 != null ? row1 : "");
        generic.setRow2(row2 != null ? row2 : "");
        return generic;
    }

    /**
     * The drink quantity as the views compare it, e.g. "0.5" and "1.0" (the app sends "0.5", "1").
     */
    private static String glassQuantity(String quantity) {
        try {
            // A null quantity gives "". Text that is not a number is passed through unchanged
            // rather than failing the report. Large values switch to exponent form, e.g.
            // "10000000" becomes "1.0E7".
            return quantity == null ? "" : String.valueOf(Double.parseDouble(quantity));
        } catch (NumberFormatException e) {
            return quantity;
        }
    }

    /**
     * A day sent as yyyy-MM-dd.
     */
    static DateTime parseDate(String value) {
        // The result is the start of that day in the default time zone. Any other format throws
        // IllegalArgumentException, not JSONException.
        return DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(value);
    }

    /**
     * An ISO-8601 date-time such as 2019-05-02T10:15:00.000+02:00 (also without zone or
     * milliseconds); null or empty gives null.
     */
    static DateTime parseDateTime(String value) {
        // The string "null" is checked too, because optString turns a JSON null into that text.
        if (value == null || value.isEmpty() || "null".equals(value)) {
            return null;
        }
        // The offset in the text is kept. Malformed text throws IllegalArgumentException.
        return DateTime.parse(value);
    }

    /**
     * A time of day sent as HH:mm[:ss] (or a full date-time), placed on the given day.
     */
    static DateTime parseTime(String value, DateTime day) {
        if (value == null || value.isEmpty() || "null".equals(value)) {
            return null;
        }
        // A value containing "T" is a full date-time. It is taken as it is, and day is ignored.
        if (value.contains("T")) {
            return DateTime.parse(value);
        }
        // Without a day, today's date is used. "10:15" becomes 10:15 on that date in the default
        // time zone.
        LocalDate date = day != null ? day.toLocalDate() : LocalDate.now();
        return date.toDateTime(LocalTime.parse(value));
    }

    /**
     * optString gives "" for a missing key and "null" for a JSON null; both read as no value.
     */
    static String optString(JSONObject json, String key) {
        // isNull is true for a missing key as well as for a JSON null, so both give null. Numbers
        // come back as text, e.g. 5 becomes "5".
        return json.isNull(key) ? null : json.optString(key, null);
    }
}
