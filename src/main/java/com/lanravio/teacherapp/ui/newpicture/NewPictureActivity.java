/*
 * Loads one picture, either the camera thumbnail or a picked image, into a new JPEG in the cache
 * directory and previews it. On send it either hands the picture back to the caller or uploads it.
 * Intent extras read in onCreate decide whether the children list is loaded and whether send
 * returns a result or starts UploadPictureTask. The latest loaded file is kept in pictureFile and
 * replaced by each successful load. The upload takes three requests in order: reserve a pending
 * file, put the bytes, then create the picture with its caption and child tags.
 */
package com.lanravio.teacherapp.ui.newpicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanravio.common.network.fileupload.PostPendingFiles;
import com.lanravio.common.network.fileupload.PutFile;
import com.lanravio.common.network.pictures.PostPicture;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.ChildTag;
import com.lanravio.common.pojo.GalleryPicture;
import com.lanravio.common.pojo.Teacher;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.business.ChildBusiness;
import com.lanravio.teacherapp.business.TeacherBusiness;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;
import com.lanravio.teacherapp.ui.base.LanraVioActivityTeacher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes a picture (camera or device gallery) with a caption. From the drawer it uploads the
 * picture to the album, tagged with the children ticked in the list. In DailyLearning mode it
 * uploads nothing and returns the file and caption to the learning post ("camera_files",
 * "camera_caption").
 */
public class NewPictureActivity extends LanraVioActivityTeacher {

    /**
     * Intent extra; when true, send returns the file instead of uploading it.
     */
    public static final String DAILY_LEARNING = "DailyLearning";
    /**
     * Intent extra; when true the children list is hidden, so uploads carry no tags.
     */
    public static final String KEY_DISABLE_CHILD_TAGGING = "KEY_DISABLE_CHILD_TAGGING";
    /**
     * Request codes that tell onActivityResult how to read the result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    private boolean dailyLearning;
    /**
     * Null until a picture loads; send() refuses to go on without it.
     */
    private File pictureFile;
    private ImageView preview;
    private EditText caption;
    private ListView childrenList;
    /**
     * Loaded only when tagging is shown; its order matches the list rows.
     */
    private final List<Child> children = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_picture);
        setTitle(R.string.New_picture);
        // Read once here; send() decides by the stored value.
        dailyLearning = getIntent().getBooleanExtra(DAILY_LEARNING, false);
        boolean taggingDisabled = getIntent().getBooleanExtra(KEY_DISABLE_CHILD_TAGGING, false);

        preview = (ImageView) findViewById(R.id.newPicturePreview);
        caption = (EditText) findViewById(R.id.newPictureCaption);
        caption.setHint(R.string.caption);
        childrenList = (ListView) findViewById(R.id.newPictureChildren);

        Button takeButton = (Button) findViewById(R.id.takePictureButton);
        takeButton.setText(R.string.take_picture);
        takeButton.setOnClickListener(v -> {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no camera app the button does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        });
        Button chooseButton = (Button) findViewById(R.id.choosePictureButton);
        chooseButton.setText(R.string.choose_picture);
        chooseButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Any image type may be picked; its bytes are copied unchanged into a file named .jpg.
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        });
        Button sendButton = (Button) findViewById(R.id.sendPictureButton);
        sendButton.setText(R.string.send);
        sendButton.setOnClickListener(v -> send());

        // Tags are chosen here only for album pictures; a learning post tags its own children.
        if (dailyLearning || taggingDisabled) {
            childrenList.setVisibility(View.GONE);
        } else {
            Teacher teacher = TeacherBusiness.getInstance().getCurrentTeacher();
            if (teacher != null) {
                // Without a signed-in teacher the list stays empty and uploads carry no tags.
                children.addAll(ChildBusiness.getInstance().getChildren(-1, teacher.getGroups()));
            }
            List<String> names = new ArrayList<>();
            for (Child child : children) {
                names.add(child.getName());
            }
            childrenList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            childrenList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves the earlier picture in place.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // A timestamped name gives each result its own file in the cache directory.
            File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
            if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // Without an output URI the camera returns only a small bitmap in the data extra,
                // and that bitmap is what gets saved.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                try (OutputStream out = new FileOutputStream(file)) {
                    // Saved as JPEG at quality 90.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                // Gallery content is streamed into the file through the content resolver.
                copy(data.getData(), file);
            } else {
                // Any other combination keeps the earlier picture; nothing has been written to the
                // file.
                return;
            }
            // Set only after the file is written, so a failed load leaves pictureFile unchanged.
            pictureFile = file;
            preview.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } catch (Exception e) {
            Toast.makeText(this, R.string.picture_not_loaded, Toast.LENGTH_LONG).show();
        }
    }

    private void copy(Uri uri, File target) throws Exception {
        // Try-with-resources closes both streams, even when a read or write throws.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void send() {
        if (pictureFile == null) {
            Toast.makeText(this, R.string.no_picture_taken, Toast.LENGTH_LONG).show();
            return;
        }
        String text = caption.getText().toString();
        // DailyLearning mode uploads nothing: one file and one caption go back in lists, and the
        // caption may be empty.
        if (dailyLearning) {
            ArrayList<File> files = new ArrayList<>();
            files.add(pictureFile);
            ArrayList<String> captions = new ArrayList<>();
            captions.add(text);
            Intent result = new Intent();
            result.putExtra("camera_files", files);
            result.putExtra("camera_caption", captions);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // Only ticked rows become tags; with the list hidden, children is empty, so the tag list
        // is empty too.
        List<ChildTag> tags = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            if (childrenList.isItemChecked(i)) {
                ChildTag tag = new ChildTag();
                tag.setChildId(children.get(i).getId());
                tags.add(tag);
            }
        }
        UploadPictureTask task = new UploadPictureTask(pictureFile, text, tags);
        // Tracked in the pending tasks until onPostExecute removes it.
        getPendingTasks().add(task);
        task.execute();
    }

    /**
     * Reserves a pending file, puts the bytes to its upload URL, then creates the album picture
     * from it.
     */
    private class UploadPictureTask extends NetworkAsyncTaskTeacher<GalleryPicture> {
        private final File file;
        private final String text;
        private final List<ChildTag> tags;

        UploadPictureTask(File file, String text, List<ChildTag> tags) {
            this.file = file;
            this.text = text;
            this.tags = tags;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected GalleryPicture doNetworkTask() throws Exception {
            // The pending file's id links the upload to the picture, so these three calls must run
            // in this order; an exception in any of them stops the rest.
            var pendingFile = PostPendingFiles.post();
            PutFile.uploadFile(file, pendingFile.getUploadUrl());
            return PostPicture.post(pendingFile.getId(), text, tags);
        }

        @Override
        protected void onPostExecute(GalleryPicture picture) {
            super.onPostExecute(picture);
            hideProgress();
            getPendingTasks().remove(this);
            // The toast and finish happen only when checkNetworkException returns false; otherwise
            // the picture stays for another try.
            if (!checkNetworkException(picture, exception)) {
                Toast.makeText(NewPictureActivity.this, R.string.picture_sent, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
