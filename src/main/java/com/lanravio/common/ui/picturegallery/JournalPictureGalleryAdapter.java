/*
 * Pages through the pictures of a single journal post. The constructor searches the journal map
 * held by JournalBusiness once, day by day and item by item, for the post with the given id; it is
 * not searched again later. Each page is a new JournalPostPictureFragment given the picture at its
 * position.
 */
package com.lanravio.common.ui.picturegallery;

import androidx.fragment.app.FragmentActivity;

import com.lanravio.common.business.JournalBusiness;
import com.lanravio.common.pojo.JournalPost;
import com.lanravio.common.pojo.JournalPostPicture;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Gallery pages of one journal post's pictures; the post is looked up by id in the loaded journal.
 */
public class JournalPictureGalleryAdapter extends AbstractPictureGalleryAdapter {

    private List<JournalPostPicture> journalPictures = new ArrayList<>();

    public JournalPictureGalleryAdapter(FragmentActivity activity, long journalPostId) {
        super(activity);
        TreeMap<LocalDate, TreeMap<LocalTime, Object>> journal = JournalBusiness.getInstance().getJournalPostMap();
        // With no loaded journal the list stays empty, so the pager shows no pages.
        if (journal == null) {
            return;
        }
        for (TreeMap<LocalTime, Object> day : journal.values()) {
            for (Object item : day.values()) {
                // Items that are not a JournalPost are skipped, as is a matching post with null
                // pictures; if several posts match, the last one found wins.
                if (item instanceof JournalPost && ((JournalPost) item).getId() == journalPostId
                        && ((JournalPost) item).getJournalPostPictures() != null) {
                    journalPictures = ((JournalPost) item).getJournalPostPictures();
                }
            }
        }
    }

    @Override
    public JournalPostPictureFragment getItem(int position) {
        JournalPostPictureFragment fragment = new JournalPostPictureFragment();
        fragment.setPicture(journalPictures.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        // The count comes from journalPictures, not from the base class's pictures list.
        return journalPictures.size();
    }
}
