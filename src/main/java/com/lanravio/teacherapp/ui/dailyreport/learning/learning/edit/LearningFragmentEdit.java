/*
 * Edits the media of an existing learning post. setPost flattens the post's pictures and then its
 * attachments into MediaItems for a horizontal list, and list rows call removeMedia to drop
 * entries. getPost then prunes the post's own picture and attachment lists down to the URLs still
 * listed. setPost must run before getPost. getInstance returns one static instance, so every
 * caller shares the same post and adapter.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.MediaItem;
import com.lanravio.common.pojo.curriculum.net.dailypost.AttachmentDailyPost;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;
import com.lanravio.common.pojo.curriculum.net.dailypost.PicturesDailyPost;
import com.lanravio.teacherapp.R;
import com.lanravio.teacherapp.ui.dailyreport.learning.learning.media.journal.JournalMediaListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Edit screen of a published learning post: lists the post's media, each removable from its row.
 * A single shared instance, like LearningFragment.
 */
public class LearningFragmentEdit extends Fragment {

    private static LearningFragmentEdit instance;
    /**
     * Created with the fragment rather than in onCreateView, so setPost can fill it before the
     * view exists.
     */
    private final JournalMediaListAdapter mediaAdapter = new JournalMediaListAdapter();
    /**
     * Held from setPost; getPost edits this object's lists in place and returns the same object.
     */
    private LearningPost post;

    public static LearningFragmentEdit getInstance() {
        if (instance == null)
            instance = new LearningFragmentEdit();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_edit, container, false);
        RecyclerView mediaRecycler = view.findViewById(R.id.mediaList);
        mediaRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mediaRecycler.setAdapter(mediaAdapter);
        return view;
    }

    /**
     * Removes the tapped media; the bind-time position is used while it still points at the item.
     */
    public void removeMedia(MediaItem item, int position) {
        // Removal by position happens only when the index is in range and the very same object,
        // compared by identity, is still there. Otherwise removal is by object. For example, with
        // [A,B,C] and B removed, C's bind-time position 2 is out of range, so C is removed by
        // object.
        if (position < mediaAdapter.getItemCount() && mediaAdapter.getItems().get(position) == item)
            mediaAdapter.removeItem(position);
        else
            mediaAdapter.removeItem(item);
    }

    /**
     * Lists the media of the post being edited: its pictures, then its videos.
     */
    public void setPost(LearningPost post) {
        this.post = post;
        // Pictures come before attachments, so adapter positions follow that order.
        List<MediaItem> media = new ArrayList<>();
        for (PicturesDailyPost picture : post.getPictures())
            media.add(mediaItem(picture.getFormat(), picture.getUrl()));
        for (AttachmentDailyPost video : post.getAttachments())
            media.add(mediaItem(video.getFormat(), video.getUrl()));
        mediaAdapter.setItems(media);
    }

    private static MediaItem mediaItem(String format, String url) {
        MediaItem item = new MediaItem();
        item.setFormat(format);
        item.setUrl(url);
        return item;
    }

    /**
     * The post being edited, without the media removed from the list.
     */
    public LearningPost getPost() {
        // Matching is by URL, so a picture or attachment survives only if some listed item has its
        // URL, and entries sharing a URL are kept or dropped together.
        List<String> urls = new ArrayList<>();
        for (MediaItem item : mediaAdapter.getItems())
            urls.add(item.getUrl());
        // Removal goes through the Iterator so the lists can shrink while being walked.
        for (Iterator<PicturesDailyPost> iterator = post.getPictures().iterator(); iterator.hasNext(); )
            if (!urls.contains(iterator.next().getUrl()))
                iterator.remove();
        for (Iterator<AttachmentDailyPost> iterator = post.getAttachments().iterator(); iterator.hasNext(); )
            if (!urls.contains(iterator.next().getUrl()))
                iterator.remove();
        return post;
    }
}
