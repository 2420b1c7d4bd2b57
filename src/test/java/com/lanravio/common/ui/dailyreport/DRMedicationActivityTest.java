/*
 * Builds DRMedicationActivity from an intent carrying a MedRes under "MED" and checks the time,
 * medicine and dosage text views and the visibility of the notes label.
 */
package com.lanravio.common.ui.dailyreport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.MedRes;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Detail screen of one daily report entry, here a medication: time, medicine and dosage show, and
 * notes that came as the text "null" are hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class DRMedicationActivityTest {

    @Test
    public void showsTheMedicationEntry() {
        MedRes med = new MedRes();
        // Hour 9 and minute 15 must show as "09:15", with the hour zero-padded to two digits.
        med.setTime(new DateTime(2024, 5, 6, 9, 15));
        med.setDrugName("Ibuprofen");
        med.setDosage("5 ml");
        // The notes are the literal four-letter text "null", not a null reference; the last assert
        // expects the notes label to be GONE for it.
        med.setNotes("null");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DRMedicationActivity.class);
        intent.putExtra("MED", med);

        DRMedicationActivity activity = Robolectric.buildActivity(DRMedicationActivity.class, intent).setup().get();

        assertEquals("09:15", ((TextView) activity.findViewById(R.id.timeLbl)).getText().toString());
        assertEquals("Ibuprofen", ((TextView) activity.findViewById(R.id.medicineContent)).getText().toString());
        assertEquals("5 ml", ((TextView) activity.findViewById(R.id.dosageContent)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.noteContentLbl).getVisibility());
    }
}
