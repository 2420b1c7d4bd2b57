/*
 * Calls MessagePhotoGalleryActivity.start from a plain host activity and captures the intent it
 * launches through the host's shadow. It then builds the gallery from exactly that intent, so the
 * extras come from start itself. Finally it checks that the pager holds both attachments and opens
 * on the second one.
 */
package com.lanravio.common.ui.picturegallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Attachment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message attachment viewer pages through the message's pictures and opens on the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePhotoGalleryActivityTest {

    @Test
    public void opensOnTheSelectedAttachment() {
        Attachment first = attachment("1", "a.jpg");
        Attachment second = attachment("2", "b.jpg");
        AppCompatActivity conversation = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessagePhotoGalleryActivity.start(conversation, new ArrayList<>(Arrays.asList(first, second)), second, false);
        // getNextStartedActivity consumes the intent that start issued; it is null if start
        // launched nothing.
        Intent started = shadowOf(conversation).getNextStartedActivity();

        MessagePhotoGalleryActivity activity = Robolectric.buildActivity(MessagePhotoGalleryActivity.class, started).setup().get();
        // Idling lets the pager finish setup before its adapter and current item are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pictureViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Each attachment gets a local file URL ending in its name.
     */
    private static Attachment attachment(String id, String name) {
        Attachment attachment = new Attachment(id, name, "JPEG", 10);
        attachment.setUrl("file:///sdcard/" + name);
        return attachment;
    }
}
