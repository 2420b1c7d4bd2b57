/*
 * Fills an ImageView with a thumbnail of a video and keeps a JPEG copy in the app cache. The first
 * call for a given file name grabs a frame on an IO thread, shows it on the main thread, and then
 * writes it to disk on a second IO task. Later calls find the cached file and hand it to Glide.
 * Every Rx subscription goes into the caller's CompositeDisposable, so disposing it cancels
 * pending extraction and writes.
 */
package com.lanravio.common.ui.journal.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class VideoThumbnailRx {
    /**
     * Supplied by the caller, who owns it; every task started here is added to it.
     */
    private CompositeDisposable disposable;
    private Context context;

    public VideoThumbnailRx(Context context, CompositeDisposable disposable) {
        this.context = context;
        this.disposable = disposable;
    }

    /**
     * Must be called on the main thread because it touches views directly. The loading bar is only
     * hidden here, never shown, so the caller makes it visible beforehand. playImage is made
     * visible on every path that completes.
     */
    public void showThumbnail(String itemPathVideo, ImageView ivThumbnail, ImageView playImage, ProgressBar loading) {
        ivThumbnail.setVisibility(View.VISIBLE);
        // The placeholder is set first so a recycled view does not show an earlier thumbnail while
        // the new one loads.
        ivThumbnail.setImageResource(R.drawable.gallery_placeholder);

        File dir;
        // The cache name is the last path segment without its extension, e.g. ".../clip.mp4"
        // becomes "clip.jpeg". If the last segment has no '.', the whole segment is used.
        // Two videos with the same file name in different folders share one cache entry.
        int nameStart = itemPathVideo.lastIndexOf("/") + 1;
        int nameEnd = itemPathVideo.lastIndexOf(".");
        if (nameEnd < nameStart) {
            nameEnd = itemPathVideo.length();
        }
        String img = itemPathVideo.substring(nameStart, nameEnd);
        String imgVideo = img + ".jpeg";
        dir = new File(context.getCacheDir() + "/VideoThumbnail");
        // mkdir's result is ignored; when the folder already exists the call simply does nothing.
        dir.mkdir();

        File file = new File(dir + "/" + imgVideo);
        // A missing cache file means extraction; an existing one is loaded by Glide.
        if (!file.exists()) {
            // The flag is a one-element array so the lambdas can set it while the variable stays
            // effectively final.
            final boolean[] extractionFailed = {false};
            disposable.add(Observable.fromCallable(() -> {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        HashMap<String, String> header = new HashMap<>();
                        mediaMetadataRetriever.setDataSource(itemPathVideo, header);
                        // With no time argument the retriever picks a representative frame. If it
                        // returns null, fromCallable signals an error, and the error branch below
                        // handles it.
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                        mediaMetadataRetriever.release();
                        return bitmap;
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(throwable -> {
                                // image broken
                                extractionFailed[0] = true;
                                // This runs on the main thread because it comes after observeOn.
                                // The error_icon resource must be a BitmapDrawable or the cast
                                // fails.
                                return ((BitmapDrawable) context.getResources().getDrawable(R.drawable.error_icon)).getBitmap();
                            })
                            .subscribe(bitmap -> {
                                ivThumbnail.setImageBitmap(bitmap);
                                playImage.setVisibility(View.VISIBLE);
                                loading.setVisibility(View.GONE);
                                // The error icon is not cached, so a later call for the same video
                                // tries extraction again.
                                if (extractionFailed[0]) {
                                    return;
                                }

                                disposable.add(Observable.fromCallable(() -> {
                                    try (FileOutputStream out = new FileOutputStream(file)) {
                                        // JPEG quality 30 keeps cached thumbnails small;
                                        // try-with-resources closes the stream even if compress
                                        // fails.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                                    }
                                    return file;
                                })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(path -> {
                                            // Once written, the file makes later calls take the
                                            // Glide branch.
                                            Log.d(VideoThumbnailRx.class.getSimpleName(), path.getPath());
                                        }, throwable -> {
                                            Log.e(VideoThumbnailRx.class.getSimpleName(), throwable.toString());
                                        }));
                            }, throwable -> {
                                // This handles failures in the view updates above, since
                                // extraction errors were already turned into the error icon.
                                Log.e(VideoThumbnailRx.class.getSimpleName(), throwable.toString());
                            })
            );
        } else {
            Glide.with(context)
                    .load(file)
                    .into(new GlideDrawableImageViewTarget(ivThumbnail) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            // Success and failure both end the loading state the same way, so the
                            // play button shows even when the cached file cannot be decoded.
                            loading.setVisibility(View.GONE);
                            playImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loading.setVisibility(View.GONE);
                            playImage.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }
}
