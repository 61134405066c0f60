package com.afollestad.sectionedrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for SectionedRecyclerViewAdapter of com.afollestad:sectioned-recyclerview, which is
 * not served for androidx: the 0.2.x API the adapters call. Each section is a header row followed
 * by its items; adapter positions count the header rows. A section without items shows no header
 * unless shouldShowHeadersForEmptySections(true).
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int VIEW_TYPE_HEADER = -2;
    private boolean showHeadersForEmptySections;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    public abstract int getItemViewType(int section, int relativePosition, int absolutePosition);

    public int getHeaderViewType(int section) {
        return VIEW_TYPE_HEADER;
    }

    public final void shouldShowHeadersForEmptySections(boolean show) {
        showHeadersForEmptySections = show;
    }

    /**
     * The section of an adapter position and the item's place in it, -1 for the header row.
     */
    private int[] locate(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getItemCount(section);
            if (count == 0 && !showHeadersForEmptySections) continue;
            if (position <= count) return new int[]{section, position - 1};
            position -= count + 1;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final int getItemCount() {
        int total = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int count = getItemCount(section);
            if (count > 0 || showHeadersForEmptySections) total += count + 1;
        }
        return total;
    }

    @Override
    public final int getItemViewType(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? getHeaderViewType(place[0]) : getItemViewType(place[0], place[1], position);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int[] place = locate(position);
        if (place[1] < 0) onBindHeaderViewHolder(holder, place[0]);
        else onBindViewHolder(holder, place[0], place[1], position);
    }
}
