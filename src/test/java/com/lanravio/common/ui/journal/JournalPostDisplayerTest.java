package com.lanravio.common.ui.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lanravio.common.LanraVioApp;
import com.lanravio.common.R;
import com.lanravio.common.business.JournalBusiness;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.Webservice;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.ui.picturegallery.PictureGalleryActivity;
import com.lanravio.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A child's journal: the loaded post shows with its picture row, and tapping the picture opens the
 * gallery of that post's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalPostDisplayerTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        JsonObject session = new JsonObject();
        session.addProperty("token", "journal-test-token");
        session.addProperty("user", 1);
        session.addProperty("kindergarten", 1);
        server.add("sessions", session);
        Webservice.clearSessionSettings();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(LanraVioApp.SETTINGS, Context.MODE_PRIVATE).edit().putString("server", server.baseUrl()).commit();
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("authorizationToken", "journal-test-token").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void journalPictureOpensTheGalleryOfItsPost() throws InterruptedException {
        JournalBusiness.GetChildJournalPostsAsyncTask load = new JournalBusiness.GetChildJournalPostsAsyncTask(2) {
            @Override
            public void handleError(LanraVioNetworkException exception) {
            }
        };
        load.execute();
        for (int i = 0; i < 200 && load.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.journalPostList);
        ProgressBar progress = new ProgressBar(activity);
        progress.setId(R.id.journalProgress);
        root.addView(list, new FrameLayout.LayoutParams(1080, 1920));
        root.addView(progress);
        activity.setContentView(root);

        Child child = new Child();
        child.setId(2);
        JournalPostDisplayer displayer = new JournalPostDisplayer();
        displayer.setChild(child);
        displayer.init(root, R.id.journalPostList, R.id.journalProgress, null, true);
        displayer.setJournalPosts(JournalBusiness.getInstance().getJournalPostMap());
        assertEquals(View.GONE, progress.getVisibility());

        // The journal post of the seed has one picture, shown in a single-thumbnail row.
        View thumbnail = null;
        for (int i = 0; thumbnail == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            thumbnail = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
        }
        thumbnail.performClick();

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra(PictureGalleryActivity.JOURNAL_PICTURE_MODE, false));
        assertEquals(1L, gallery.getLongExtra(PictureGalleryActivity.JOURNAL_POST_ID, 0));

        PictureGalleryActivity galleryActivity = Robolectric.buildActivity(PictureGalleryActivity.class, gallery).setup().get();
        ViewPager pager = galleryActivity.findViewById(R.id.pictureViewPager);
        assertEquals(1, pager.getAdapter().getCount());
    }
}
