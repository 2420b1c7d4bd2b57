package com.lanravio.common.ui.journal;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.model.BlurredImageWrapper;
import com.lanravio.common.model.JournalPictureWrapper;
import com.lanravio.common.pojo.Child;
import com.lanravio.common.pojo.JournalGalleryPicture;
import com.lanravio.common.pojo.JournalPost;
import com.lanravio.common.pojo.Place;
import com.lanravio.common.ui.gallery.AttachmentLearningAlbum;
import com.lanravio.common.ui.gallery.LearningAlbumActivity;
import com.lanravio.common.ui.image.ImageViewerActivity;
import com.lanravio.common.ui.picturegallery.PictureGalleryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Shows a child's journal in a RecyclerView: the days newest first, each day's items newest first,
 * a journal post followed by its picture row. Taps on pictures open the matching viewer.
 * setChild must come before init, since the list adapter reads the child when it is built.
 */
public class JournalPostDisplayer implements JournalPostPictureAdapter.OnPictureClickListener {

    /**
     * The screen that hosts the journal list (the child profile).
     */
    public interface JournalPostSource {
    }

    private Child child;
    private Context context;
    private RecyclerView journalPostList;
    private ProgressBar progressBar;
    private JournalPostPictureAdapter adapter;
    private TreeMap<LocalDate, TreeMap<LocalTime, Object>> journalPosts;

    public JournalPostDisplayer() {
    }

    /**
     * May be called before or after init. Before, the child is kept for the adapter that init
     * builds; after, it goes straight to the live adapter.
     */
    public void setChild(Child child) {
        this.child = child;
        if (adapter != null) {
            adapter.setChild(child);
        }
    }

    public void init(View root, int recyclerId, int progressId, JournalPostSource source, boolean isEdu) {
        this.context = root.getContext();
        journalPostList = root.findViewById(recyclerId);
        progressBar = root.findViewById(progressId);
        journalPostList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new JournalPostPictureAdapter(context, child, this, isEdu);
        journalPostList.setAdapter(adapter);
        // Posts set before init are shown here. Until both the adapter and the map exist,
        // notifyDataSetChanged does nothing.
        notifyDataSetChanged();
    }

    public void setJournalPosts(TreeMap<LocalDate, TreeMap<LocalTime, Object>> journalPosts) {
        this.journalPosts = journalPosts;
        notifyDataSetChanged();
    }

    public TreeMap<LocalDate, TreeMap<LocalTime, Object>> getJournalPosts() {
        return journalPosts;
    }

    /**
     * Before init there is no adapter, so the places are not kept; they must be passed again after
     * init.
     */
    public void setPlaces(List<Place> places) {
        if (adapter != null) {
            adapter.setPlaces(places);
        }
    }

    public View getJournalPostList() {
        return journalPostList;
    }

    public void onPause() {
        if (adapter != null) {
            adapter.onPause();
        }
    }

    /**
     * Rebuilds the list from the journal map; until a map is set the spinner stays.
     */
    public void notifyDataSetChanged() {
        if (adapter == null || journalPosts == null) {
            return;
        }
        // An empty map still hides the spinner and shows an empty list.
        progressBar.setVisibility(View.GONE);
        adapter.setListData(toListData(journalPosts));
    }

    /**
     * Removes a learning post from the list after the host deleted it.
     */
    public void removePost(long postId) {
        // Only valid after init, since the adapter is created there.
        adapter.removePost(postId);
    }

    /**
     * Removes a journal post and its picture row after the host deleted it.
     */
    public void removeJournalPost(long postId) {
        adapter.removeJournalPost(postId);
    }

    /**
     * Each day is a LocalDate header followed by its items; a journal post with pictures is
     * followed by a picture row with the post's id.
     */
    private static List<Object> toListData(TreeMap<LocalDate, TreeMap<LocalTime, Object>> journalPosts) {
        List<Object> listData = new ArrayList<>();
        // Both maps are walked backwards, newest first. Example: day 3 with posts at 09:00 and
        // 14:00, and day 4 with one post at 08:00, give [day 4, 08:00, day 3, 14:00, 09:00].
        for (Map.Entry<LocalDate, TreeMap<LocalTime, Object>> day : journalPosts.descendingMap().entrySet()) {
            listData.add(day.getKey());
            for (Object item : day.getValue().descendingMap().values()) {
                listData.add(item);
                // Only JournalPost items get a picture row after them; every other item type is
                // added alone.
                if (item instanceof JournalPost) {
                    JournalPost post = (JournalPost) item;
                    // A null or empty picture list adds no row.
                    if (post.getJournalPostPictures() != null && !post.getJournalPostPictures().isEmpty()) {
                        listData.add(new JournalPictureWrapper(post.getId(), post.getJournalPostPictures()));
                    }
                }
            }
        }
        return listData;
    }

    @Override
    public void onJournalPostPictureClicked(int position, long postId, JournalPictureWrapper wrapper) {
        // Only the post id and the tapped index go to the gallery; the wrapper is not sent.
        Intent intent = new Intent(context, PictureGalleryActivity.class);
        intent.putExtra(PictureGalleryActivity.JOURNAL_PICTURE_MODE, true);
        intent.putExtra(PictureGalleryActivity.JOURNAL_POST_ID, postId);
        intent.putExtra(PictureGalleryActivity.PICTURE_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    public void onGalleryPictureClicked(JournalGalleryPicture journalGalleryPicture, BlurredImageWrapper wrapper) {
        // start adds NEW_TASK when this context is not an activity.
        ImageViewerActivity.start(context, journalGalleryPicture.getUrl());
    }

    @Override
    public void onMoreMediaClick(List<AttachmentLearningAlbum> attachments) {
        Intent intent = new Intent(context, LearningAlbumActivity.class);
        // The list must be a Serializable implementation such as ArrayList, or this cast throws.
        intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENTS, (Serializable) attachments);
        // True marks the "more media" entry; onLearningPictureClick passes false together with the
        // tapped attachment.
        intent.putExtra(LearningAlbumActivity.ALBUM_TYPE, true);
        context.startActivity(intent);
    }

    @Override
    public void onLearningPictureClick(List<AttachmentLearningAlbum> attachments, AttachmentLearningAlbum attachment, int position) {
        Intent intent = new Intent(context, LearningAlbumActivity.class);
        intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENTS, (Serializable) attachments);
        // Set before putExtra so the attachment sent carries the tapped index. This also changes
        // the caller's attachment object.
        attachment.setPosition(position);
        intent.putExtra(LearningAlbumActivity.EXTRA_ATTACHMENT, attachment);
        intent.putExtra(LearningAlbumActivity.ALBUM_TYPE, false);
        context.startActivity(intent);
    }
}
