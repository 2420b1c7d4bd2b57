/*
 * Robolectric tests of LearningAlbumActivity. The intent carries the list of
 * AttachmentLearningAlbum items under EXTRA_ATTACHMENTS and the chosen item under
 * EXTRA_ATTACHMENT. The first test checks the pager's page count, the page it opens on, and the
 * caption inside that page's fragment. The second checks that a video whose URL has no file
 * extension still ends up with a visible play icon.
 */
package com.lanravio.common.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Swiping through a learning post's attachments: the pager opens on the tapped attachment and
 * shows its caption.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningAlbumActivityTest {

    @Test
    public void pagerOpensOnTappedAttachment() {
        AttachmentLearningAlbum first = new AttachmentLearningAlbum("file:///sdcard/a.jpg", "JPEG");
        AttachmentLearningAlbum second = new AttachmentLearningAlbum("file:///sdcard/b.jpg", "JPEG");
        second.setCaption("Painting with fingers");
        // Position 1 is this attachment's index in the list, and the pager is expected to open on
        // that index.
        second.setPosition(1);
        List<AttachmentLearningAlbum> attachments = new ArrayList<>(Arrays.asList(first, second));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningAlbumActivity.class);
        // The cast selects the putExtra(String, Serializable) overload, since the static type List
        // is not Serializable.
        intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENTS, (Serializable) attachments);
        intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENT, second);
        intent.putExtra(LearningAlbumActivity.ALBUM_TYPE, false);
        LearningAlbumActivity activity = Robolectric.buildActivity(LearningAlbumActivity.class, intent).setup().get();
        // Idling runs the pending main-looper work, so the pager and its fragments are set up
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pictureViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem returns the fragment for page 1; its view holds the caption.
        View page = ((LearningAlbumViewPagerAdapter.AttachmentFragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        TextView caption = page.findViewById(R.id.caption);
        assertEquals("Painting with fingers", caption.getText().toString());
        // The caption is set, so its view must be shown, not just filled.
        assertEquals(View.VISIBLE, caption.getVisibility());
    }

    @Test
    public void videoWithoutExtensionGetsAThumbnail() {
        // Served files are named by id, so the last path segment has no dot.
        AttachmentLearningAlbum video = new AttachmentLearningAlbum("https://example.org/files/clip", "MP4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningAlbumActivity.class);
        // An ArrayList is already Serializable, so no cast is needed here; ALBUM_TYPE is left
        // unset in this test.
        intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENTS, new ArrayList<>(Arrays.asList(video)));
        intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENT, video);
        LearningAlbumActivity activity = Robolectric.buildActivity(LearningAlbumActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.pictureViewPager);
        View page = ((LearningAlbumViewPagerAdapter.AttachmentFragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        View play = page.findViewById(R.id.playVideo);
        // The play icon may only become visible after later main-looper work, so this loop idles
        // and sleeps 20 ms for up to 200 rounds, about 4 s, before the assert.
        for (int i = 0; i < 200 && play.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        assertEquals(View.VISIBLE, play.getVisibility());
    }
}
