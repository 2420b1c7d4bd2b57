package com.lanravio.common.ui.picturegallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanravio.common.pojo.Attachment;
import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;
import com.lanravio.common.ui.gallery.LearningAlbumViewPagerAdapter;

import java.util.List;

/**
 * Pages of a message's photo and video attachments, shown like learning attachments: a picture
 * full size, a video as its first frame with a play button.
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
        return LearningAlbumViewPagerAdapter.AttachmentFragment.newInstance(
                new AttachmentLearningAlbum(attachment.getUrl(), attachment.getFormat()));
    }

    @Override
    public int getCount() {
        return attachments == null ? 0 : attachments.size();
    }
}
