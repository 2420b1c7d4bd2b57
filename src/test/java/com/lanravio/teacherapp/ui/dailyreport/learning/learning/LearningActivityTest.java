/*
 * Drives LearningActivity, the learning post composer, against the server StandIn.signedIn()
 * resets. setUp nulls the static instance of each composer fragment class, and open starts the
 * activity with DailyChildren or DailyTeacher extras and waits until its progress view is gone.
 * Tests walk the curriculum levels with click and row, which find rows by title in the
 * RecyclerView that is the first child of the fragment in learning_content, tick an objective,
 * move it into a post with the action bar's addCurr and backToDaily, attach media through the
 * "media dialog", and check what saveCurr publishes into the "learningPosts" and "pictures"
 * collections.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanravio.common.business.KindergartenBusiness;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.common.pojo.curriculum.DailyTeacher;
import com.lanravio.common.pojo.curriculum.PictureGallery;
import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.ui.album.PictureSelectionActivity;
import com.lanravio.common.ui.customgallery.AlbumsGalleryActivity;
import com.lanravio.standin.StandInServer;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.assessment.AssessmentFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.curriculum.CurriculumFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.goal.GoalFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning_area.LearningAreaFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.objective.ObjectiveFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.subgoal.SubGoalFragment;
import com.lanravio.teacherapp.ui.newpicture.NewPictureActivity;
import com.lanravio.teacherapp.StandIn;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.dailyreport.DRChildButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The learning post composer: opened from the daily report's activities tab, curriculum drill-down, grades, search, media, publish. */
@RunWith(RobolectricTestRunner.class)
public class LearningActivityTest {

    /**
     * Set anew in setUp; tests read collection sizes before publishing and compare after.
     */
    private StandInServer server;

    /** The composer singletons hold their views and activity across tests: start them anew. */
    @Before
    public void setUp() throws ReflectiveOperationException {
        // Each of the listed classes keeps a static instance field; clearing them before the
        // server reset means no fragment from an earlier test is reused.
        resetComposer();
        server = StandIn.signedIn();
    }

    /**
     * Public so other tests can start the composer fresh too; a class without a declared instance
     * field makes getDeclaredField throw and fails the caller.
     */
    public static void resetComposer() throws ReflectiveOperationException {
        for (Class<?> c : new Class<?>[]{LearningFragment.class, CurriculumFragment.class, LearningAreaFragment.class, GoalFragment.class,
                SubGoalFragment.class, ObjectiveFragment.class, AssessmentFragment.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** LearningActivity started as DailyReportFragment starts it, once its curriculums are loaded. */
    private static LearningActivity open(DailyChildren... children) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningActivity.class);
        // The extra is an ArrayList of DailyChildren or DailyTeacher, the two kinds the tests
        // pass.
        intent.putExtra("children", new ArrayList<>(Arrays.asList(children)));
        LearningActivity learning = Robolectric.buildActivity(LearningActivity.class, intent).setup().get();
        // The progress view going away marks the curriculums as loaded.
        assertTrue(StandIn.waitFor(() -> learning.getProgress().getVisibility() == View.GONE));
        return learning;
    }

    /** The row with the given title in the shown curriculum level. */
    private static View row(LearningActivity learning, String title) {
        // Idles first so a level change from the last click is committed before its list is read.
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) ((ViewGroup) learning.getSupportFragmentManager().findFragmentById(R.id.learning_content).getView())
                .getChildAt(0);
        // Only rows attached to the RecyclerView are searched, so a row outside the laid-out area
        // is not found and the AssertionError below is thrown.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.messageTextView)).getText().toString().equals(title))
                return list.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static void click(LearningActivity learning, String title) {
        row(learning, title).performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static View actionBar(LearningActivity learning, int id) {
        // The action bar buttons live in its custom view, not in the activity's own layout.
        return learning.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Drills down to the first objective of the seed curriculum and ticks it. */
    public static View tickObjective(LearningActivity learning) {
        // createActivities opens the curriculum list; each click then descends one level by row
        // title.
        learning.findViewById(R.id.createActivities).performClick();
        for (String level : new String[]{"Early Childhood Curriculum", "Language and communication", "Listening and speaking", "Understands stories"})
            click(learning, level);
        // Clicking the objective row ticks it; the row is looked up again after the click's idle
        // so the returned view is the one now shown.
        click(learning, "Retells a short story in own words");
        return row(learning, "Retells a short story in own words");
    }

    /** The daily report's activities tab, and the tile of the child with the given name. */
    private static View activitiesTile(MainActivity main, String name) {
        // The kindergarten must be loaded before drawer item 2, the daily report, is opened.
        assertTrue(StandIn.waitFor(() -> KindergartenBusiness.getInstance().getKindergarten() != null));
        StandIn.openDrawerItem(main, 2);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        TabHost tabs = page.findViewById(android.R.id.tabhost);
        // Waits for the TabHost to have a current tab before moving it to "activities".
        assertTrue(StandIn.waitFor(() -> tabs.getCurrentTabTag() != null));
        tabs.setCurrentTabByTag("activities");
        RecyclerView grid = page.findViewById(R.id.childrenList);
        View[] tile = new View[1];
        // Searches attached children for a DRChildButton with the nickname; if several match, the
        // last one is kept.
        assertTrue(StandIn.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++)
                if (grid.getChildAt(i) instanceof DRChildButton && ((DRChildButton) grid.getChildAt(i)).getChild().getNickname().equals(name))
                    tile[0] = grid.getChildAt(i);
            return tile[0] != null;
        }));
        return tile[0];
    }

    @Test
    public void activitiesTabOpensComposerForChildAndLoadsCurriculums() {
        MainActivity main = StandIn.launchMain();
        StandIn.tap(activitiesTile(main, "Emmi"));
        // Robolectric records the started intent without launching it, so the test builds
        // LearningActivity from that intent itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LearningActivity.class.getName(), next.getComponent().getClassName());

        LearningActivity learning = Robolectric.buildActivity(LearningActivity.class, next).setup().get();
        // Both conditions mark the composer as loaded: its layout showing and its progress view
        // gone.
        assertTrue(StandIn.waitFor(() -> learning.getActivityLayout().getVisibility() == View.VISIBLE && learning.getProgress().getVisibility() == View.GONE));
        assertEquals("Emma Virtanen", ((TextView) learning.findViewById(R.id.name)).getText().toString());
        learning.findViewById(R.id.createActivities).performClick();
        assertEquals("Early Childhood Curriculum", learning.getCurriculums().getCurriculums().get(0).getTitle());
    }

    @Test
    public void drillDownTicksObjectiveAddTurnsItIntoPostAndRemoveDropsIt() {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        tickObjective(learning);
        // pathView shows the levels walked, from Curriculums down to the objective's parent,
        // joined by " > ".
        assertEquals("Curriculums > Early Childhood Curriculum > Language and communication > Listening and speaking > Understands stories",
                ((TextView) learning.findViewById(R.id.pathView)).getText().toString().trim());
        // addCurr is shown once an objective is ticked.
        assertEquals(View.VISIBLE, actionBar(learning, R.id.addCurr).getVisibility());

        // addCurr turns the ticked objective into a post and backToDaily returns to the post list,
        // which then holds exactly one post.
        actionBar(learning, R.id.addCurr).performClick();
        actionBar(learning, R.id.backToDaily).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView posts = learning.findViewById(R.id.postList);
        assertEquals(1, posts.getAdapter().getItemCount());

        // Removing the post's one objective removes the post.
        RecyclerView objectives = posts.getChildAt(0).findViewById(R.id.postTextList);
        assertEquals("Retells a short story in own words", ((TextView) objectives.getChildAt(0).findViewById(R.id.progressTextView)).getText().toString());
        // The objective's imageClear removes it from the post, and with it the now-empty post.
        objectives.getChildAt(0).findViewById(R.id.imageClear).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, posts.getAdapter().getItemCount());
    }

    @Test
    public void gradeObjectiveThenClearGrade() {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        // assessmentButton on the ticked objective opens the grade list; picking "Achieved" brings
        // back the objective showing that grade.
        tickObjective(learning).findViewById(R.id.assessmentButton).performClick();
        click(learning, "Achieved");
        View objective = row(learning, "Retells a short story in own words");
        assertEquals("Achieved", ((TextView) objective.findViewById(R.id.gradeTextView)).getText().toString());

        // Clearing the grade hides its layout and shows the assessment button again.
        objective.findViewById(R.id.imageClearGrade).performClick();
        assertEquals(View.GONE, objective.findViewById(R.id.gradeItemLayout).getVisibility());
        assertEquals(View.VISIBLE, objective.findViewById(R.id.assessmentButton).getVisibility());
        // The objective's grade in the unfolded list must be null too; get() throws
        // NoSuchElementException if id 10000 is not in that list.
        assertNull(learning.getUnfoldedList().stream().filter(c -> c.getId() == 10000).findFirst().get().getGrade());
    }

    @Test
    public void publishSendsObjectiveGradeAndCameraPictureForTheChild() throws Exception {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        tickObjective(learning).findViewById(R.id.assessmentButton).performClick();
        click(learning, "Achieved");
        actionBar(learning, R.id.addCurr).performClick();
        actionBar(learning, R.id.backToDaily).performClick();
        // Idles so the post list is shown before the notes field is filled.
        shadowOf(getMainLooper()).idle();
        ((EditText) learning.findViewById(R.id.notes)).setText("Emma told the story to the group.");

        // The camera: NewPictureActivity in its DailyLearning mode; the capture is the device's part.
        learning.findViewById(R.id.addPhoto).performClick();
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) learning.getSupportFragmentManager().findFragmentByTag("media dialog")).getDialog().findViewById(R.id.cameraMedia).performClick();
        // The camera choice starts NewPictureActivity for a result, with the DailyLearning extra
        // set to true.
        Intent cameraIntent = shadowOf(learning).getNextStartedActivityForResult().intent;
        assertTrue(cameraIntent.getBooleanExtra("DailyLearning", false));
        NewPictureActivity camera = Robolectric.buildActivity(NewPictureActivity.class, cameraIntent).setup().get();
        ResolveInfo device = new ResolveInfo();
        device.activityInfo = new ActivityInfo();
        device.activityInfo.packageName = "device.camera";
        device.activityInfo.name = "Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE so that one resolves when the
        // take-picture button sends that intent.
        shadowOf(camera.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), device);
        camera.findViewById(R.id.takePictureButton).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Hands back an 8x8 bitmap in the "data" extra, the form a capture result takes when no
        // output file is given.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        ((EditText) camera.findViewById(R.id.newPictureCaption)).setText("At the reading corner");
        camera.findViewById(R.id.sendPictureButton).performClick();
        // The camera activity's result is relayed to the composer by hand, with the camera intent
        // as the request.
        shadowOf(learning).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals(1, learning.getMediaList().size());

        // Counted before saving, so the new post is found at index before.
        int before = server.collection("learningPosts").size();
        actionBar(learning, R.id.saveCurr).performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("learningPosts").size() > before));
        JsonObject post = server.collection("learningPosts").get(before).getAsJsonObject();
        // A post for children goes to the publish-post endpoint, with the one child id in
        // children.
        assertEquals("curriculums/app/publish-post", post.get("kind").getAsString());
        assertEquals("[1]", post.get("children").toString());
        assertEquals("Emma told the story to the group.", post.get("text").getAsString());
        JsonObject objective = post.getAsJsonArray("learningPosts").get(0).getAsJsonObject().getAsJsonArray("objectives").get(0).getAsJsonObject();
        assertEquals(10000, objective.get("id").getAsInt());
        // The "Achieved" grade is sent as gradeId "2" on objective 10000.
        assertEquals("2", objective.get("gradeId").getAsString());
        // The post refers to its picture by hash; the uploaded picture record with that hash must
        // carry the caption typed in the camera screen.
        String hash = post.getAsJsonArray("pictures").get(0).getAsJsonObject().get("hash").getAsString();
        JsonObject picture = null;
        // If no record matches, picture stays null and the caption check fails with
        // NullPointerException.
        for (JsonElement p : server.collection("pictures"))
            if (p.getAsJsonObject().get("hash").getAsString().equals(hash))
                picture = p.getAsJsonObject();
        assertEquals("At the reading corner", picture.get("caption").getAsString());
    }

    @Test
    public void backWithUnsavedNotesAsksToDiscard() {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        ((EditText) learning.findViewById(R.id.notes)).setText("Half written");
        // Back with unsaved notes opens the "discard dialog"; its negative button keeps the
        // composer open.
        learning.onBackPressed();
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) learning.getSupportFragmentManager().findFragmentByTag("discard dialog")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(learning.isFinishing());

        // The second back and the positive button discard the draft and finish the composer.
        learning.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) learning.getSupportFragmentManager().findFragmentByTag("discard dialog")).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(learning.isFinishing());
    }

    @Test
    public void publishWithNothingPickedIsRefused() {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        int before = server.collection("learningPosts").size();
        // Nothing is ticked or written, so the save must send nothing.
        actionBar(learning, R.id.saveCurr).performClick();
        // Fifty idle rounds, about a second, give any request time to reach the server before the
        // count is compared.
        StandIn.waitFor(() -> false, 50);
        assertEquals(before, server.collection("learningPosts").size());
        assertFalse(learning.isFinishing());
    }

    @Test
    public void educatorsOwnPostGoesToItsEndpoint() {
        // A DailyTeacher extra makes the post the educator's own.
        LearningActivity learning = open(new DailyTeacher(1, "Anna Berg", "Anna"));
        ((EditText) learning.findViewById(R.id.notes)).setText("Planned the forest trip.");
        int before = server.collection("learningPosts").size();
        // A device language with its own digits still dates the post in the server's digits.
        StandIn.inLanguage("fa", () -> actionBar(learning, R.id.saveCurr).performClick());
        assertTrue(StandIn.waitFor(() -> server.collection("learningPosts").size() > before));
        JsonObject post = server.collection("learningPosts").get(before).getAsJsonObject();
        assertEquals("curriculums/app/educator/publish-post", post.get("kind").getAsString());
        // The educator endpoint is used and children is an empty array.
        assertEquals("[]", post.get("children").toString());
        assertTrue(post.get("created").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT.*"));
    }

    @Test
    public void objectivesTickedAtTheSameMomentBothStayInThePost() {
        // Works on the Post model alone, with no activity: two objectives added one after the
        // other must both stay.
        Post post = new Post("Curriculums");
        post.addCurriculum(new Curriculum(10000, "Retells a short story in own words", "#51c0e1"));
        post.addCurriculum(new Curriculum(10001, "Answers questions about a story", "#51c0e1"));
        assertEquals(2, post.getCurriculums().size());
    }

    /** A picture from the device library: a real image, which the upload compresses. */
    private static File libraryPicture(LearningActivity learning) throws Exception {
        // Written to the cache directory as a real 8x8 PNG, so the upload can decode and compress
        // it.
        File photo = new File(learning.getCacheDir(), "garden.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    @Test
    public void failedUploadShowsTheDraftAgainAndSavingAgainSendsItOnce() throws Exception {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        // The post is built as in the publish test, without a grade.
        tickObjective(learning);
        actionBar(learning, R.id.addCurr).performClick();
        actionBar(learning, R.id.backToDaily).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = new File(learning.getCacheDir(), "clip.mp4");
        // A three-byte video file, attached together with the library picture through
        // gallery_data, whose paths are joined by "|".
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        shadowOf(learning).receiveResult(chooseMedia(learning, R.id.photoVideoLibraryMedia), Activity.RESULT_OK,
                new Intent().putExtra("gallery_data", libraryPicture(learning).getPath() + "|" + video.getPath()));
        // The video is gone from the device by the time the post is saved.
        assertTrue(video.delete());
        int before = server.collection("learningPosts").size();
        View save = actionBar(learning, R.id.saveCurr);
        // The save button stops taking clicks while the save runs, so a second tap cannot send a
        // second post.
        save.performClick();
        assertFalse(save.isClickable());
        // With the video missing the upload fails: the composer shows its layout again, shows
        // Internal_Error, and makes the button clickable for a retry.
        assertTrue(StandIn.waitFor(() -> learning.getProgress().getVisibility() == View.GONE && learning.getActivityLayout().getVisibility() == View.VISIBLE));
        assertEquals(learning.getString(R.string.Internal_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isClickable());

        // The video is written back so the second save can succeed.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        save.performClick();
        assertTrue(StandIn.waitFor(() -> server.collection("learningPosts").size() > before));
        // Exactly one post must reach the server, none from the failed attempt.
        assertEquals(before + 1, server.collection("learningPosts").size());
        JsonObject post = server.collection("learningPosts").get(before).getAsJsonObject();
        // The header must come out the same as for a first save, showing the failed attempt left
        // the draft intact.
        assertEquals("1000>100>10>1", post.getAsJsonArray("learningPosts").get(0).getAsJsonObject().get("header").getAsString());
        assertEquals(1, post.getAsJsonArray("attachments").size());
        // One attachment for the video and one picture; the picture's children array must hold one
        // child, so the retry did not add the child twice.
        assertEquals(1, post.getAsJsonArray("pictures").size());
        String hash = post.getAsJsonArray("pictures").get(0).getAsJsonObject().get("hash").getAsString();
        for (JsonElement p : server.collection("pictures"))
            if (p.getAsJsonObject().get("hash").getAsString().equals(hash))
                assertEquals(1, p.getAsJsonObject().getAsJsonArray("children").size());
    }

    @Test
    public void pictureThatCannotBeCompressedClosesTheComposerWithAMessage() throws Exception {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picture file whose name has no extension, which the compression cannot name a copy for.
        File broken = new File(learning.getCacheDir(), "photojpg");
        Files.copy(libraryPicture(learning).toPath(), broken.toPath());
        shadowOf(learning).receiveResult(chooseMedia(learning, R.id.photoVideoLibraryMedia), Activity.RESULT_OK,
                new Intent().putExtra("gallery_data", broken.getPath()));
        int before = server.collection("learningPosts").size();
        actionBar(learning, R.id.saveCurr).performClick();
        // The wait needs both the composer finishing and a new post on the server, with the
        // Internal_Error toast shown along the way.
        assertTrue(StandIn.waitFor(() -> learning.isFinishing() && server.collection("learningPosts").size() > before));
        assertTrue(ShadowToast.showedToast(learning.getString(R.string.Internal_Error)));
    }

    @Test
    public void discardWhileThePictureUploadsPublishesNothing() throws Exception {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(learning).receiveResult(chooseMedia(learning, R.id.photoVideoLibraryMedia), Activity.RESULT_OK,
                new Intent().putExtra("gallery_data", libraryPicture(learning).getPath()));
        int before = server.collection("learningPosts").size();
        // The picture count tells when the upload has reached the server.
        int pictures = server.collection("pictures").size();
        actionBar(learning, R.id.saveCurr).performClick();
        // The picture is uploaded and packed, and the main thread, not idled, has yet to hear of it.
        for (int i = 0; i < 1500 && (server.collection("pictures").size() == pictures || shadowOf(getMainLooper()).isIdle()); i++)
            Thread.sleep(20);
        // Time for the upload threads to end their walk over the media list.
        Thread.sleep(200);
        // Back, and the discard dialog's Discard.
        learning.onBackPressed();
        // Calls the discard handler directly, as the discard dialog's button would.
        learning.onDiscardButtonClick();
        assertTrue(learning.isFinishing());
        // Fifty idle rounds let the queued upload result run; the discarded composer must not
        // publish the post.
        StandIn.waitFor(() -> false, 50);
        assertEquals(before, server.collection("learningPosts").size());
    }

    @Test
    public void searchByTitleTicksTheFoundObjective() {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        learning.findViewById(R.id.createActivities).performClick();
        learning.findViewById(R.id.search_curriculum).performClick();
        shadowOf(getMainLooper()).idle();
        View search = learning.getSupportFragmentManager().findFragmentById(R.id.learning_content).getView();
        RecyclerView results = search.findViewById(R.id.searchListResult);
        ((EditText) search.findViewById(R.id.searchCurrFragment)).setText("ca");
        assertEquals(0, results.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.searchCurrFragment)).setText("catch");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, results.getAdapter().getItemCount());

        // Choosing the result opens the level holding "Catches a ball" and ticks objective 11001,
        // which shows addCurr.
        results.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(row(learning, "Catches a ball") != null);
        assertTrue(learning.getUnfoldedList().stream().filter(c -> c.getId() == 11001).findFirst().get().isChecked());
        assertEquals(View.VISIBLE, actionBar(learning, R.id.addCurr).getVisibility());
    }

    @Test
    public void composerForSeveralChildrenLoadsCurriculums() {
        // Two children in one composer: their full names are joined with ", ".
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"), new DailyChildren(4, "Oliver Makinen", "Olli"));
        assertFalse(learning.isFinishing());
        assertEquals("Emma Virtanen, Oliver Makinen", ((TextView) learning.findViewById(R.id.name)).getText().toString());
        learning.findViewById(R.id.createActivities).performClick();
        assertEquals("Early Childhood Curriculum", learning.getCurriculums().getCurriculums().get(0).getTitle());
    }

    private static Intent chooseMedia(LearningActivity learning, int choice) {
        learning.findViewById(R.id.addPhoto).performClick();
        shadowOf(getMainLooper()).idle();
        ((DialogFragment) learning.getSupportFragmentManager().findFragmentByTag("media dialog")).getDialog().findViewById(choice).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(learning).getNextStartedActivityForResult().intent;
    }

    @Test
    public void mediaFromDeviceLibraryAndKindergartenAlbumAtMostTen() throws Exception {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent library = chooseMedia(learning, R.id.photoVideoLibraryMedia);
        assertEquals(AlbumsGalleryActivity.class.getName(), library.getComponent().getClassName());
        File photo = new File(learning.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Nine library paths joined by "|" in gallery_data, all naming the same file.
        shadowOf(learning).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("gallery_data", String.join("|", Collections.nCopies(9, photo.getPath()))));

        Intent album = chooseMedia(learning, R.id.albumMedia);
        assertEquals(PictureSelectionActivity.class.getName(), album.getComponent().getClassName());
        PictureGallery picture = new PictureGallery();
        picture.setFormat("JPEG");
        picture.setHash("seedhash");
        picture.setUrl(server.baseUrl() + "/files/photo");
        // One kindergarten album picture, passed back as a list in selectedpictureURL, brings the
        // media count to 9 + 1 = 10.
        shadowOf(learning).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedpictureURL", new ArrayList<>(Collections.singletonList(picture))));
        assertEquals(10, LearningFragment.getInstance().getMediaAdapter().getItemCount());

        // At ten items addPhoto refuses with the MaxCountMedia toast and does not open the media
        // dialog.
        learning.findViewById(R.id.addPhoto).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(learning.getString(R.string.MaxCountMedia), ShadowToast.getTextOfLatestToast());
        assertNull(learning.getSupportFragmentManager().findFragmentByTag("media dialog"));
    }

    @Test
    public void libraryVideosOverOneHundredMegabytesTogetherAreRefused() throws Exception {
        LearningActivity learning = open(new DailyChildren(1, "Emma Virtanen", "Emmi"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent library = chooseMedia(learning, R.id.photoVideoLibraryMedia);
        File video = new File(learning.getCacheDir(), "video.mp4");
        try (RandomAccessFile file = new RandomAccessFile(video, "rw")) {
            // setLength makes a 40 MB file without writing its bytes.
            file.setLength(40L * 1024 * 1024);
        }
        // The same 40 MB video three times: two make 80 MB, and the third would make 120 MB, over
        // the 100 MB limit, so two are kept and MaxSizeFile100 is shown.
        shadowOf(learning).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("gallery_data", String.join("|", Collections.nCopies(3, video.getPath()))));
        assertEquals(2, LearningFragment.getInstance().getMediaAdapter().getItemCount());
        assertEquals(learning.getString(R.string.MaxSizeFile100), ShadowToast.getTextOfLatestToast());
    }
}
