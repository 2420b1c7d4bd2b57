package com.lanravio.teacherapp.ui.attendance;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanravio.common.pojo.Child;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Attendance page: it loads the children with their statuses, and signing a child out (with the
 * confirmation dialog) ends the child's sign-in on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceSignOutTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.server();
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("authorizationToken", StandIn.TOKEN).commit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean signedInOnServer(long childId) {
        for (JsonElement e : server.collection("signins")) {
            JsonObject signin = e.getAsJsonObject();
            if (signin.get("child").getAsLong() == childId && (signin.get("end") == null || signin.get("end").isJsonNull())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signingOutThroughTheDialogEndsTheSignin() throws Exception {
        new TeacherBusiness.LoadTeachersTask().execute();
        waitFor(() -> TeacherBusiness.getInstance().getTeacherForId(1) != null);
        TeacherBusiness.getInstance().setCurrentTeacher(TeacherBusiness.getInstance().getTeacherForId(1));

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AttendanceFragment attendance = new AttendanceFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, attendance).commitNow();

        // Emma (child 1, Bears) is signed in at the main building in the seed; the page's loads
        // put her there.
        assertTrue(signedInOnServer(1));
        waitFor(() -> ChildBusiness.getInstance().getChild(1) != null && ChildBusiness.getInstance().getChild(1).getCurrentPlaceId() == 1L);
        Child emma = ChildBusiness.getInstance().getChild(1);
        attendance.signOut(emma);
        shadowOf(getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("signOutDialog");
        dialog.getDialog().findViewById(R.id.signOutBtn).performClick();

        waitFor(() -> !signedInOnServer(1));
        waitFor(() -> ChildBusiness.getInstance().getChild(1).getCurrentPlaceId() == 0L);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("signOutDialog"));
    }
}
