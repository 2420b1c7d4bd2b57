package com.lanravio.teacherapp.ui.newjournalpost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanravio.common.network.Webservice;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * New journal post from the drawer: the ticked child and the text are posted to the server, and
 * the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NewJournalPostActivityTest {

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

    @Test
    public void postsTheTextForTheTickedChild() throws Exception {
        new TeacherBusiness.LoadTeachersTask().execute();
        waitFor(() -> TeacherBusiness.getInstance().getTeacherForId(1) != null);
        TeacherBusiness.getInstance().setCurrentTeacher(TeacherBusiness.getInstance().getTeacherForId(1));
        new ChildBusiness.LoadChildrenTask().execute();
        waitFor(() -> ChildBusiness.getInstance().getChild(1) != null);
        int before = server.collection("journalPosts").size();

        NewJournalPostActivity activity = Robolectric.buildActivity(NewJournalPostActivity.class).setup().get();
        ListView children = (ListView) activity.findViewById(R.id.journalPostChildren);
        // Emma (child 1) is in the teacher's group, Bears.
        int emma = -1;
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            if ("Emma Virtanen".equals(children.getAdapter().getItem(i))) {
                emma = i;
            }
        }
        assertTrue(emma >= 0);
        children.setItemChecked(emma, true);
        ((EditText) activity.findViewById(R.id.journalPostText)).setText("We built a snow fort.");
        activity.findViewById(R.id.journalPostSend).performClick();

        waitFor(() -> server.collection("journalPosts").size() == before + 1);
        JsonObject post = server.collection("journalPosts").get(before).getAsJsonObject();
        assertEquals("We built a snow fort.", post.get("text").getAsString());
        assertEquals(1L, post.getAsJsonArray("children").get(0).getAsLong());
        waitFor(activity::isFinishing);
    }
}
