/*
 * Binds one Post to a row that shows its curriculum path in upper case and lists the post's
 * curriculums in a nested list drawn by PostTextListAdapter. Every '>' separator in the path is
 * tinted, enlarged and set to normal style. The row's background is outlined in the post's
 * curriculum colour through the inherited setStrokeColor.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.learning.post;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanravio.common.pojo.curriculum.Post;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.common.ui.base.ClickListener;
import com.lanravio.common.ui.base.ItemClick;
import com.lanravio.teacherapp.R;

import java.util.ArrayList;

public class PostListViewHolder extends BaseViewHolder<Post> {

    /**
     * Each holder has one inner adapter, reused across binds; bind replaces its items every time.
     */
    private PostTextListAdapter adapter = new PostTextListAdapter();
    private RecyclerView postTextList;
    private TextView path;
    private LinearLayout layout;

    public PostListViewHolder(View view) {
        super(view);
        postTextList = (RecyclerView) view.findViewById(R.id.postTextList);
        path = (TextView) view.findViewById(R.id.pathTextView);
        layout = (LinearLayout) view.findViewById(R.id.postItem);
        // The postItem background must be a GradientDrawable, or this cast throws
        // ClassCastException.
        bgColor = (GradientDrawable) layout.getBackground();
    }

    @Override
    public void bind(Post item, int position) {
        // The inner adapter gets a fresh ArrayList copy of the curriculums rather than the Post's
        // own collection.
        adapter.setItems(new ArrayList<>(item.getCurriculums()));
        adapter.setOnItemClickListener(new ClickListener() {
            @Override
            public void onClickListener(ItemClick item) {

            }
        });
        postTextList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        postTextList.setAdapter(adapter);

        char[] path_arr = item.getPath().toUpperCase().toCharArray();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Highlight each '>' separator in the path
        for (int i = 0; i < path_arr.length; i++) {
            // Each loop step appends exactly one char, so i is also the builder's index and the
            // span [i, i+1) covers just that separator; for "math>algebra", the '>' at index 4 of
            // "MATH>ALGEBRA" gets all three spans.
            builder.append(path_arr[i]);
            if (path_arr[i] == '>') {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#51c0e1"));
                builder.setSpan(foregroundColorSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(1.2f), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.NORMAL), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        path.setText(builder);
        setStrokeColor(5, item.getCurriculum().getColor());
    }
}
