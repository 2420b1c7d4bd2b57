/*
 * Loads a video frame from a URL as a preview image. onPreExecute shows a gallery placeholder.
 * doNetworkTask opens the URL with MediaMetadataRetriever, passing an empty header map, and takes
 * a frame. onPostExecute puts the bitmap into the image view and hides the progress bar.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.tasks;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ProgressBar;

import com.lanravio.common.ui.CustomImageView;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.network.NetworkAsyncTaskTeacher;

import java.util.HashMap;

public class VideoThumbnailTask extends NetworkAsyncTaskTeacher<Bitmap> {

    private String url;
    private ProgressBar progress;
    private CustomImageView photo;

    public VideoThumbnailTask(String url, ProgressBar progress, CustomImageView photo) {
        this.url = url;
        this.progress = progress;
        this.photo = photo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        photo.setImageResource(R.drawable.gallery_placeholder);
    }

    @Override
    protected Bitmap doNetworkTask() throws Exception {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(url, new HashMap<>());
        // With no time argument, getFrameAtTime picks a representative frame if it can; it may
        // return null, in which case a null bitmap is set below.
        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
        // release frees the retriever's native resources once the frame has been taken.
        mediaMetadataRetriever.release();
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        photo.setImageBitmap(bitmap);
        // The progress bar is hidden whether or not a bitmap was obtained.
        progress.setVisibility(View.GONE);
    }
}
