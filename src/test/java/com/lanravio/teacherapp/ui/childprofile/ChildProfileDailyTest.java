/*
 * Seeds a medication entry dated today and a copy of the first learning post, created now and
 * given seven pictures, then opens the profile's Daily tab through
 * ChildProfileNotesTest.openProfile(1, 5). Once the list fills, tapping the medication row must
 * start DRMedicationActivity, which, built from that very intent, shows the drug name and time.
 * The learning row's "+2" label must open LearningAlbumActivity carrying all seven attachments.
 */
package com.lanravio.teacherapp.ui.childprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanravio.common.ui.dailyreport.DRMedicationActivity;
import com.lanravio.common.ui.gallery.LearningAlbumActivity;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/**
 * Child profile, Daily tab: today's daily report of the child, and an entry opening its
 * read-only detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileDailyTest {

    @Test
    public void dailyReportListsTheDayAndAnEntryOpensItsDetail() {
        StandInServer server = StandIn.signedIn();
        JsonObject med = new JsonObject();
        med.addProperty("child", 1);
        // java.time.LocalDate.now() prints as yyyy-MM-dd, so the entry falls on today, the day the
        // tab lists.
        med.addProperty("date", LocalDate.now().toString());
        med.addProperty("time", "09:15");
        med.addProperty("drugName", "Ibuprofen");
        med.addProperty("dosage", "5 ml");
        server.add("dailyReportMedications", med);
        // deepCopy keeps the seeded post unchanged; the id is removed so the server gives the copy
        // its own.
        JsonObject learning = server.collection("learningPosts").get(0).getAsJsonObject().deepCopy();
        learning.remove("id");
        // A creation time of now makes the copy one of today's posts.
        learning.addProperty("created", java.time.Instant.now().toString());
        com.google.gson.JsonArray pictures = new com.google.gson.JsonArray();
        for (int i = 0; i < 7; i++) {
            JsonObject picture = new JsonObject();
            picture.addProperty("url", server.fileUrl("photo"));
            picture.addProperty("previewURL", server.fileUrl("photo"));
            picture.addProperty("format", "JPEG");
            pictures.add(picture);
        }
        learning.add("pictures", pictures);
        server.add("learningPosts", learning);
        ChildProfileActivity profile = ChildProfileNotesTest.openProfile(1, 5);
        RecyclerView list = profile.findViewById(R.id.recycler);
        assertTrue(StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));

        // Id 0 is passed because the row is looked up by its text.
        ChildProfileJournalTest.row(list, "Ibuprofen", 0).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DRMedicationActivity.class.getName(), detail.getComponent().getClassName());
        // Building the screen from the captured intent gives it the same extras the row sent.
        DRMedicationActivity screen = Robolectric.buildActivity(DRMedicationActivity.class, detail).setup().get();
        assertEquals("Ibuprofen", ((TextView) screen.findViewById(R.id.medicineContent)).getText().toString());
        assertEquals("09:15", ((TextView) screen.findViewById(R.id.timeLbl)).getText().toString());

        // With seven pictures the row shows a "+2" label for the two beyond those it draws; the
        // album still has to receive all seven.
        TextView more = ChildProfileJournalTest.row(list, "+2", 0).findViewById(R.id.moreMedia);
        more.performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LearningAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(7, ((java.util.List<?>) album.getSerializableExtra("extra_attachments")).size());
    }
}
