/*
 * Wraps a base adapter and inserts section header rows into its list for a GridLayoutManager grid.
 * setSections turns each section's base position into a position in the combined list and keys a
 * SparseArray by it; every other method maps combined positions back to base positions through
 * that array. View types are shifted by one to keep type 0 for headers, and the span lookup set in
 * the constructor makes each header fill a whole row. Any change in the base adapter triggers a
 * full refresh, and an empty base adapter hides the headers as well.
 */
package com.lanravio.common.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The daily report's variant of SectionedGridRecyclerViewAdapter: section rows are inserted before
 * given base positions, and each section row also has selection views ("Select"/"Done") whose
 * texts the page sets. Taps on a section's texts and selection views go to the listener; the
 * section's tag is set on its text views.
 */
public class DRSectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base view types are stored one higher in getItemViewType and lowered again in
     * onCreateViewHolder, so they never meet this value.
     */
    private static final int SECTION_TYPE = 0;

    public interface OnSectionViewClickListener {
        void onSelectionViewClick(View selectionView);

        void onTextViewClick(View textView);
    }

    /**
     * False while the base adapter is empty, which makes getItemCount return 0 so headers never
     * show without items.
     */
    private boolean mValid = true;
    private final RecyclerView.Adapter mBaseAdapter;
    private final Context mContext;
    private final int mSectionResourceId;
    private final int[] mTextResourceId;
    private final int[] mSelectionViewIds;
    private int[] mSelectionTexts;
    private final OnSectionViewClickListener mListener;
    /**
     * Keyed by each header's combined position; SparseArray keeps keys in ascending order, which
     * the early break in sectionedPositionToPosition depends on.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();

    public DRSectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int[] textResourceId,
                                              int[] selectionViewIds, RecyclerView recyclerView,
                                              RecyclerView.Adapter baseAdapter, OnSectionViewClickListener listener) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mSelectionViewIds = selectionViewIds;
        mBaseAdapter = baseAdapter;
        mListener = listener;

        // Ranged changes are also forwarded as a full refresh, because an inserted or removed item
        // shifts the combined position of every later row.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });

        // The recycler view must already use a GridLayoutManager, or this cast throws; the lookup
        // below replaces any set earlier.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Looks up the header's text and selection views once, in the order of the given id arrays;
     * binding indexes section texts and selection texts in that same order.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        private final List<TextView> textViews = new ArrayList<>();
        private final List<TextView> selectionViews = new ArrayList<>();

        SectionViewHolder(View view, int[] textViewIds, int[] selectionViewIds) {
            super(view);
            for (int id : textViewIds) {
                textViews.add((TextView) view.findViewById(id));
            }
            for (int id : selectionViewIds) {
                selectionViews.add((TextView) view.findViewById(id));
            }
        }
    }

    /**
     * The texts (string resources) of the selection views, in selection view id order.
     */
    public void setSelectionView(int[] stringRes) {
        mSelectionTexts = stringRes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId, mSelectionViewIds);
        }
        // Removes the one added in getItemViewType so the base adapter sees its own view type.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            Section section = mSections.get(position);
            SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            holder.itemView.setTag(section.tag);
            for (int i = 0; i < sectionHolder.textViews.size(); i++) {
                TextView textView = sectionHolder.textViews.get(i);
                // section.text needs at least as many entries as there are text view ids, or this
                // index runs past its end.
                textView.setText(section.text[i]);
                textView.setTag(section.tag);
                // Tags and listeners are set on every bind because a recycled holder may now show
                // another section; the tag tells the listener which section was tapped.
                textView.setOnClickListener(mListener::onTextViewClick);
            }
            for (int i = 0; i < sectionHolder.selectionViews.size(); i++) {
                TextView selectionView = sectionHolder.selectionViews.get(i);
                // Without texts from setSelectionView, or for views beyond their count, the view
                // keeps the text it already has.
                if (mSelectionTexts != null && i < mSelectionTexts.length) {
                    selectionView.setText(mSelectionTexts[i]);
                }
                selectionView.setTag(section.tag);
                selectionView.setOnClickListener(mListener::onSelectionViewClick);
            }
            return;
        }
        mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public void setSections(List<Section> sections) {
        mSections.clear();
        List<Section> sorted = new ArrayList<>(sections);
        // Sorting by base position lets each header's offset equal the number of headers placed
        // before it.
        Collections.sort(sorted, (o, o1) -> Integer.compare(o.firstPosition, o1.firstPosition));
        int offset = 0;
        for (Section section : sorted) {
            // Example: sections at base positions 0 and 3 get combined positions 0 and 4, since
            // the first header pushes the second down one row; two sections at the same base
            // position land on consecutive rows.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    /**
     * Subtracts the number of headers at or before the position. Example: with headers at combined
     * 0 and 4, combined 5 passes both keys and maps to base 3, while a header position returns
     * NO_POSITION.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index, so the first gets
        // MAX_VALUE, the second MAX_VALUE - 1, and each header has its own id.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        return mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0;
    }

    /**
     * firstPosition is the base position the header goes in front of; sectionedPosition has no
     * meaning until setSections writes it.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence[] text;
        Object tag;

        public Section(int firstPosition, CharSequence[] text, Object tag) {
            this.firstPosition = firstPosition;
            this.text = text;
            this.tag = tag;
        }
    }
}
