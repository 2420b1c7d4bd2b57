/*
 * Binds a learning entry (a picture grid, a list of learnings and a notes text), all taken from
 * the Generic's LearningPost. Without a post, the grid, the list and the notes are hidden. The
 * PostListAdapter is built once per holder and refilled on each bind.
 */
package com.lanravio.common.ui.dailyreport.newdaily;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.Generic;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningPost;
import com.lanravio.common.ui.journal.base.BaseViewHolder;
import com.lanravio.common.ui.journal.custom.CustomGridLayout;
import com.lanravio.common.ui.journal.post.PostListAdapter;

public class DailyReportViewHolderLearning extends BaseViewHolder<Generic> {

    private final RecyclerView postList;
    private final PostListAdapter adapter;
    private final TextView notesText;
    private final Context context;
    private final CustomGridLayout custom;

    public DailyReportViewHolderLearning(View itemView) {
        super(itemView);

        context = itemView.getContext();

        notesText = itemView.findViewById(R.id.notesText);
        postList = itemView.findViewById(R.id.postList);
        custom = itemView.findViewById(R.id.customGrid);

        adapter = new PostListAdapter();
    }

    @Override
    public void bind(Generic generic, int viewType) {

        LearningPost learningPost = generic.getDailyLearning();

        // With no post, the grid and the learnings list are hidden.
        if (learningPost != null) {
            custom.setVisibility(View.VISIBLE);
            postList.setVisibility(View.VISIBLE);
            custom.setPictures(learningPost, context);
            adapter.setItems(learningPost.getLearnings());
            adapter.setOnItemClickListener(data -> {
            });
        } else {
            custom.setVisibility(View.GONE);
            postList.setVisibility(View.GONE);
        }

        // The layout manager and adapter are attached on every bind, even while the list is
        // hidden, so a bound holder always has both.
        postList.setLayoutManager(new LinearLayoutManager(context));
        postList.setAdapter(adapter);
        if (learningPost != null && learningPost.getNotes() != null && !learningPost.getNotes().equals("")) {
            // Drops the last character of the notes, then doubles each line break; for example,
            // "Read\nPlay\n" becomes "Read\n\nPlay". A one-character note becomes empty but is
            // still shown.
            String raw = learningPost.getNotes().substring(0, learningPost.getNotes().length() - 1);
            raw = raw.replaceAll("\n", "\n\n");
            notesText.setText(raw);
            Linkify.addLinks(notesText, Linkify.WEB_URLS);
            // Notes are hidden below when the post has none.
            notesText.setVisibility(View.VISIBLE);
        } else {
            notesText.setVisibility(View.GONE);
        }
    }

}
