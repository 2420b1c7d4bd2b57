/*
 * Exercises the daily report's entry dialogs (bathroom, mood, notes, meals, medication, naps and
 * the activities fallback) against the server that StandIn.signedIn() resets. dialogFor opens
 * DailyReportFragment on a tab through DailyReportFragmentTest.open, taps a child's tile and waits
 * for the DialogFragment tagged with the tab's name to have a view; v then looks up views inside
 * it and yields null while the fragment or its view is missing, so polling conditions can run
 * early. Tests seed records with server.add, save through okButton and compare several fields of
 * the server record joined into one string. The config gives a tall screen and the RealTabHost and
 * RealTabSpec shadows from DailyReportFragmentTest.
 */
package com.lanravio.teacherapp.ui.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravio.common.pojo.DrinkRes;
import com.lanravio.common.pojo.Meal;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Daily report's entry dialogs: each saves its entries on the server and shows saved ones again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp", shadows = {DailyReportFragmentTest.RealTabHost.class, DailyReportFragmentTest.RealTabSpec.class})
public class DREntryDialogsTest {

    // ISO year-month-day text, the form the server records keep in their date field, so it can be
    // compared to them directly.
    static final String TODAY = LocalDate.now().toString();

    /** Taps the child on the tab's grid and returns the dialog once it shows. */
    static DialogFragment dialogFor(String tab, String child) {
        DailyReportFragment f = DailyReportFragmentTest.open(tab);
        StandIn.tap(DailyReportFragmentTest.row(f, child));
        return shown(f, tab);
    }

    // The lookup goes through the parent fragment manager, where the daily report adds its dialogs
    // under the tab's name.
    static DialogFragment shown(DailyReportFragment f, String tag) {
        // A one-element array lets the lambda hand back the fragment it found.
        DialogFragment[] d = new DialogFragment[1];
        // The view is required as well, since the tag lookup can find the fragment before its view
        // exists.
        assertTrue(StandIn.waitFor(() -> (d[0] = (DialogFragment) f.getParentFragmentManager().findFragmentByTag(tag)) != null && d[0].getView() != null));
        return d[0];
    }

    static JsonObject json(String text) {
        // JsonParser.parseString parses leniently, which is what lets the seed literals use
        // unquoted keys and single-quoted strings.
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static void tab(DialogFragment d, int index) {
        ((TabHost) v(d, R.id.tabhost)).setCurrentTab(index);
        // A condition that is never true just idles the main looper for three rounds, about 60 ms,
        // so the new tab's content settles.
        StandIn.waitFor(() -> false, 3);
    }

    @Test
    public void bathShowsTodaysEntryReadOnlyRefusesAFutureTimeAndSaves() {
        StandInServer server = StandIn.signedIn();
        // A bathroom entry for today for child 1 at 08:30, so the dialog has a saved entry to
        // show.
        server.add("dailyReportBathroomLogEntries", json("{child:1,date:'" + TODAY + "',time:'08:30:00',equipment:['DIAPER'],type:'DRY'}"));
        DialogFragment bath = dialogFor("bathroom", "Emmi");
        // With an entry saved today the dialog shows two tabs: tab 0 holds the saved entry, tab 1
        // a new one.
        assertTrue(StandIn.waitFor(() -> ((TabHost) v(bath, R.id.tabhost)).getTabWidget().getTabCount() == 2));
        tab(bath, 0);
        assertEquals("08:30", ((TextView) v(bath, R.id.timePickerEt)).getText().toString());
        // The saved entry is shown read-only: neither its time nor okButton can be used.
        assertFalse(v(bath, R.id.timePickerEt).isEnabled());
        assertFalse(v(bath, R.id.okButton).isEnabled());

        tab(bath, 1);
        // Keeps the new entry's preset time to check that a refused pick leaves it unchanged.
        String now = ((TextView) v(bath, R.id.timePickerEt)).getText().toString();
        v(bath, R.id.timePickerEt).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:59 is taken as later than now, so the dialog is expected to refuse it with the
        // future_date_pick_error toast.
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(bath.getString(com.lanravio.common.R.string.future_date_pick_error), ShadowToast.getTextOfLatestToast());
        assertEquals(now, ((TextView) v(bath, R.id.timePickerEt)).getText().toString());

        // Toilet plus spinner position 2 are expected to be saved as equipment ["TOILET"] and type
        // WET; three idle rounds let the spinner's selection callback run before the note is
        // typed.
        v(bath, R.id.rb_toilet).performClick();
        ((Spinner) v(bath, R.id.shit_type_spinner)).setSelection(2);
        StandIn.waitFor(() -> false, 3);
        ((TextView) v(bath, R.id.bodyEdit)).setText("after lunch");
        v(bath, R.id.okButton).performClick();
        // The seeded entry is index 0 of the collection and the new one index 1.
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportBathroomLogEntries").size() == 2));
        JsonObject saved = server.collection("dailyReportBathroomLogEntries").get(1).getAsJsonObject();
        // child and equipment are printed as raw JSON, which is why the expected text has 1 and
        // ["TOILET"] in JSON form.
        assertEquals("1 " + TODAY + " [\"TOILET\"] WET after lunch", saved.get("child") + " " + saved.get("date").getAsString() + " "
                + saved.get("equipment") + " " + saved.get("type").getAsString() + " " + saved.get("notes").getAsString());
    }

    @Test
    public void moodSavesAndShowsItReadOnlyWhenReopened() {
        StandInServer server = StandIn.signedIn();
        // No mood is seeded, so the dialog opens on the new-entry form; the five idle rounds let
        // it finish before the radio is clicked.
        DialogFragment mood = dialogFor("mood", "Aino");
        StandIn.waitFor(() -> false, 5);
        v(mood, R.id.rb_happy).performClick();
        ((TextView) v(mood, R.id.bodyEdit)).setText("sang all morning");
        v(mood, R.id.okButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportMoods").size() == 1));
        JsonObject saved = server.collection("dailyReportMoods").get(0).getAsJsonObject();
        // The happy radio is expected to be stored as temper SMILING; this child is id 3.
        assertEquals("3 " + TODAY + " SMILING sang all morning", saved.get("child").getAsLong() + " " + saved.get("date").getAsString()
                + " " + saved.get("temper").getAsString() + " " + saved.get("notes").getAsString());

        DialogFragment again = dialogFor("mood", "Aino");
        // Reopened for the same child, the dialog now has the saved mood on tab 0 besides the
        // new-entry tab.
        assertTrue(StandIn.waitFor(() -> ((TabHost) v(again, R.id.tabhost)).getTabWidget().getTabCount() == 2));
        tab(again, 0);
        assertEquals("sang all morning", ((TextView) v(again, R.id.bodyEdit)).getText().toString());
        assertFalse(v(again, R.id.bodyEdit).isEnabled());
    }

    @Test
    public void noteForSeveralChildrenThenUpdatedForOne() {
        StandInServer server = StandIn.signedIn();
        DailyReportFragment f = DailyReportFragmentTest.open("notes");
        // The first selectMode click on the group row puts the grid in selection mode, so the two
        // taps pick children, and the second click ends it and opens the notes dialog for both.
        DailyReportFragmentTest.row(f, "Bears").findViewById(R.id.selectMode).performClick();
        StandIn.tap(DailyReportFragmentTest.row(f, "Aino"));
        StandIn.tap(DailyReportFragmentTest.row(f, "Emmi"));
        DailyReportFragmentTest.row(f, "Bears").findViewById(R.id.selectMode).performClick();
        DialogFragment note = shown(f, "notes");
        // The text field is typed into only once the dialog enables it.
        assertTrue(StandIn.waitFor(() -> v(note, R.id.bodyEdit).isEnabled()));
        ((TextView) v(note, R.id.bodyEdit)).setText("a calm day");
        v(note, R.id.okButton).performClick();
        // One note record per selected child.
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportNotes").size() == 2));

        DialogFragment again = dialogFor("notes", "Emmi");
        // Reopened for one child, the dialog shows the shared text from that child's record.
        assertTrue(StandIn.waitFor(() -> "a calm day".equals(((TextView) v(again, R.id.bodyEdit)).getText().toString())));
        ((TextView) v(again, R.id.bodyEdit)).setText("a calm day, long nap");
        v(again, R.id.okButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportNotes").toString().contains("a calm day, long nap")));
        // Saving again changes that child's record in place: the count stays at two.
        assertEquals(2, server.collection("dailyReportNotes").size());
    }

    @Test
    public void mealsShowTodaysMealReadOnlyAndSaveTheNewOne() {
        StandInServer server = StandIn.signedIn();
        // A meal for today for child 1 with mealIndex 1 and drink 1, so the dialog has a saved
        // meal to list.
        server.add("dailyReportMeals", json("{child:1,date:'" + TODAY + "',time:'08:00:00',mealIndex:1,drink:1,drinkQuantity:'1',drinkUnit:'GLASS',"
                + "drinkDescription:'Drank well',reaction:'ATE_WELL',reactionDescription:'Ate well'}"));
        // A device language with its own digits still asks for today's menu in the server's digits.
        DialogFragment meals = StandIn.inLanguage("fa", () -> {
            // The dialog is opened and loaded inside the Persian locale, so its requests for
            // today's menu run with that default locale; the earlier locale is back once the
            // lambda returns.
            DialogFragment shown = dialogFor("meals", "Emmi");
            RecyclerView list = v(shown, R.id.meals_list);
            // Two list items are expected once the seed meal is there, and listsLoaded confirms
            // the form's spinners are filled.
            assertTrue(StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2 && listsLoaded(shown)));
            return shown;
        });
        Fragment form = form(meals);
        ((Spinner) form.getView().findViewById(R.id.meals_spinner)).setSelection(2);
        ((Spinner) form.getView().findViewById(R.id.drink_spinner)).setSelection(2);
        form.getView().findViewById(R.id.rb_halfPlate).performClick();
        // The time field is driven by a raw ACTION_UP touch event rather than performClick.
        form.getView().findViewById(R.id.timePickerEt).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 00:00 is before any time today, so the pick passes the future check and the created
        // timestamp can be checked for today's date.
        picker.updateTime(0, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.getView().findViewById(R.id.okButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportMeals").size() == 2));
        JsonObject saved = server.collection("dailyReportMeals").get(1).getAsJsonObject();
        assertEquals("1 2 2 ATE_SOME", saved.get("child") + " " + saved.get("mealIndex") + " " + saved.get("drink") + " " + saved.get("reaction").getAsString());
        // A picked time keeps today's date.
        assertTrue(saved.get("created").getAsString(), saved.get("created").getAsString().startsWith(TODAY + "T00:00"));

        DialogFragment again = dialogFor("meals", "Emmi");
        RecyclerView list2 = v(again, R.id.meals_list);
        // Three items are expected now, and all three must be laid out, since
        // findViewHolderForAdapterPosition gives null for a position with no bound view.
        assertTrue(StandIn.waitFor(() -> list2.getAdapter().getItemCount() == 3 && list2.getChildCount() == 3 && listsLoaded(again)));
        // Position 1 is expected to be the meal just saved: its form opens read-only with half
        // plate checked.
        list2.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(StandIn.waitFor(() -> v(form(again), R.id.rb_halfPlate) != null && !v(form(again), R.id.rb_halfPlate).isEnabled()));
        assertTrue(((android.widget.RadioButton) v(form(again), R.id.rb_halfPlate)).isChecked());
        // The saved entry shows the meal and the drink by the names the server gives them.
        assertEquals("Salmon soup", ((Meal) ((Spinner) v(form(again), R.id.meals_spinner)).getSelectedItem()).getText());
        assertEquals("Water", ((DrinkRes) ((Spinner) v(form(again), R.id.drink_spinner)).getSelectedItem()).getName());
    }

    /** The meal form shows, with the day's menu and the drinks in its spinners. */
    static boolean listsLoaded(DialogFragment meals) {
        // Polled while the form may not exist yet, hence the null check; more than two entries per
        // spinner means selecting position 2 lands on a real item.
        Spinner meal = v(form(meals), R.id.meals_spinner);
        return meal != null && meal.getCount() > 2 && ((Spinner) v(form(meals), R.id.drink_spinner)).getCount() > 2;
    }

    /** The meal form shown in the meals dialog. */
    static Fragment form(DialogFragment meals) {
        // The form is a child fragment of the dialog, held in meals_container; null until that
        // child transaction has run.
        return meals.getChildFragmentManager().findFragmentById(R.id.meals_container);
    }

    // The generic return lets callers assign straight to the view type they expect; a wrong type
    // fails with ClassCastException at that assignment.
    static <T extends View> T v(Fragment d, int id) {
        return d == null || d.getView() == null ? null : d.getView().findViewById(id);
    }

    @Test
    public void medicationSavesAndShowsItWhenReopened() {
        StandInServer server = StandIn.signedIn();
        // This child is id 2; the medication dialog needs no tab switch before typing.
        DialogFragment med = dialogFor("medication", "Leo");
        ((TextView) v(med, R.id.drugNameEdit)).setText("Ibuprofen");
        ((TextView) v(med, R.id.dosageEdit)).setText("5 ml");
        v(med, R.id.okButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportMedications").size() == 1));
        JsonObject saved = server.collection("dailyReportMedications").get(0).getAsJsonObject();
        assertEquals("2 " + TODAY + " Ibuprofen 5 ml", saved.get("child") + " " + saved.get("date").getAsString() + " "
                + saved.get("drugName").getAsString() + " " + saved.get("dosage").getAsString());

        DialogFragment again = dialogFor("medication", "Leo");
        // The reopened dialog lists saved entries in savedItems as drug name, comma, dosage.
        assertTrue(StandIn.waitFor(() -> ((TextView) v(again, R.id.savedItems)).getText().toString().contains("Ibuprofen, 5 ml")));
    }

    @Test
    public void napSavesAndShowsItWhenReopened() {
        StandInServer server = StandIn.signedIn();
        DialogFragment nap = dialogFor("naps", "Aino");
        // 00:05 to 00:10; the start is expected as today's date joined with the picked time,
        // giving TODAY plus T00:05:00.
        pick(nap, R.id.startPickerEt, 0, 5);
        pick(nap, R.id.endPickerEt, 0, 10);
        v(nap, R.id.okButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportNaps").size() == 1));
        JsonObject saved = server.collection("dailyReportNaps").get(0).getAsJsonObject();
        assertEquals("3 " + TODAY + " " + TODAY + "T00:05:00", saved.get("child") + " " + saved.get("date").getAsString() + " "
                + saved.get("start").getAsString());

        DialogFragment again = dialogFor("naps", "Aino");
        // The reopened dialog lists the saved nap by its start time.
        assertTrue(StandIn.waitFor(() -> ((TextView) v(again, R.id.savedItems)).getText().toString().contains("00:05")));
    }

    static void pick(DialogFragment d, int button, int hour, int minute) {
        v(d, button).performClick();
        // Takes the latest dialog from ShadowDialog, so it must be the picker this click just
        // opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The activities dialog is only the fallback of displayDialog for a category it does not know. */
    static DialogFragment activitiesFor(String child) {
        // The bathroom tab only serves to get a fragment and the child's tile.
        DailyReportFragment f = DailyReportFragmentTest.open("bathroom");
        android.os.Bundle args = new android.os.Bundle();
        // The tile's tag is passed as a one-element HashSet under the key "child".
        args.putSerializable("child", new java.util.HashSet<>(java.util.Collections.singleton(DailyReportFragmentTest.row(f, child).getTag())));
        // "other" is a category displayDialog does not know, which makes it fall back to the
        // activities dialog tagged "activities".
        f.displayDialog("other", args);
        return shown(f, "activities");
    }

    @Test
    public void activitiesFallbackSavesShowsAndUpdatesAnEntry() {
        StandInServer server = StandIn.signedIn();
        DialogFragment act = activitiesFor("Emmi");
        // Four categories are expected; position 2 is saved as category 3.
        assertTrue(StandIn.waitFor(() -> ((Spinner) v(act, R.id.categorySpinner)).getCount() == 4));
        ((Spinner) v(act, R.id.categorySpinner)).setSelection(2);
        ((TextView) v(act, R.id.bodyEdit)).setText("drums");
        v(act, R.id.okButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportActivities").size() == 1));
        JsonObject saved = server.collection("dailyReportActivities").get(0).getAsJsonObject();
        assertEquals("1 3 drums", saved.get("child") + " " + saved.get("category") + " " + saved.get("text").getAsString());

        DialogFragment again = activitiesFor("Emmi");
        android.widget.ListView list = v(again, R.id.savedList);
        // Saved entries are listed as category name, colon, text.
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && "Music: drums".equals(list.getAdapter().getItem(0))));
        // Waits for the category spinner to fill before the saved entry is opened; this wait's
        // result is not asserted.
        StandIn.waitFor(() -> ((Spinner) v(again, R.id.categorySpinner)).getCount() == 4);
        list.performItemClick(null, 0, 0);
        ((TextView) v(again, R.id.bodyEdit)).setText("drums and bells");
        v(again, R.id.okButton).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("dailyReportActivities").toString().contains("drums and bells")));
        // Editing the opened entry updates it rather than adding one: the collection still holds
        // one record.
        assertEquals(1, server.collection("dailyReportActivities").size());
    }
}
