/*
 * Wraps a base adapter for a grid, inserting section title rows before given base positions plus
 * optional full-width header and footer views. Positions pass through three layers: the adapter
 * position, minus one when a header exists, gives the sectioned position, and subtracting the
 * section rows at or before it gives the base position. Any change in the base adapter triggers a
 * full refresh. The span lookup set up in the constructor makes header, footer and section rows
 * take the whole grid width.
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
import java.util.Arrays;
import java.util.List;

public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base view types are shifted up by one so a base type of 0 never equals SECTION_TYPE;
     * onCreateViewHolder shifts them back.
     */
    private static final int SECTION_TYPE = 0;
    private static final int HEADER_TYPE = 100;
    private static final int FOOTER_TYPE = 101;

    /**
     * False while the base adapter is empty, which hides the section rows so only the header and
     * footer count.
     */
    private boolean mValid = true;
    private LayoutInflater mLayoutInflater;
    private RecyclerView.Adapter mBaseAdapter;
    private RecyclerView mRecyclerView;
    private final Context mContext;

    /**
     * Keyed by sectioned position; SparseArray keeps keys sorted, which the early break in both
     * conversion loops depends on.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    private View header;
    private View footer;

    public View getHeader() {
        return header;
    }

    public void setHeader(View header) {
        this.header = header;
    }

    public View getFooter() {
        return footer;
    }

    public void setFooter(View footer) {
        this.footer = footer;
    }

    private int mSectionResourceId;
    private int[] mTextResourceId;

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int[] textResourceId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        mRecyclerView = recyclerView;

        // Every kind of base change just recomputes mValid and refreshes all rows rather than
        // forwarding the changed range.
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

        // The RecyclerView's layout manager must already be a GridLayoutManager when this adapter
        // is constructed.
        final GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 && header != null) {
                    return layoutManager.getSpanCount();
                } else if (footer != null && position == getItemCount()-1) {
                    return layoutManager.getSpanCount();
                }
                int adjustedPosition = header != null ? position - 1 : position;
                return (isSectionHeaderPosition(adjustedPosition)) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        private List<TextView> textViews = new ArrayList<>();

        /**
         * TextViews are kept in the order of textViewIds, and binding fills view i with section
         * text i, so each section needs at least that many texts.
         */
        public SectionViewHolder(View view, int[] textViewIds) {
            super(view);
            for(int i = 0; i < textViewIds.length; i++) {
                textViews.add(i, (TextView) view.findViewById(textViewIds[i]));
            }
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        } else if (viewType == HEADER_TYPE) {
            return new HeaderViewHolder(header);
        } else if (viewType == FOOTER_TYPE) {
            return new FooterViewHolder(footer);
        } else {
            return mBaseAdapter.onCreateViewHolder(parent, viewType-1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows are views supplied ready-made, so nothing is bound to them.
        if ((header != null && position == 0) || (footer != null && position == getItemCount() - 1)) {
            return;
        }

        int adjustedPosition = header == null ? position : position - 1;
        if (isSectionHeaderPosition(adjustedPosition)) {
            // The cast holds because getItemViewType reports SECTION_TYPE for exactly these
            // positions.
            for (int i = 0; i < ((SectionViewHolder) holder).textViews.size(); i++) {
                ((SectionViewHolder) holder).textViews.get(i).setText(mSections.get(adjustedPosition).text[i]);
                holder.itemView.setTag(mSections.get(adjustedPosition).tag);
            }

            return;
        }

        mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(adjustedPosition));
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null && position == 0) {
            return HEADER_TYPE;
        }
        if (footer != null && position == getItemCount() -1) {
            return FOOTER_TYPE;
        }

        int adjustedPosition = header != null ? position -1 : position;
        return (isSectionHeaderPosition(adjustedPosition))
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(adjustedPosition)) +1;
    }

    public void setSections(Section[] sections) {
        mSections.clear();

        // Sorting by firstPosition, which reorders the caller's array, lets each section's row
        // shift by the number of sections before it. Sections at base positions 0 and 3 land at 0
        // and 4, giving rows S, b0, b1, b2, S, b3.
        Arrays.sort(sections, (o, o1) -> (o.firstPosition == o1.firstPosition)
                ? 0
                : ((o.firstPosition < o1.firstPosition) ? -1 : 1));

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Counts sections whose firstPosition is at or before the base position; with sections at 0
     * and 3, base position 3 maps to 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Section rows map to NO_POSITION; otherwise each section row at or before the position is
     * subtracted, so sectioned 5 maps back to base 3 in the same example.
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
        if (position == 0 && header != null) {
            // Header and footer rows use the ids of their views.
            return header.getId();
        } else if (position == getItemCount()-1 && footer != null) {
            return footer.getId();
        }
        int adjustedPosition = header == null ? position : position - 1;
        // Section rows get ids counting down from Integer.MAX_VALUE by their index, so the second
        // section gets Integer.MAX_VALUE - 1.
        return isSectionHeaderPosition(adjustedPosition)
                ? Integer.MAX_VALUE - mSections.indexOfKey(adjustedPosition)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(adjustedPosition));
    }

    @Override
    public int getItemCount() {
        int offset = header == null ? 0 : 1;
        offset += footer == null ? 0 : 1;
        // Example: 10 base items, 2 sections, a header and a footer give 14 rows; with an empty
        // base only the header and footer remain, 2.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0) + offset;
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence[] text;
        Object tag;

        public Section(int firstPosition, CharSequence[] text) {
            this.firstPosition = firstPosition;
            this.text = text;
        }

        public Section(int firstPosition, CharSequence[] text, Object tag) {
            this.firstPosition = firstPosition;
            this.text = text;
            this.tag = tag;
        }

        public CharSequence[] getText() {
            return text;
        }
    }



}
