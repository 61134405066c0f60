/*
 * Shows group templates as rows with a background, a title and an icon, and marks one chosen row
 * by showing its icon. selectedItem is the chosen position, with -1 meaning none. setSelectedItem
 * only stores it, so a row changes only when it is next bound. A tap reports the row's current
 * adapter position to the listener.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovex.android.R;
import com.ixrovex.android.model.GroupTemplate;

import java.util.List;

public class GroupTemplateAdapter extends RecyclerView.Adapter<GroupTemplateAdapter.ViewHolder> {

    private final List<GroupTemplate.GroupTemplateData> mValues;
    private final OnAdapterInteractionListener mListener;
    Context mContext;
    /**
     * -1 matches no position, so every icon starts hidden.
     */
    private int selectedItem = -1;

    public GroupTemplateAdapter(Context context, List<GroupTemplate.GroupTemplateData> items, OnAdapterInteractionListener listener) {
        mValues = items;
        mListener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_group_template, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.icon.setImageResource(mValues.get(position).pic);
        holder.title.setText(mValues.get(position).title);

        holder.background.setBackground(mContext.getResources().getDrawable(mValues.get(position).background));
        // Only the selected row shows its icon. For example, with selectedItem 2, rows 0, 1 and 3
        // hide it.
        if (selectedItem == position){
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // A new listener is set on every bind. It reads getAdapterPosition at tap time, so it
        // reports the row's current position even if items have moved since binding.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onAdapterInteraction(holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        // No notify call follows, so visible rows keep their old icon state until they are
        // rebound.
        this.selectedItem = selectedItem;
    }

    public interface OnAdapterInteractionListener {

        void onAdapterInteraction(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView icon;
        public RelativeLayout background;
        public TextView title;
        public GroupTemplate.GroupTemplateData mItem;
        public View selector;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            icon = (ImageView) view.findViewById(R.id.content);
            background = (RelativeLayout) view.findViewById(R.id.lyt_bg);
            title = (TextView) view.findViewById(R.id.title);
        }
    }
}
