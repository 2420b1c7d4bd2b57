/*
 * Pages through a message's attachments in a ViewPager. getItem first builds a learning-album
 * AttachmentFragment for the attachment. For any attachment whose format type is not 1, it moves
 * that fragment's arguments into a VideoFragment and adds the attachment itself, which the play
 * button later reads back to start ExoPlayerActivity. Only the current fragment is resumed.
 */
package com.lanravio.common.ui.picturegallery;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;
import com.lanravio.common.ui.gallery.LearningAlbumViewPagerAdapter;
import com.lanravio.common.ui.messages.ExoPlayerActivity;
import com.lanravio.common.utils.FormatUtils;

import java.util.List;

/**
 * Pages of a message's photo and video attachments, shown like learning attachments: a picture
 * full size, a video as its first frame with a play button that opens the messages' player.
 */
public class MessagePhotoGalleryAdapter extends FragmentStatePagerAdapter {

    private List<Attachment> attachments;

    public MessagePhotoGalleryAdapter(FragmentActivity activity, List<Attachment> attachments) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.attachments = attachments;
    }

    @Override
    public Fragment getItem(int position) {
        Attachment attachment = attachments.get(position);
        // newInstance builds the argument bundle; for a video page only that bundle is kept and
        // this fragment is dropped.
        Fragment page = LearningAlbumViewPagerAdapter.AttachmentFragment.newInstance(
                new AttachmentLearningAlbum(attachment.getUrl(), attachment.getFormat()));
        if (FormatUtils.getFormatType(attachment.getFormat()) != 1) {
            Bundle arguments = page.getArguments();
            // The attachment goes into the same bundle, so the video page holds both the album
            // arguments and the full Attachment.
            arguments.putSerializable(VideoFragment.ARG_VIDEO, attachment);
            page = new VideoFragment();
            page.setArguments(arguments);
        }
        return page;
    }

    /** A video page whose play button streams the video in ExoPlayerActivity. */
    public static class VideoFragment extends LearningAlbumViewPagerAdapter.AttachmentFragment {
        static final String ARG_VIDEO = "video";

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The attachment is read from the arguments at tap time, so it is still there after
            // the fragment is recreated from saved state; the layout must contain playVideo.
            view.findViewById(R.id.playVideo).setOnClickListener(v ->
                    ExoPlayerActivity.start(getContext(), (Attachment) getArguments().getSerializable(ARG_VIDEO)));
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return attachments == null ? 0 : attachments.size();
    }
}
