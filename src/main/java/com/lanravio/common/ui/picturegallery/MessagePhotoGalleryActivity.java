/*
 * Pages through message attachments in a ViewPager and saves the current one to public storage.
 * The start methods pack the attachment list, an optional selected attachment and a title flag
 * into the intent; onCreate reads them back, builds the pager and jumps to the selected item. The
 * save menu item asks for confirmation and checks the external-storage write permission. If the
 * permission is granted, it runs SaveImageAsyncTask, which downloads the file, writes it under
 * Pictures or Movies and registers it with the media scanner.
 */
package com.lanravio.common.ui.picturegallery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.common.R;
import com.lanravio.common.network.LanraVioNetworkException;
import com.lanravio.common.network.NetworkAsyncTask;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.LanraVioActivity;
import com.lanravio.common.ui.ProgressDialogFragment;
import com.lanravio.common.utils.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MessagePhotoGalleryActivity extends LanraVioActivity {

    /**
     * Intent keys shared by the start methods and onCreate; both sides must use the same
     * constants, or the extras read back as null or false.
     */
    private static final String EXTRA_ATTACHMENTS = "extra_attachments";
    private static final String EXTRA_SELECTED_ATTACHMENT = "EXTRA_SELECTED_ATTACHMENT";
    private static final String EXTRA_DISABLED_TITLE = "EXTRA_DISABLED_TITLE";




    private ViewPager viewPager;
    /**
     * Read from the intent in onCreate and indexed by the pager position when saving, so its order
     * must match the adapter's pages.
     */
    private List<Attachment> attachments;

    /**
     * Wraps one attachment in a single-item list and sets no selected attachment, so the gallery
     * opens on that item at position zero.
     */
    public static void start(Context context, Attachment attachment, boolean isDisabledTitle) {
        Intent intent = new Intent(context, MessagePhotoGalleryActivity.class);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        intent.putExtra(EXTRA_ATTACHMENTS, attachments);

        intent.putExtra(EXTRA_DISABLED_TITLE, isDisabledTitle);
        context.startActivity(intent);
    }

    /**
     * The selected attachment is later located with indexOf, so it must equal an element of the
     * list under Attachment's equals.
     */
    public static void start(Context context, ArrayList<Attachment> attachments, Attachment selectedAttachment, boolean isDisabledTitle) {
        Intent intent = new Intent(context, MessagePhotoGalleryActivity.class);
        intent.putExtra(EXTRA_ATTACHMENTS, attachments);
        intent.putExtra(EXTRA_SELECTED_ATTACHMENT, selectedAttachment);
        intent.putExtra(EXTRA_DISABLED_TITLE, isDisabledTitle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_gallery);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // An empty title hides the activity label while the up button stays.
        if (getIntent().getBooleanExtra(EXTRA_DISABLED_TITLE,false)) {
            setTitle("");
        }

        // start puts an ArrayList here; it comes back as a Serializable and is cast unchecked.
        attachments = (List<Attachment>) getIntent().getSerializableExtra(EXTRA_ATTACHMENTS);

        viewPager = (ViewPager) findViewById(R.id.pictureViewPager);
        viewPager.setAdapter(new MessagePhotoGalleryAdapter(this, attachments));
        Attachment selectedAttachment = (Attachment) getIntent().getSerializableExtra(EXTRA_SELECTED_ATTACHMENT);
        // indexOf returns -1 when no element equals the selected attachment, and that value is
        // passed to the pager unchanged.
        if (selectedAttachment != null) {
            int selectedIdx = attachments.indexOf(selectedAttachment);
            Log.d(getClass().getSimpleName(), "selected idx " + selectedIdx);
            viewPager.setCurrentItem(selectedIdx);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_photo_gallery, menu);
        return true;
    }


    @Override
    public void deleteSessions(LanraVioNetworkException e) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity; every item, including ids not matched here, returns true as
        // handled.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save) {
            // The attachment is captured when the menu item is tapped, so paging while the dialog
            // is open does not change what gets saved.
            final Attachment pic = attachments.get(viewPager.getCurrentItem());
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                // Without permission, the dialog only requests it and does not start the save.
                if(isPermissionGrunted()) {
                    saveImageToExternalStorage(pic);
                }
                else {
                    askForPermission();
                }
            });

            alert.setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> {
                dialog.dismiss();
            });

            alert.setTitle(R.string.save);
            alert.setMessage(R.string.save_photo);
            // Back and outside touches cannot dismiss the dialog, so one of the two buttons must
            // be chosen.
            alert.setCancelable(false);
            alert.create().show();
        }
        return true;
    }

    private void askForPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                0);
    }

    private boolean isPermissionGrunted() {
        return ContextCompat.checkSelfPermission(MessagePhotoGalleryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void saveImageToExternalStorage(Attachment pic) {
        new SaveImageAsyncTask(pic).execute();
    }

    /**
     * The constructor shows a progress dialog when the task is created, before execute, and
     * onPostExecute dismisses it when the save ends.
     */
    private class SaveImageAsyncTask extends NetworkAsyncTask<File> {
        private Attachment pic;
        private DialogFragment progressDialog;

        public SaveImageAsyncTask(Attachment pic) {
            this.pic = pic;
            initProgressDialog();
        }

        private void initProgressDialog() {
            progressDialog = ProgressDialogFragment.getInstance();
            progressDialog.show(getSupportFragmentManager(), null);
        }

        /**
         * Formats as EXIF expects, e.g. 2000:01:02 03:04:05, in the device's time zone.
         */
        private String convertToExifDateTime(long timestamp) {
            // Locale.ENGLISH keeps ASCII digits whatever the device language, and HH gives 24-hour
            // time, so 3:04:05 pm becomes 15:04:05.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
            Date date = new Date(timestamp);
            return formatter.format(date);
        }


        @Override
        protected File doNetworkTask() throws Exception {

            // anything that is not an image is saved as a video
            if (FormatUtils.getFormatType(pic.getFormat()) != 1 ){
                // mkdirs creates the subfolder and any missing parents on the first save.
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/Lanravio videos");
                if (!path.exists()) {
                    path.mkdirs();
                }

                // Millisecond time plus a random int, which may be negative, keeps two saves from
                // sharing a name; for example, time 1000 and random -42 give Video-1000-42.mp4.
                String fileName = "Video-" + System.currentTimeMillis() + new Random().nextInt() + ".mp4";

                File file =new File(path, fileName);
                OutputStream output = new FileOutputStream(file);
                URL url = new URL(pic.getUrl());
                InputStream input = url.openStream();


                int read;
                // Bytes are copied as they arrive, without decoding, in 8 KB chunks; only the
                // count read is written, so the last partial chunk is not padded.
                byte[] bytes = new byte[8192];
                while ((read = input.read(bytes)) != -1) {
                    output.write(bytes, 0, read);
                }
                input.close();
                output.close();


                // Scanning the new file makes it visible to gallery apps; the callback only logs
                // the path and content URI.
                MediaScannerConnection.scanFile(MessagePhotoGalleryActivity.this.getBaseContext(),
                        new String[] { file.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                return file;

            }
            else {
                // Get the directory for the user's public pictures directory.
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Lanravio" );
                if (!path.exists()) {
                    path.mkdirs();
                }

                // Same naming scheme as for videos, with an Image- prefix and a .jpg ending.
                String fileName = "Image-" + System.currentTimeMillis() + new Random().nextInt() + ".jpg";

                File file =new File(path, fileName);
                URL url = new URL(pic.getUrl());
                // The image is decoded and re-encoded, so the saved file is a JPEG at quality 70
                // whatever the source format, and the source's own metadata is not carried over.
                Bitmap bmp = BitmapFactory.decodeStream(url.openStream());

                FileOutputStream out = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();


                // EXIF is written only after the JPEG stream is closed, because saveAttributes
                // rewrites the saved file; all three date tags get the save time.
                ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, convertToExifDateTime(System.currentTimeMillis()));
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, convertToExifDateTime(System.currentTimeMillis()));
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, convertToExifDateTime(System.currentTimeMillis()));
                exifInterface.saveAttributes();

                MediaScannerConnection.scanFile(MessagePhotoGalleryActivity.this.getBaseContext(),
                        new String[] { file.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                return file;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);



            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed download returns no file, so "saved" is only shown for a written file.
            if (file != null) {
                Toast.makeText(MessagePhotoGalleryActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void handleError(LanraVioNetworkException ex) {
        }
    }
}
