package com.lanravio.common.ui.album;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.standin.StandInServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Picking album pictures for a learning post: the album loads from the server, a tapped picture
 * is selected and OK returns its hash.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureSelectionActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        JsonObject session = new JsonObject();
        session.addProperty("token", "album-test-token");
        session.addProperty("user", 1);
        session.addProperty("kindergarten", 1);
        server.add("sessions", session);
        Webservice.clearSessionSettings();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE).edit().putString("server", server.baseUrl()).commit();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("authorizationToken", "album-test-token").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tappedPictureIsReturnedOnOk() throws InterruptedException {
        Intent intent = PictureSelectionActivity.getInstance(RuntimeEnvironment.getApplication(), new ArrayList<>(), 0, -1L);
        PictureSelectionActivity activity = Robolectric.buildActivity(PictureSelectionActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.photoGrid);
        for (int i = 0; i < 200 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(grid.getAdapter().getCount() > 0);
        String hash = ((GalleryPicture) grid.getAdapter().getItem(0)).getHash();

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_ok);

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertArrayEquals(new String[]{hash},
                shadow.getResultIntent().getStringArrayExtra(PictureSelectionActivity.SELECTED_PICTURES_HASHES));
    }
}
