package com.lanravio.common.ui.meals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.components.TextViewCustom;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Menu;
import com.lanravio.standin.StandInServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The meal menus: today and later days under "Coming up", today first; earlier days under "Past".
 */
@RunWith(RobolectricTestRunner.class)
public class MealsFragmentTest {

    private StandInServer server;

    /**
     * The app's own subclass only adds the logout on a session error.
     */
    public static class TestMealsFragment extends MealsFragment {
        @Override
        public void deleteSessions(LanraVioNetworkException e) {
        }
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
        JsonObject session = new JsonObject();
        session.addProperty("token", "meals-test-token");
        session.addProperty("user", 1);
        session.addProperty("kindergarten", 1);
        server.add("sessions", session);
        Webservice.clearSessionSettings();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE).edit().putString("server", server.baseUrl()).commit();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("authorizationToken", "meals-test-token").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // The endpoints are cached statically, so the next test must not reuse this server's.
        Webservice.clearSessionSettings();
    }

    @Test
    public void menusSplitIntoComingUpAndPast() throws InterruptedException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextViewCustom title = new TextViewCustom(activity);
        title.setId(R.id.titleTv);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        root.addView(title);
        root.addView(container);
        activity.setContentView(root);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new TestMealsFragment(), "meals").commitNow();

        ListView comingUp = activity.findViewById(R.id.comingup);
        for (int i = 0; i < 200 && comingUp.getAdapter().getCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView past = activity.findViewById(R.id.past);

        assertEquals(4, comingUp.getAdapter().getCount());
        assertEquals(new LocalDate(), ((Menu) comingUp.getAdapter().getItem(0)).getDate());
        assertEquals(new LocalDate().plusDays(1), ((Menu) comingUp.getAdapter().getItem(1)).getDate());
        assertEquals(1, past.getAdapter().getCount());
        assertEquals(new LocalDate().minusDays(1), ((Menu) past.getAdapter().getItem(0)).getDate());
    }
}
