/*
 * Shows a list of album attachments either as a grid or as a swipeable pager, and in pager mode
 * lets the user save the current attachment to shared storage. onCreate reads three intent extras:
 * the attachment list, the tapped attachment and the album flag. With the flag set it hosts
 * LearningAlbumFragment; otherwise it fills a ViewPager and opens it at the tapped item's stored
 * position. The save menu item leads through a confirm dialog and, when needed, a storage
 * permission request to SaveImageAsyncTask, which downloads the file and registers it with the
 * media scanner. attachToSave carries the chosen item across the permission round trip.
 */
package com.lanravio.common.ui.gallery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.R;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.ui.ProgressDialogFragment;
import com.lanravio.common.utils.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class LearningAlbumActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate: a serializable list of attachments, the attachment that
     * was tapped, and a boolean choosing grid mode (true) or pager mode (false or absent).
     */
    public static final String EXTRA_ATTACHMENTS = "extra_attachments";
    public static final String EXTRA_ATTACHMENT = "extra_attachment";
    public static final String ALBUM_TYPE = "album";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 0;
    /**
     * Set only in pager mode; it stays null when albumType is true.
     */
    private ViewPager viewPager;
    private LearningAlbumViewPagerAdapter adapter;
    private AttachmentLearningAlbum item;
    /**
     * True when the activity shows the grid fragment; false when it shows the pager with the save
     * action.
     */
    private boolean albumType;
    private List<AttachmentLearningAlbum> attachments;
    private AttachmentLearningAlbum attachment = null;
    /**
     * Item chosen in the save dialog, kept so onRequestPermissionsResult can still save it after
     * the user answers the permission prompt in a later callback.
     */
    private AttachmentLearningAlbum attachToSave;

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.color.kindieblue, null));
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_HOME);
            actionbar.setCustomView(R.layout.custom_actionbar);

            // Looked up after setCustomView so that a titleTv inside the custom layout can be
            // found; its text is set again on every resume.
            TextView textview = (TextView) findViewById(R.id.titleTv);

            textview.setText("Attachments");
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save action is offered only in pager mode, because saving reads the current page
        // from viewPager, which is not created in grid mode.
        if (!albumType) {
            getMenuInflater().inflate(R.menu.menu_save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The item saved is the one on the page visible when OK is pressed; its index
                    // in attachments matches the pager because the pager adapter was built from
                    // the same list.
                    AttachmentLearningAlbum attach = attachments.get(viewPager.getCurrentItem());
                    attachToSave = attach;
                    // Saving starts at once when storage write permission is held; otherwise the
                    // request is sent and onRequestPermissionsResult resumes with attachToSave.
                    if (isPermissionGrunted()) {
                        saveImageToExternalStorage(attach);
                    } else {
                        askForPermission();
                    }

                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setTitle(R.string.save);
            builder.setMessage(R.string.save_media);
            // Not cancelable, so the dialog closes only through OK or Cancel.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // An empty grantResults means the request was interrupted; in that case, or on
                // denial, nothing is saved and no message is shown.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImageToExternalStorage(attachToSave);
                }
                return;
            }
        }
    }

    private void saveImageToExternalStorage(AttachmentLearningAlbum pic) {
        // Creating the task already shows the progress dialog; execute then starts the download.
        SaveImageAsyncTask task = new SaveImageAsyncTask(pic);
        task.execute();
    }

    private void askForPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSIONS_REQUEST_WRITE_STORAGE);
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, the same permission askForPermission requests.
     */
    private boolean isPermissionGrunted() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_gallery);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The unchecked casts expect extras written with these keys, as
        // LearningAlbumFragment.openPager does.
        attachments = (List<AttachmentLearningAlbum>) getIntent().getSerializableExtra(EXTRA_ATTACHMENTS);
        attachment = (AttachmentLearningAlbum) getIntent().getSerializableExtra(EXTRA_ATTACHMENT);
        albumType = getIntent().getBooleanExtra(ALBUM_TYPE, false);

        // Grid mode swaps LearningAlbumFragment into R.id.conteiner; that fragment starts a new
        // instance of this activity in pager mode when a cell is tapped.
        if (albumType) {
            LearningAlbumFragment fragment = LearningAlbumFragment.getInstance(attachments);
            getSupportFragmentManager().beginTransaction().replace(R.id.conteiner, fragment).commit();
        } else {
            viewPager = (ViewPager) findViewById(R.id.pictureViewPager);
            adapter = new LearningAlbumViewPagerAdapter(getSupportFragmentManager(), attachments);
            viewPager.setAdapter(adapter);
            // Pager mode needs EXTRA_ATTACHMENT: its stored position, set by the grid's click
            // listener, picks the starting page, so tapping the fourth cell stores 3 and opens
            // page 3.
            viewPager.setCurrentItem(attachment.getPosition());
        }
    }

    /**
     * Downloads one attachment into shared storage and returns the written file; the progress
     * dialog shown on construction is dismissed in onPostExecute.
     */
    private class SaveImageAsyncTask extends NetworkAsyncTask<File> {

        private DialogFragment progressDialog;
        private AttachmentLearningAlbum pic;


        public SaveImageAsyncTask(AttachmentLearningAlbum pic) {
            super();
            this.pic = pic;
            initProgressDialog();
        }

        private void initProgressDialog() {
            // The dialog is shown on the activity's fragment manager as soon as the task object
            // exists, before execute is called.
            progressDialog = ProgressDialogFragment.getInstance();
            progressDialog.show(getSupportFragmentManager(), null);
        }

        @Override
        protected File doNetworkTask() throws Exception {
            // FormatUtils type 1 is re-encoded as JPEG under Pictures/Lanravio; every other type
            // is copied byte for byte as .mp4 under Movies/Lanravio videos.
            if (FormatUtils.getFormatType(pic.getFormat()) == 1) {
                File folder =
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES + "/Lanravio");

                // mkdirs also creates any missing parent folders; its result is not checked.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The name joins the current millisecond time and a random int as decimal text
                // with no separator; for time 1000 and int 42 it is Image-100042.jpg, and a
                // negative int adds its minus sign.
                String fileName = "Image-" + System.currentTimeMillis() + (new Random()).nextInt() + ".jpg";
                File f = new File(folder, fileName);
                URL url = new URL(pic.getUrl());
                // The whole remote image is decoded into memory and then compressed at JPEG
                // quality 70, so any decodable source format is written as a re-encoded JPEG.
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());

                FileOutputStream out = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);

                out.flush();
                out.close();
                // Scanning the new path lets gallery apps list the file; the completion callback
                // only logs the path and the content URI.
                MediaScannerConnection.scanFile(LearningAlbumActivity.this.getBaseContext(), new String[]{f.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                return f;
            } else {
                File folder =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES+ "/Lanravio videos");

                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Same naming scheme as the image branch, with a Video- prefix and the .mp4
                // extension whatever the source format.
                String fileName = "Video-" + System.currentTimeMillis() + (new Random()).nextInt() + ".mp4";
                File f = new File(folder, fileName);
                OutputStream output = new FileOutputStream(f);
                InputStream input = new URL(pic.getUrl()).openStream();
                // Copies in 8 KB chunks until read returns -1 at end of stream, each time writing
                // only the count bytes actually read.
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                input.close();
                output.close();
                MediaScannerConnection.scanFile(LearningAlbumActivity.this.getBaseContext(), new String[]{f.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                return f;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // Dismissed before the toast, so the spinner goes away whether or not a file came
            // back.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed download returns no file, so "saved" is only shown for a written file.
            if (result != null) {
                Toast.makeText(LearningAlbumActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException exceptionError) {

        }
    }


}
