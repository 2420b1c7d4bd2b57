/*
 * Shows one daily post as a header path plus a nested list of its objectives. The constructor
 * looks up the views once and creates one nested adapter per holder. That adapter is refilled on
 * every bind, so a recycled holder shows the new post's objectives. The header is rebuilt as
 * styled text with each '>' highlighted, and the row border takes the post's color.
 */
package com.lanravio.common.ui.journal.post;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.R;
import com.lanravio.common.pojo.curriculum.net.dailypost.LearningsDailyPost;
import com.lanravio.common.ui.journal.base.BaseViewHolder;

public class PostListViewHolder extends BaseViewHolder<LearningsDailyPost> {

    private LinearLayout layout;
    private RecyclerView postTextList;
    private TextView path;
    private Context context;
    /**
     * Owned by this holder and reused across binds instead of being recreated per item.
     */
    private PostTexListAdapter adapter;


    public PostListViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        postTextList = itemView.findViewById(R.id.postTextList);
        layout = itemView.findViewById(R.id.postItem);
        path = itemView.findViewById(R.id.pathTextView);
        adapter = new PostTexListAdapter();
        // The postItem background must be a GradientDrawable or this cast throws; it is stored in
        // the inherited bgColor field, which setStrokeColor later works on.
        bgColor = (GradientDrawable) layout.getBackground();
    }

    @Override
    public void bind(LearningsDailyPost item, int position) {
        // Items are set before the adapter is attached below, so the nested list draws the current
        // post's objectives on its first layout.
        adapter.setItems(item.getObjectives());
        adapter.setOnItemClickListener(itemClick -> {
        });

        // With a null header the path is cleared; the list setup and stroke color apply either way.
        if (item.getHeader() != null) {
            char[] headerText = item.getHeader().toCharArray();

            SpannableStringBuilder str = new SpannableStringBuilder();
            // One character is appended per pass and str starts empty, so i is also that
            // character's index in str. For header "A>B" the '>' sits at index 1, and the spans
            // cover range 1 to 2.
            for (int i = 0; i < headerText.length; i++) {
                str.append(headerText[i]);

                if (headerText[i] == '>') {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#51c0e1"));
                    // EXCLUSIVE_EXCLUSIVE keeps the span on this one character only, so characters
                    // appended later are not colored.
                    str.setSpan(foregroundColorSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.3f);
                    // The separator is drawn at 1.3 times the surrounding text size.
                    str.setSpan(sizeSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
            path.setText(str);
        } else {
            path.setText("");
        }

        // A new layout manager is created on every bind and replaces any earlier one on the nested
        // list.
        postTextList.setLayoutManager(new LinearLayoutManager(context));
        postTextList.setAdapter(adapter);
        setStrokeColor(item.getColor());
    }
}
