/*
 * Binds one search result row. The title is shown with each case-insensitive occurrence of the
 * query colored, and beneath it the uppercased ancestor path is joined by enlarged, colored " > "
 * separators. A single SpannableStringBuilder is filled for the title, cleared, then refilled for
 * the path, with spanEnd telling setSpan and setSpanSize where each span stops.
 */
package com.lanravio.teacherapp.ui.childprofile.mylearning.search.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.SearchItem;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class SearchListViewHolder extends BaseViewHolder<SearchItem> {

    private TextView title;
    private TextView path;
    private String searchText;
    private SpannableStringBuilder pathText;
    private int spanEnd;

    public SearchListViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.titleSearchCurr);
        path = itemView.findViewById(R.id.pathSearchCurr);
    }

    @Override
    public void bind(SearchItem item, int position) {
        spanEnd = 0;
        pathText = new SpannableStringBuilder(item.getCurriculum().getTitle());
        searchText = item.getSearchText();
        char[] arr = item.getCurriculum().getTitle().toCharArray();
        // highlight every case-insensitive occurrence of the search text in the title
        for (int j = 0; j < arr.length-searchText.length()+1; j++) {
            String s = "";
            for (int i = 0; i < searchText.length(); i++) {
                s+= String.valueOf(arr[j+i]);
            }
            if (s.equalsIgnoreCase(searchText)) {
                spanEnd = j + searchText.length();
                setSpan(searchText.length());
            }
        }
        title.setText(pathText);
        pathText.clear();
        for (String s : item.getPath()) {
            pathText.append(s.toUpperCase() + " > ");
            spanEnd = pathText.length();
            // Both spans cover the two characters "> " just appended, coloring them and enlarging
            // them by half.
            setSpan(2);
            setSpanSize(2);
        }
        // Cuts the trailing " > "; the path needs at least one entry, or the start index goes
        // negative.
        pathText.delete(pathText.length() - 3, pathText.length());
        path.setText(pathText);
    }

    /**
     * sin is the span length, counted back from spanEnd.
     */
    private void setSpan(int sin) {
        pathText.setSpan(new ForegroundColorSpan(Color.parseColor("#51c0e1")),
                spanEnd-sin,
                spanEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setSpanSize(int sin) {
        pathText.setSpan(new RelativeSizeSpan(1.5f),
                spanEnd-sin,
                spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
