/*
 * Robolectric test of the new picture screen, opened from drawer item 8 of the main activity. The
 * host has no camera app, so one is registered with the package manager. The capture request the
 * screen starts is then answered with a small bitmap, as a camera returns it. After a child is
 * ticked, a caption is typed and send is pressed, the test waits for the screen to finish. It then
 * checks that exactly one picture with that caption and one tagged child was added on the server.
 */
package com.lanravio.teacherapp.ui.newpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * New picture from the drawer: the camera's photo (the device's part, given here as the capture
 * result) is uploaded with its caption and tagged child and becomes an album picture.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPictureActivityTest {

    @Test
    public void takenPictureIsUploadedWithCaptionAndTag() {
        StandInServer server = StandIn.signedIn();
        int before = server.collection("pictures").size();
        MainActivity main = StandIn.launchMain();
        StandIn.openDrawerItem(main, 8);
        Intent open = shadowOf(main).getNextStartedActivity();
        NewPictureActivity activity = Robolectric.buildActivity(NewPictureActivity.class, open).setup().get();

        // An activity registered for ACTION_IMAGE_CAPTURE lets the capture intent resolve on the
        // host.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.takePictureButton).performClick();
        // The capture intent is read from the started-for-result record so that the result can be
        // matched to it.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A camera given no output location returns a thumbnail bitmap under the "data" extra;
        // here it is a 4x3 image.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture, NewPictureActivity.RESULT_OK, photo);

        ListView children = activity.findViewById(R.id.newPictureChildren);
        // Ticks the first child in the list; the assertion below expects exactly one tagged child.
        children.setItemChecked(0, true);
        ((EditText) activity.findViewById(R.id.newPictureCaption)).setText("Snow day");
        activity.findViewById(R.id.sendPictureButton).performClick();

        // The screen finishes when the upload is done, so the server is checked only after that.
        assertTrue(StandIn.waitFor(activity::isFinishing));
        assertEquals(before + 1, server.collection("pictures").size());
        JsonObject picture = server.collection("pictures").get(before).getAsJsonObject();
        assertEquals("Snow day", picture.get("caption").getAsString());
        assertEquals(1, picture.getAsJsonArray("children").size());
    }
}
