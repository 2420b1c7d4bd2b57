/*
 * Round-trips model objects through a Bundle that is written to a Parcel and read back, and checks
 * that their fields survive. throughParcel wraps the value with Parcels.wrap, stores it in a
 * bundle, marshals the bundle, rewinds the parcel and unmarshals it, then unwraps the result. One
 * test sends an AlbumCategory through it; the other sends an Attachment with a nested
 * BlurredImageWrapper image and one without an image.
 */
package com.lanravio.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import com.lanravio.common.pojo.Attachment;
import com.lanravio.teacherapp.pojo.AlbumCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The hand-written Parceler wrappers: what Parcels.wrap puts into a bundle (as the album screen
 * does with its category) comes back whole after the bundle crosses a parcel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParcelWrappersTest {

    /**
     * The read must start at offset 0, because writing leaves the parcel's position at its end;
     * the class loader lets readBundle resolve the wrapper classes inside the bundle.
     */
    private static <T> T throughParcel(T value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("value", Parcels.wrap(value));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(ParcelWrappersTest.class.getClassLoader());
        // The parcel is recycled only after the bundle has been read out of it; the unwrap below
        // works on the read bundle alone.
        parcel.recycle();
        return Parcels.unwrap(read.getParcelable("value"));
    }

    @Test
    public void albumCategoryKeepsIdNameAndType() {
        AlbumCategory category = throughParcel(new AlbumCategory(7L, "Bears", AlbumCategory.TYPE_GROUP));

        assertEquals(7L, category.getId());
        assertEquals("Bears", category.getName());
        assertEquals(AlbumCategory.TYPE_GROUP, category.getType());
    }

    @Test
    public void attachmentKeepsItsImageAndFileData() {
        Attachment attachment = new Attachment("pf-1", "photo.jpg", "JPEG", 1234L);
        attachment.setUrl("http://127.0.0.1/files/photo.jpg");
        BlurredImageWrapper image = new BlurredImageWrapper();
        image.setUrl("http://127.0.0.1/files/photo-full.jpg");
        attachment.setImage(image);

        Attachment read = throughParcel(attachment);
        // The second attachment never gets an image, so the round trip must give back null rather
        // than an empty wrapper.
        Attachment withoutImage = throughParcel(new Attachment("pf-2", "doc.pdf", "PDF", 99L));

        assertEquals("http://127.0.0.1/files/photo-full.jpg", read.getImage().getUrl());
        // This compares the whole object through Attachment's own equals, on top of the single
        // image URL checked above.
        assertEquals(attachment, read);
        assertNull(withoutImage.getImage());
        assertEquals("doc.pdf", withoutImage.getFilename());
    }
}
