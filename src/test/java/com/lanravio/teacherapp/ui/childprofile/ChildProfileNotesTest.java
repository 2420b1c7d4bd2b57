package com.lanravio.teacherapp.ui.childprofile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.lanravio.common.network.Webservice;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.pojo.Note;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Child profile, Notes tab: the child's notes come from the server when the tab is shown, and a
 * new note written there is stored on the server and listed on top.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildProfileNotesTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("server", server.baseUrl()).commit();
        // Endpoints and token are cached statically; a server of an earlier test is gone.
        Webservice.clearSessionSettings();
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("authorizationToken", "seed-token-anna").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private long notesOnServer(long childId) {
        long count = 0;
        for (JsonElement note : server.collection("notes")) {
            if (note.getAsJsonObject().get("child").getAsLong() == childId) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void notesTabListsTheChildsNotesAndSavesANewOne() throws Exception {
        new ChildBusiness.LoadChildrenTask().execute();
        waitFor(() -> ChildBusiness.getInstance().getChild(1) != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildProfileActivity.class);
        intent.putExtra(ChildProfileActivity.CHILD_ID, 1L);
        ChildProfileActivity activity = Robolectric.buildActivity(ChildProfileActivity.class, intent).setup().get();

        ((ViewPager) activity.findViewById(R.id.childProfilePager)).setCurrentItem(1);
        long before = notesOnServer(1);
        ListView notes = (ListView) activity.findViewById(R.id.noteslist);
        waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == before);

        Note note = new Note();
        note.setTitle("Nap");
        note.setText("Sleeps best with the blue blanket.");
        activity.saveNote(note);

        waitFor(() -> notesOnServer(1) == before + 1 && notes.getAdapter().getCount() == before + 1);
        assertEquals("Nap", ((Note) notes.getAdapter().getItem(0)).getTitle());
    }
}
