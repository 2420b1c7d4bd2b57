/*
 * Renders one search result as two styled texts. The first is the item's title with each
 * case-insensitive occurrence of the query coloured. The second is the ancestor path in upper case
 * joined by " > ", with each separator coloured and enlarged. A single SpannableStringBuilder
 * serves both texts, and spanEnd positions the spans.
 */
package com.lanravio.teacherapp.ui.dailyreport.learning.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanravio.common.pojo.curriculum.SearchItem;
import com.lanravio.common.ui.base.BaseViewHolder;
import com.lanravio.teacherapp.R;

public class SearchListViewHolder extends BaseViewHolder<SearchItem> {
    private TextView title, path;
    private SpannableStringBuilder pathText;
    private int spanEnd;
    private String searchText;

    public SearchListViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.titleSearchCurr);
        path = itemView.findViewById(R.id.pathSearchCurr);
    }

    @Override
    public void bind(SearchItem searchItem, int position) {
        // spanEnd is the exclusive end of the next span; setSpan and setSpanSize cover the given
        // number of characters before it.
        spanEnd = 0;
        pathText = new SpannableStringBuilder(searchItem.getCurriculum().getTitle());
        searchText = searchItem.getSearchText();

        char[] charArray = searchItem.getCurriculum().getTitle().toCharArray();
        // Slides a window the length of the query over the title. For "Reading" and "read",
        // positions 0 to 3 are checked and 0 to 4 is coloured once. A title shorter than the query
        // runs no iterations.
        for (int i = 0; i < (charArray.length - searchText.length()) + 1; i++) {
            String textToCheck = "";
            for (int j = 0; j < searchText.length(); j++) {
                textToCheck = textToCheck + String.valueOf(charArray[i + j]);
            }
            if (textToCheck.equalsIgnoreCase(searchText)) {
                this.spanEnd = (i + searchText.length());
                setSpan(searchText.length());
            }
        }
        title.setText(pathText);
        // Cleared after the title is set, so the builder can be reused for the path text.
        pathText.clear();

        for (String titleSerial : searchItem.getPath()) {
            pathText.append(titleSerial.toUpperCase()).append(" > ");
            spanEnd = pathText.length();
            // The spans cover the last two characters appended, the "> " of the separator.
            setSpan(2);
            setSpanSize(2);
        }
        // Removes the final " > "; this expects a non-empty path, and SearchFragment always puts
        // the root label first.
        pathText.delete(pathText.length() - 3, pathText.length());
        path.setText(pathText);
    }

    private void setSpan(int to) {
        // Fixed highlight colour shared by query matches and path separators.
        pathText.setSpan(new ForegroundColorSpan(Color.parseColor("#51c0e1")), spanEnd - to, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setSpanSize(int to) {
        pathText.setSpan(new RelativeSizeSpan(1.5f), spanEnd - to, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
