/*
 * Lets a teacher write a learning entry for the daily report, or edit a published one, from
 * curriculum objectives, a note and media, and then publishes it. Media come back through
 * onActivityResult from the camera, album or device gallery screens and are handed to
 * LearningFragment, while objective choices move between the curriculum tree, unsavedPosts and the
 * saved posts through the add, back and discard handlers. On save, postUploading fills the
 * PostUploading body, then merges four RxJava streams: one uploads gallery videos, two upload
 * gallery and camera pictures, and one maps album pictures. The observer gathers their results
 * into attachmentDaily and picturesDaily. Only when every stream completes does PostPublishAsync
 * attach those results and send the post; with no media it is sent at once. With a POST_ID extra,
 * GetPostAsync fills the screen from the stored post, and the later save replaces that post
 * through PutLearningPost.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.iceteck.silicompressorr.SiliCompressor;
import com.lanravio.common.network.dailypost.PostPackPictures;
import com.lanravio.common.network.dailypost.PostPostings;
import com.lanravio.common.network.fileupload.PostPendingFiles;
import com.lanravio.common.network.fileupload.PutFile;
import com.lanravio.common.network.journalposts.GetPost;
import com.lanravio.common.network.journalposts.PutLearningPost;
import com.lanravio.common.pojo.LearningMediaItem;
import com.lanravio.common.pojo.curriculum.Curriculum;
import com.lanravio.common.pojo.curriculum.DailyChildren;
import com.lanravio.common.pojo.curriculum.DailyTeacher;
import com.lanravio.common.pojo.curriculum.Grade;
import com.lanravio.common.pojo.curriculum.PictureGallery;
import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.pojo.curriculum.net.curiculum.AttachmentDaily;
import com.lanravio.common.pojo.curriculum.net.curiculum.DailyChild;
import com.lanravio.common.pojo.curriculum.net.curiculum.LearningPost;
import com.lanravio.common.pojo.curriculum.net.curiculum.Objective;
import com.lanravio.common.pojo.curriculum.net.curiculum.PicturesDaily;
import com.lanravio.common.pojo.curriculum.net.curiculum.PostUploading;
import com.lanravio.common.pojo.curriculum.net.curiculum.RequestDailyPicture;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningsDailyPost;
import com.lanravio.common.pojo.curriculum.net.dailypost.ObjectivesLearning;
import com.lanravio.common.ui.album.PictureSelectionActivity;
import com.lanravio.common.ui.customgallery.AlbumsGalleryActivity;
import com.lanravio.common.utils.FileUtils;
import com.lanravio.common.utils.PictureUtils;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.ui.MainActivity;
import com.lanravio.teacherapp.ui.dailyreport.learning.base.BaseLearningActivity;
import com.lanravio.teacherapp.ui.dailyreport.learning.dialog.DiscardDialog;
import com.lanravio.teacherapp.ui.dailyreport.learning.dialog.click.OnChooseMediaDialogListener;
import com.lanravio.teacherapp.ui.dailyreport.learning.dialog.click.OnDiscardButtonClick;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.edit.LearningFragmentEdit;
import com.lanravio.teacherapp.ui.dailyreport.learning.search.SearchFragment;
import com.lanravio.teacherapp.ui.dailyreport.learning.tasks.DownloadCurriculumsAsync;
import com.lanravio.teacherapp.ui.newpicture.NewPictureActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class LearningActivity extends BaseLearningActivity implements OnChooseMediaDialogListener, OnDiscardButtonClick {
    /**
     * Size limit for videos in bytes: 18_00_00_00 is 18,000,000. Larger videos from camera, movie
     * or video folders are compressed in compressVideo.
     */
    public static final double MB18 = 18_00_00_00;
    /**
     * 1,500,000, passed to SiliCompressor's compressVideo as the bitrate when a large video is
     * shrunk.
     */
    public static final int MB1_5 = 15_00_000;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult reacts only to
     * this code.
     */
    public static final int PERMISSIONS_REQUEST_READ_STORAGE = 1;
    /**
     * Task started by loadCurriculums; setCurriculums blocks on its result.
     */
    private DownloadCurriculumsAsync downloadCurriculums;
    private LearningFragment learningFragment;
    private DiscardDialog discardDialog;
    public PostUploading postUploading;
    /**
     * Media type tags set in onActivityResult; each upload stream filters on them to choose how an
     * item is sent.
     */
    public static final String CAMERA_TYPE = "camera";
    public static final String TMP_FILE = "tmpFile";
    public static final String ALBUM_TYPE = "album";
    public static final String GALLERY_TYPE = "gallery";
    public static final String DISCARD_DIALOG = "discard dialog";
    /**
     * Id of a published learning post to edit; without it a new post is written.
     */
    public static final String POST_ID = "postId";
    /**
     * The stored post being edited, set by GetPostAsync. While it is non-null, saving updates its
     * notes and learnings, and PostPublishAsync replaces the post instead of creating one.
     */
    private com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost editedPost;
    /**
     * Says which discard the dialog confirms: true drops the whole entry and leaves, false drops
     * only the curriculum choices not yet added. It is set in onBackButtonPressed and read in
     * onDiscardButtonClick.
     */
    private boolean exit;
    private List<PictureGallery> selectedPicturesFromAlbum;
    /**
     * Upload results gathered by the observer and added to postUploading in PostPublishAsync; only
     * onError clears them.
     */
    private final List<AttachmentDaily> attachmentDaily = new ArrayList<>();
    private final List<PicturesDaily> picturesDaily = new ArrayList<>();
    /**
     * Scratch list for a single onActivityResult call, cleared at the start of every result.
     */
    private final List<LearningMediaItem> mediaList = new ArrayList<>();
    /**
     * Holds the upload subscriptions, so discarding the entry can stop them and a finished publish
     * can release them.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Receives the merged upload streams on the main thread, so the result lists are only touched
     * there.
     */
    private final Observer observer = new Observer() {

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            Log.d(LearningActivity.class.getName(), "onSubscribe");
            // Registered here so that dispose in onDiscardButtonClick reaches uploads still
            // running.
            disposable.add(d);
        }

        @Override
        public void onNext(@NonNull Object o) {
            // Video uploads emit AttachmentDaily and the picture streams emit PicturesDaily;
            // anything else is ignored.
            if (o instanceof AttachmentDaily) {
                attachmentDaily.add((AttachmentDaily) o);
            } else if (o instanceof PicturesDaily) {
                picturesDaily.add((PicturesDaily) o);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            // On error nothing is published: onComplete, and with it PostPublishAsync, never runs.
            // The draft is shown again with a message, and saving starts the uploads anew.
            Log.e(LearningActivity.class.getName(), e.toString());
            // Partial results are dropped, so a retried save does not carry pictures from the
            // failed attempt.
            attachmentDaily.clear();
            picturesDaily.clear();
            progress.setVisibility(View.GONE);
            activityLayout.setVisibility(View.VISIBLE);
            saveButtonClickable(true);
            showToast(R.string.Internal_Error);
        }

        @Override
        public void onComplete() {
            Log.d(LearningActivity.class.getName(), "onComplete");
            // Runs once every merged stream has completed, so all results are in the lists before
            // publishing starts.
            new PostPublishAsync(isForEducator()).execute();
        }
    };
    /**
     * Children tagged on uploaded pictures. setChildrensId rebuilds it before the uploads start,
     * and the picture streams read the field as each request is built.
     */
    private List<DailyChild> dailyChildren = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("myTag", "LearningActivity - onCreate");
        super.onCreate(savedInstanceState);

        // Started before GetPostAsync, which blocks on this download's result in setCurriculums.
        loadCurriculums();
        saveButtonClickable(true);
        pathView.setVisibility(View.GONE);
        activityLayout.setVisibility(View.VISIBLE);
        learningFragment = LearningFragment.getInstance();
        discardDialog = new DiscardDialog();
        selectedPicturesFromAlbum = new ArrayList<>();

        // Data that will be uploaded to backend
        postUploading = new PostUploading();

        selectedPicturesFromAlbum = new ArrayList<>();

        // Start async task to load teachers.
        new TeacherBusiness.LoadTeachersTask().execute();
        // Edit mode: the stored post is fetched and fills the screen when it arrives.
        if (getIntent().hasExtra(POST_ID)) {
            new GetPostAsync().execute();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d("myTag", "LearningActivity - onResume");
        // The search field stays hidden on the learning screen; the search opens only through
        // beforeTextChanged or onSearchViewClicked.
        getSearchField().setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Log.d("myTag", "LearningActivity - onActivityResult");

        // Cleared for every result, cancelled ones included, so each batch handed to the fragment
        // holds only the new media.
        mediaList.clear();

        // Request codes: 0 is the camera screen, 1 the device gallery and 2 the picture album, as
        // started by onCameraClick, startLibraryActivity and onAlbumClick.
        if (resultCode == RESULT_OK) {

            // Camera
            if (requestCode == 0) {

                List<File> cameraFiles = (List<File>) intent.getSerializableExtra("camera_files");
                // Captions are read by the same index as the files, so both lists must have the
                // same length.
                List<String> captionCameraFiles = (List<String>) intent.getSerializableExtra("camera_caption");

                for (int counter = 0; counter < cameraFiles.size(); counter++) {

                    LearningMediaItem mediaItem = new LearningMediaItem(CAMERA_TYPE, "jpeg", cameraFiles.get(counter));
                    mediaItem.setCaption(captionCameraFiles.get(counter));

                    mediaList.add(mediaItem);
                }

                learningFragment.addMedia(mediaList);


                // TMP image from album.
            } else if (requestCode == 2) {
                selectedPicturesFromAlbum.clear();
                // Album pictures are already on the server and are kept by URL and hash, so no
                // file is uploaded for them later.
                selectedPicturesFromAlbum.addAll((List<PictureGallery>) intent.getSerializableExtra("selectedpictureURL"));

                for (int counter = 0; counter < selectedPicturesFromAlbum.size(); counter++) {
                    LearningMediaItem mediaItem = new LearningMediaItem(ALBUM_TYPE, selectedPicturesFromAlbum.get(counter).getFormat(), selectedPicturesFromAlbum.get(counter).getUrl(), selectedPicturesFromAlbum.get(counter).getHash());
                    mediaList.add(mediaItem);
                }

                learningFragment.addMedia(mediaList);

                // TMP image from gallery.
            } else if (requestCode == 1) {

                // Paths arrive as one string joined by '|'; empty pieces, such as one after a
                // trailing separator, are skipped.
                String gallery_data = intent.getStringExtra("gallery_data");
                String[] selectedMediaPaths = gallery_data.split("\\|");
                for (String selectedMediaPath : selectedMediaPaths) {
                    if (!selectedMediaPath.isEmpty()) {
                        LearningMediaItem mediaItem;
                        // Example: "a.MP4|b.jpg|c.png|" gives an mp4 item, a jpeg item for b.jpg
                        // as it is, a new jpeg made from c.png, and nothing for the empty tail.
                        // Only the mp4 test ignores case.
                        if (selectedMediaPath.toLowerCase().contains("mp4")) {
                            mediaItem = new LearningMediaItem(GALLERY_TYPE, "mp4", new File(selectedMediaPath));
                        } else if (selectedMediaPath.contains("jpeg") || selectedMediaPath.contains("jpg")) {
                            mediaItem = new LearningMediaItem(GALLERY_TYPE, "jpeg", new File(selectedMediaPath));
                        } else {
                            // Other images are re-encoded as JPEG in the cache, because gallery
                            // pictures are later sent with the JPEG format.
                            File newImg = createJpeg(selectedMediaPath);
                            mediaItem = new LearningMediaItem(GALLERY_TYPE, "jpeg", newImg);
                        }
                        mediaList.add(mediaItem);
                    }
                }
                learningFragment.addMedia(mediaList);
            }
        }
    }


    /**
     * Decodes an image file and writes it as a JPEG at quality 40 to a new cache file named with
     * the current time in milliseconds. If reading or writing fails, the returned File names a
     * path that may hold nothing or only part of the data.
     */
    private File createJpeg(String inputFile) {
        File file = new File(inputFile);

        // generate file name
        String fileName = getCacheDir().getPath() + "/tmp_file" + System.currentTimeMillis() + ".jpeg";
        File result = new File(fileName);

        try {
            // Convert it to a new jpeg file.
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int compression = 40;
            bitmap.compress(Bitmap.CompressFormat.JPEG, compression, bos);
            byte[] bitmapData = bos.toByteArray();

            FileOutputStream out = new FileOutputStream(result);

            out.write(bitmapData);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public void onAlbumClick() {
        Intent albumIntent;
        if (isForEducator()) {
            // The picker receives the number of media already attached. For an educator entry it
            // also receives the current teacher's id; otherwise it receives -1.
            albumIntent = PictureSelectionActivity.getInstanceForTeacher(this, new ArrayList<>(), learningFragment.getMediaAdapter().getItemCount(), TeacherBusiness.getInstance().getCurrentTeacher().getId());
        } else {
            albumIntent = PictureSelectionActivity.getInstance(this, new ArrayList<>(), learningFragment.getMediaAdapter().getItemCount(), -1L);
        }
        startActivityForResult(albumIntent, 2);
    }


    @Override
    public void photoVideoLibraryClick() {
        // Without read permission the system prompt is shown, and the library opens from
        // onRequestPermissionsResult once permission is granted.
        if (isPermissionGrunted()) {
            startLibraryActivity();
        } else {
            askForPermission();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_STORAGE) {
            // A denied or cancelled prompt leaves the screen as it is.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startLibraryActivity();
            }
        }
    }


    private void startLibraryActivity() {
        // Passes the current media count and request code 1, which the gallery branch of
        // onActivityResult handles.
        startActivityForResult(AlbumsGalleryActivity.getInstance(this, learningFragment.getMediaAdapter().getItemCount()), 1);
    }


    @Override
    public void onCameraClick() {
        Intent cameraIntent = new Intent(this, NewPictureActivity.class);
        cameraIntent.putExtra("DailyLearning", true);
        // Child tagging is turned off for an educator entry, because pictures there are tagged
        // with no children.
        cameraIntent.putExtra("KEY_DISABLE_CHILD_TAGGING", isForEducator());
        startActivityForResult(cameraIntent, 0);
    }


    @Override
    public void onButtonSaveClick() {
        // Saves only when there is at least one objective post, one media item or some note text;
        // otherwise the tap does nothing.
        if (!learningFragment.getPosts().isEmpty() || learningFragment.getMediaAdapter().getItemCount() != 0 || !learningFragment.getNotesText().equals("")) {
            // A second tap while the post uploads would publish it twice.
            saveButtonClickable(false);
            postUploading();
        }
    }

    /**
     * Fills the upload body and starts the uploads. setChildrensId must run first, because the
     * picture streams read dailyChildren while they build requests. The progress view replaces the
     * form until the publish finishes or an upload fails.
     */
    private void postUploading() {
        setChildrensId();
        postUploading.setText(learningFragment.getNotesText());
        setDate();
        setSelectedEntries();
        // In edit mode the stored post is updated in place with the current notes and objectives,
        // in the shape that PutLearningPost sends.
        if (editedPost != null) {
            editedPost.setNotes(learningFragment.getNotesText());
            editedPost.setLearnings(learnings());
        }

        progress.setVisibility(View.VISIBLE);
        activityLayout.setVisibility(View.GONE);
        List<LearningMediaItem> media = learningFragment.getMediaAdapter().getItems();

        // Each stream takes only its own media type, so together they cover every item once.
        if (media.size() > 0) {
            // The inner subscribeOn calls decide where each stream's work runs, so the four
            // streams run at the same time; the outer call does not override them.
            Observable.merge(
                    attachments(media).subscribeOn(Schedulers.computation()),
                    picturesGallery(media).subscribeOn(Schedulers.io()),
                    picturesCamera(media).subscribeOn(Schedulers.io()),
                    picturesAlbum(media).subscribeOn(Schedulers.io())
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }else {
            new PostPublishAsync(isForEducator()).execute();
        }
    }

    private boolean isForEducator() {
        // Exactly one selected entry that is a DailyTeacher marks a post about the educator rather
        // than about children.
        return children.size() == 1 && children.get(0) instanceof DailyTeacher;
    }


    /**
     * Starts the curriculum download. With one selected entry it passes that entry's id and
     * whether it is a teacher; otherwise it passes an empty id and false. The progress view and
     * layout are handed to the task.
     */
    protected void loadCurriculums() {
        String child_id = "";
        boolean isForEducator = false;
        progress.setVisibility(View.VISIBLE);
        activityLayout.setVisibility(View.GONE);

        if (children.size() == 1) {
            DailyChildren dailyChild = children.get(0);
            isForEducator = dailyChild instanceof DailyTeacher;
            child_id = String.valueOf(dailyChild.getId());
        }

        downloadCurriculums = new DownloadCurriculumsAsync(child_id, isForEducator, activityLayout, progress);
        downloadCurriculums.execute();
    }

    /**
     * Waits for the download through get(), so on the main thread it blocks until the task is
     * done. It then gives each top-level curriculum the same color. If the wait fails, curriculums
     * keeps its previous value.
     */
    public void setCurriculums() {
        try {
            curriculums = downloadCurriculums.get();
            for (Curriculum curriculum : curriculums.getCurriculums()) {
                curriculum.setColor("#51c0e1");
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }


    private void setDate() {
        // Produces a local time with a numeric offset, for example 2024-05-01T09:30:00.000+0300.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        postUploading.setCreated(dateFormat.format(new Date()));
    }


    /**
     * Turns each saved post into an upload LearningPost: a header of ids, plus one Objective per
     * chosen curriculum that carries its grade id as text when graded.
     */
    private void setSelectedEntries() {
        List<LearningPost> learningPosts = new ArrayList<>();
        for (Post savedPost : getPosts()) {

            StringBuilder strHeader = new StringBuilder();
            LearningPost postForUploading = new LearningPost();
            List<Objective> objectives = new ArrayList<>();

            if (savedPost.getIdList().isEmpty()) {
                // A post without ids gets the first top-level curriculum's id and keeps the
                // separator, for example 3>.
                strHeader.append(curriculums.getCurriculums().get(0).getId()).append(">");
            } else {
                // The header is the post's ids joined by ">", in reverse, for example 3>12>40. The
                // list is reversed as a copy, so that saving again gives the same header.
                List<Integer> ids = new ArrayList<>(savedPost.getIdList());
                Collections.reverse(ids);
                for (int id : ids) {
                    strHeader.append(id).append(">");
                }
                // Removes the last separator, so 3>12>40> becomes 3>12>40.
                strHeader.deleteCharAt(strHeader.lastIndexOf(">"));
            }

            for (Curriculum curriculum1 : savedPost.getCurriculums()) {
                Objective objective = new Objective();

                objective.setId(curriculum1.getId());

                if (curriculum1.getGrade() != null) {
                    objective.setGradeId(String.valueOf(curriculum1.getGrade().getId()));
                }

                objectives.add(objective);
            }

            postForUploading.setHeader(strHeader.toString());
            postForUploading.setObjectives(objectives);
            learningPosts.add(postForUploading);
        }
        postUploading.setLearningPosts(learningPosts);
    }


    /**
     * Sets the ids of all selected entries on the body and rebuilds dailyChildren with one
     * DailyChild per id. For an educator entry both are emptied: the body's children become null
     * and pictures are tagged with no one.
     */
    private void setChildrensId() {
        List<Long> children_ids = new ArrayList<>();

        for (DailyChildren children : children) {
            children_ids.add(children.getId());
        }

        // Cleared first, so that saving again after a failed upload tags each child once.
        dailyChildren.clear();
        for (Long child_id : children_ids) {
            dailyChildren.add(new DailyChild(child_id));
        }

        postUploading.setChildren(children_ids);
        if (children.size() == 1 && children.get(0) instanceof DailyTeacher) {
            dailyChildren = new ArrayList<>();
            postUploading.setChildren(null);
        }
    }


    @Override
    public void onButtonAddClick() {
        showToast(R.string.added);
        learningFragment.addPosts(unsavedPosts);
        addButtonGone();
        setCheckedSave();
    }


    @Override
    public void onBackPressed() {
        Log.d("myTag", "LearningActivity onBackPressed");
        onBackButtonPressed();
    }


    @Override
    public void onBackButtonClick() {
        onBackButtonPressed();
    }


    /**
     * Handles three cases. On the learning screen, an empty entry closes at once and any other
     * entry asks to discard the whole entry. On a curriculum screen with changes, it asks to
     * discard just those changes. Otherwise it returns to the learning screen.
     */
    private void onBackButtonPressed() {
        if (learningFragment.isVisible()) {
            if (learningFragment.getPosts().isEmpty() && learningFragment.getMediaAdapter().getItemCount() == 0 && learningFragment.getNotesText().equals("")) {
                finish();
                learningFragment.clearData();
            } else {
                exit = true;
                discardDialog.show(getSupportFragmentManager(), DISCARD_DIALOG);
                saveButtonVisible();
            }
        } else if (isChanged()) {
            exit = false;
            discardDialog.show(getSupportFragmentManager(), DISCARD_DIALOG);
        } else {
            onBackPressedSettings();
            showFragment(learningFragment);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Typing in the search field switches to the full-screen search after hiding the path and
        // the action bar; getSupportActionBar must not return null here.
        pathView.setVisibility(View.GONE);
        clearPath();
        getSearchField().setVisibility(View.GONE);
        Objects.requireNonNull(getSupportActionBar()).hide();
        showFragment(SearchFragment.getInstance());
    }

    @Override
    public void onSearchViewClicked() {
        pathView.setVisibility(View.GONE);
        clearPath();
        getSearchField().setVisibility(View.GONE);
        Objects.requireNonNull(getSupportActionBar()).hide();

        showFragment(SearchFragment.getInstance());
    }


    @Override
    public void onDiscardButtonClick() {
        if (exit) {
            // Uploads still running for a discarded post publish nothing.
            disposable.dispose();
            finish();
            learningFragment.clearData();
        } else {
            // Grades set in the tree since the last add are dropped, and ticks are rebuilt from
            // the saved posts.
            curriculums.clearGrades();
            setCheckedDiscard();
            unsavedPosts.clear();
            showFragment(learningFragment);
            onBackPressedSettings();
        }
    }


    /**
     * Each item in the unfolded tree ends up ticked only if a saved post holds a curriculum with
     * the same id, which undoes choices that were never added.
     */
    private void setCheckedDiscard() {
        for (Curriculum curriculum1 : getUnfoldedList()) {
            curriculum1.setChecked(false);
            for (Post post : getPosts()) {
                for (Curriculum curriculum2 : post.getCurriculums()) {
                    if (curriculum1.getId() == curriculum2.getId()) {
                        curriculum1.setChecked(true);
                    }
                }
            }
        }
        setChangesValueFalse();
    }


    /**
     * Copies the tick state of each curriculum in unsavedPosts onto the tree item with the same
     * id, and items in no unsaved post keep their state. If an id appears more than once, the last
     * one read wins.
     */
    public void setCheckedSave() {
        for (Curriculum curriculum1 : getUnfoldedList()) {
            for (Post post : unsavedPosts) {
                for (Curriculum curriculum2 : post.getCurriculums()) {
                    if (curriculum1.getId() == curriculum2.getId()) {
                        curriculum1.setChecked(curriculum2.isChecked());
                    }
                }
            }
        }
        setChangesValueFalse();
    }


    /**
     * Resets the curriculum drill-down: it clears the path, drops unsaved choices, sets the id
     * list back to 0, hides the add button and shows the save button.
     */
    private void onBackPressedSettings() {
        hidePath();
        clearPath();
        unsavedPosts.clear();
        setIdList(0);
        addButtonGone();
        saveButtonVisible();
        getSearchField().setVisibility(View.GONE);
    }


    /**
     * Read-storage permission check, used before opening the device gallery.
     */
    public boolean isPermissionGrunted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public void askForPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
    }

    /**
     * Uploads each gallery video. Observable.just takes a value, so PostPendingFiles.post() runs
     * when flatMap calls the lambda, on the thread the stream was subscribed on. The video,
     * compressed when large, is then sent to the returned URL and reported as an MP4 attachment
     * with the file name and the slot's id. Any exception here, such as a failed compression, ends
     * the merged stream through onError.
     */
    private Observable<AttachmentDaily> attachments(List<LearningMediaItem> mediaList) {
        return Observable.fromIterable(mediaList)
                .filter(mediaItem -> mediaItem.getType().equals(GALLERY_TYPE) && mediaItem.getFormat().equals("mp4"))
                .flatMap(mediaItem -> Observable.just(PostPendingFiles.post())
                        .map(response -> {
                            PutFile.uploadFile(compressVideo(mediaItem.getFile().getPath()), response.getUploadUrl());
                            return new AttachmentDaily(mediaItem.getFile().getName(), response.getId(), "MP4");
                        }));
    }

    /**
     * Handles gallery pictures. Each one gets an upload slot, is compressed and uploaded, and
     * becomes a RequestDailyPicture with its caption (or an empty one) and the children from
     * dailyChildren.
     */
    private Observable<PicturesDaily> picturesGallery(List<LearningMediaItem> mediaList) {
        return Observable.fromIterable(mediaList)
                .filter(mediaItem -> mediaItem.getType().equals(GALLERY_TYPE) && !mediaItem.getFormat().equals("mp4"))
                .flatMap(mediaItem -> Observable.just(PostPendingFiles.post())
                        .map(response -> {
                                    String caption = mediaItem.getCaption() == null ? "" : mediaItem.getCaption();
                                    PutFile.uploadFile(compressPictures(mediaItem.getFile().getPath()), response.getUploadUrl());
                                    return new RequestDailyPicture("JPEG", response.getId(), caption, dailyChildren);
                                }
                        ))
                .buffer(mediaList.size()).flatMap((Function<List<RequestDailyPicture>, ObservableSource<PicturesDaily>>) requestDailyPictures ->
                        Observable.fromIterable(PostPackPictures.post(requestDailyPictures))
                                .map(picturesDaily -> new PicturesDaily(picturesDaily.getFormat(), picturesDaily.getHash()))
                );
    }

    /**
     * Works like picturesGallery, but for camera pictures, which carry the captions typed in the
     * camera screen.
     */
    private Observable<PicturesDaily> picturesCamera(List<LearningMediaItem> mediaList) {
        return Observable.fromIterable(mediaList)
                .filter(mediaItem -> mediaItem.getType().equals(CAMERA_TYPE))
                .flatMap(mediaItem -> Observable.just(PostPendingFiles.post())
                        .map(response -> {
                                    String caption = mediaItem.getCaption() == null ? "" : mediaItem.getCaption();
                                    PutFile.uploadFile(compressPictures(mediaItem.getFile().getPath()), response.getUploadUrl());
                                    return new RequestDailyPicture("JPEG", response.getId(), caption, dailyChildren);
                                }
                        ))
                .buffer(mediaList.size()).flatMap((Function<List<RequestDailyPicture>, ObservableSource<PicturesDaily>>) requestDailyPictures ->
                        Observable.fromIterable(PostPackPictures.post(requestDailyPictures))
                                .map(picturesDaily -> new PicturesDaily(picturesDaily.getFormat(), picturesDaily.getHash()))
                );
    }

    /**
     * Album pictures are already stored on the server, so they go straight into the body by format
     * and hash with no upload.
     */
    private Observable<PicturesDaily> picturesAlbum(List<LearningMediaItem> mediaList) {
        return Observable.fromIterable(mediaList)
                .filter(mediaItem -> mediaItem.getType().equals(ALBUM_TYPE))
                .map(mediaItem -> new PicturesDaily(mediaItem.getFormat(), mediaItem.getHash()));
    }

    /**
     * Compresses a picture into a new cache temp file that keeps the source's extension, for
     * example ".jpeg" from "/dcim/img.jpeg". A path with no dot makes substring throw, and that
     * exception lands in the catch.
     */
    private File compressPictures(String filePath) {
        File file = null;
        try {
            String extension = filePath.substring(filePath.lastIndexOf('.'));
            File compressedImageFile = File.createTempFile("tmp", extension, getApplicationContext().getCacheDir());
            String compressedFilePath = compressedImageFile.getAbsolutePath();
            PictureUtils.compressImage(filePath, compressedFilePath);
            file = new File(compressedFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on an upload thread, so the screen is told and finished on the main
            // thread. The original uncompressed file is still returned and uploaded.
            runOnUiThread(() -> {
                Toast.makeText(this, getString(R.string.Internal_Error), Toast.LENGTH_SHORT).show();
                finish();
                learningFragment.clearData();
            });
        }
        if (file == null) {
            file = new File(filePath);
        }
        return file;
    }

    /**
     * Returns the file to upload for a video. Before Android 10 the path is resolved through
     * FileUtils from a file Uri; a null result makes requireNonNull throw, which fails the upload
     * stream.
     */
    private File compressVideo(String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(filePath);
        } else {
            file = new File(Objects.requireNonNull(FileUtils.getFilePath(this, uri)));
        }
        // Only videos over 18,000,000 bytes whose path contains Camera, Movies or Videos, matched
        // case as written, are compressed. Example: a 25,000,000-byte file under DCIM/Camera is
        // shrunk into the cache, while the same file under Download is uploaded as it is.
        if (file.length() > MB18 && (filePath.contains("Camera") || filePath.contains("Movies") || filePath.contains("Videos"))) {
            String path = null;
            try {
                path = SiliCompressor.with(this).compressVideo(filePath, this.getCacheDir().getPath(), 0, 0, MB1_5);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // If SiliCompressor threw URISyntaxException, path is still null and requireNonNull
            // throws, ending the uploads through onError.
            file = new File(Objects.requireNonNull(path));
        }
        return file;
    }

    /**
     * The composer's posts as the learnings of a read post, the shape that PutLearningPost sends.
     */
    private List<LearningsDailyPost> learnings() {
        List<LearningsDailyPost> learnings = new ArrayList<>();
        for (Post post : getPosts()) {
            List<ObjectivesLearning> objectives = new ArrayList<>();
            for (Curriculum curriculum : post.getCurriculums()) {
                Grade grade = curriculum.getGrade();
                // Ungraded objectives carry a null grade title and color.
                objectives.add(new ObjectivesLearning(curriculum.getId(), curriculum.getTitle(),
                        grade == null ? null : grade.getTitle(), grade == null ? null : grade.getColor()));
            }
            // The learning's color comes from the post's curriculum, not from its objectives.
            learnings.add(new LearningsDailyPost(post.getPath(), post.getCurriculum().getColor(), objectives));
        }
        return learnings;
    }

    /**
     * Ticks the edited post's objectives, with their grades, in the curriculum tree, and makes a
     * post for each with the path and ids that the drill-down gives, so that adding items at the
     * same level replaces it.
     */
    private List<Post> postsOf(com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost post) {
        List<Post> posts = new ArrayList<>();
        long time = System.currentTimeMillis();
        for (LearningsDailyPost learning : post.getLearnings()) {
            for (ObjectivesLearning objective : learning.getObjectives()) {
                List<Curriculum> path = new ArrayList<>();
                // Objectives not found in the loaded tree are skipped and do not appear in the
                // edited entry.
                if (!findPath(curriculums.getCurriculums(), objective.getId(), path)) {
                    continue;
                }
                // The last element is the objective itself. What remains are its ancestors, top
                // down, which give the post's path text and ids.
                Curriculum item = path.remove(path.size() - 1);
                item.setChecked(true);
                // time goes up by one for each stamp, so every tick and post gets a distinct,
                // increasing time. For example, starting at 1000 the first item gets 1000, its
                // post 1001 and the next item 1002.
                item.setTimeChecked(time++);
                if (item.getAssessment() != null) {
                    for (Grade grade : item.getAssessment().getGrades()) {
                        // Grades are matched by title, and if several share a title the last one
                        // wins. Without a match the item keeps its current grade.
                        if (grade.getTitle().equals(objective.getGradeName())) {
                            item.setGrade(grade);
                        }
                    }
                }
                // Example: ancestors A and B give the start text followed by " > A > B", with each
                // title passed through newTitlePath.
                StringBuilder pathText = new StringBuilder(getString(START_PATH_VALUE));
                List<Integer> ids = new ArrayList<>();
                for (Curriculum curriculum : path) {
                    pathText.append(" > ").append(newTitlePath(curriculum.getTitle()));
                    ids.add(curriculum.getId());
                }
                Post itemPost = new Post(pathText.toString(), ids);
                itemPost.setTime(time++);
                posts.add(itemPost);
            }
        }
        return posts;
    }

    /**
     * Fills path with the curriculums from the top down to the one with the id; false if there is
     * none.
     */
    private static boolean findPath(List<Curriculum> curriculums, int id, List<Curriculum> path) {
        // Depth-first search with backtracking: each curriculum is pushed onto path and popped
        // again if neither it nor anything below it has the id. Example: in A(1) > B(2) > C(3),
        // looking for 3 leaves [A, B, C] and returns true, while looking for 9 leaves path empty
        // and returns false.
        for (Curriculum curriculum : curriculums) {
            path.add(curriculum);
            if (curriculum.getId() == id || findPath(curriculum.getNextList(), id, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    /**
     * Loads the post to edit: its objectives and grades into the learning screen, its notes, and
     * its media into LearningFragmentEdit. The curriculums were loaded before, as the tasks run
     * one after another.
     */
    private class GetPostAsync extends NetworkAsyncTaskTeacher<com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost> {

        @Override
        protected com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost doNetworkTask() throws Exception {
            // A missing extra would fall back to 0, but onCreate starts this task only when
            // POST_ID is present.
            return GetPost.getPost(getIntent().getLongExtra(POST_ID, 0));
        }

        @Override
        protected void onPostExecute(com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost post) {
            super.onPostExecute(post);
            // If the fetch failed or the screen is already closing, nothing is filled in and the
            // screen closes.
            if (exception != null || isFinishing()) {
                finish();
                return;
            }
            editedPost = post;
            // The learning screen's view is made first, whatever came first in the queue.
            getSupportFragmentManager().executePendingTransactions();
            // Blocks until the curriculum download is done, then unfolds the tree so that postsOf
            // can tick items in it.
            setCurriculums();
            unfolded(curriculums.getCurriculums());
            learningFragment.addPosts(postsOf(post));
            ((EditText) findViewById(R.id.notes)).setText(post.getNotes());
            // The edit fragment holds the post whose media are shown, and PostPublishAsync later
            // sends that same fragment's post.
            LearningFragmentEdit.getInstance().setPost(post);
            showFragment(LearningFragmentEdit.getInstance(), R.id.mediaEdit);
        }
    }

    /**
     * Sends the post, either after the uploads or at once when there are no media, and then closes
     * the screen.
     */
    private class PostPublishAsync extends NetworkAsyncTaskTeacher<Boolean> {

        /**
         * Captured when the task is made; decides which endpoint receives a new post.
         */
        boolean forEducator;

        public PostPublishAsync(boolean forEducator) {
            this.forEducator = forEducator;
        }

        @Override
        protected Boolean doNetworkTask() throws Exception {
            // Results gathered from the upload streams are appended to the body here, after
            // onComplete has started this task.
            postUploading.getPictures().addAll(picturesDaily);
            postUploading.getAttachments().addAll(attachmentDaily);
            // There are three targets. An edited post replaces the stored one through
            // PutLearningPost using the edit fragment's post. An educator post goes to
            // postEducator. Any other post is sent together with whether the current teacher is an
            // assistant.
            if (editedPost != null) {
                PutLearningPost.putPost(LearningFragmentEdit.getInstance().getPost());
            } else if (forEducator) {
                PostPostings.postEducator(postUploading);
            }else {
                final boolean isAssistant = TeacherBusiness.getInstance().getCurrentTeacher().isAssistant();
                PostPostings.post(postUploading, isAssistant);
            }
            // Reached only if the request returned without throwing, so after a failed send the
            // screen stays open for onPostExecute.
            finish();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // On failure the form is restored, the main screen is opened and the fragment's
            // instance is reset.
            if (exception != null) {
                learningFragment.clearData();
                getProgress().setVisibility(View.GONE);
                getActivityLayout().setVisibility(View.VISIBLE);
                saveButtonClickable(true);
                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(intent);
                learningFragment.setInstance(null);
            } else {
                // An assistant's post about children is reported as waiting for a manager's
                // approval; every other post is reported as saved.
                if(TeacherBusiness.getInstance().getCurrentTeacher().isAssistant() && !isForEducator()){
                    showToast(R.string.sent_for_manager_approval);
                } else{
                    showToast(getResources().getString(R.string.saved));
                }
                learningFragment.clearData();
            }
            // Drops the finished upload subscriptions; unlike dispose, clear leaves the composite
            // able to take new ones.
            disposable.clear();
        }
    }
}
