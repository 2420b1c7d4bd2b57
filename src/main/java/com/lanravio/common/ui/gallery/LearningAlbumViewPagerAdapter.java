/*
 * Builds the pages of a learning album pager from a list of AttachmentLearningAlbum. Each page is
 * an AttachmentFragment that holds one attachment in its arguments. Its view either loads the
 * picture with Glide, or asks VideoThumbnailRx for a video frame and wires the play button to a
 * player app. As a FragmentStatePagerAdapter, the pager may destroy off-screen pages and rebuild
 * them later from their arguments, and only the current page is resumed. Video-frame work is tied
 * to the page's view and cleared when that view is destroyed.
 */
package com.lanravio.common.ui.gallery;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lanravio.common.R;
import com.lanravio.common.ui.journal.task.VideoThumbnailRx;
import com.lanravio.common.utils.FormatUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * One page per learning attachment: a picture is shown full size, a video shows its first frame
 * with a play button that opens the video in a player app.
 */
public class LearningAlbumViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<AttachmentLearningAlbum> attachments;

    public LearningAlbumViewPagerAdapter(FragmentManager fm, List<AttachmentLearningAlbum> attachments) {
        // With this behaviour only the page on screen reaches the resumed state; the neighbouring
        // pages the pager keeps stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.attachments = attachments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this only when it has no live fragment for the position; any state it
        // saved for that position is then applied to the new instance.
        return AttachmentFragment.newInstance(attachments.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of failing.
        return attachments == null ? 0 : attachments.size();
    }

    /**
     * The attachment goes in the arguments, so a page the pager restores still shows it.
     */
    public static class AttachmentFragment extends Fragment {

        private static final String ARG_ATTACHMENT = "attachment";
        /**
         * One container for the fragment's lifetime; it is handed to VideoThumbnailRx so the frame
         * work can be cleared along with the view.
         */
        private CompositeDisposable disposable = new CompositeDisposable();

        public static AttachmentFragment newInstance(AttachmentLearningAlbum attachment) {
            AttachmentFragment fragment = new AttachmentFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_ATTACHMENT, attachment);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_learning_attachment, container, false);
            ImageView image = view.findViewById(R.id.image);
            ImageView playVideo = view.findViewById(R.id.playVideo);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            TextView caption = view.findViewById(R.id.caption);

            AttachmentLearningAlbum attachment = (AttachmentLearningAlbum) getArguments().getSerializable(ARG_ATTACHMENT);
            caption.setText(attachment.getCaption());
            // A missing or empty caption hides the caption view instead of leaving an empty strip.
            caption.setVisibility(TextUtils.isEmpty(attachment.getCaption()) ? View.GONE : View.VISIBLE);

            // Same rule as saving: what is not an image is a video.
            if (FormatUtils.getFormatType(attachment.getFormat()) != 1) {
                // VideoThumbnailRx receives the image, play button, spinner and this page's
                // disposable, so onDestroyView can stop its work.
                new VideoThumbnailRx(getContext(), disposable).showThumbnail(attachment.getUrl(), image, playVideo, progressBar);
                playVideo.setOnClickListener(v -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Every non-image is offered as video/mp4 whatever its stored format, so the
                    // intent resolves only to apps that accept that type.
                    intent.setDataAndType(Uri.parse(attachment.getUrl()), "video/mp4");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        playVideo.setVisibility(View.GONE);
                    }
                });
            } else {
                // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when
                // the page is destroyed.
                Glide.with(this)
                        .load(attachment.getUrl())
                        .into(new GlideDrawableImageViewTarget(image) {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, animation);
                                progressBar.setVisibility(View.GONE);
                            }

                            // Failure also hides the spinner, leaving the image view as Glide's
                            // failure handling set it.
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // clear, unlike dispose, leaves the container usable, so a later onCreateView on the
            // same fragment can add new work to it.
            disposable.clear();
        }
    }
}
