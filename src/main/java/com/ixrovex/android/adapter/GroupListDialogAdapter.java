/*
 * Shows a list of groups for a dialog, each with a checked or unchecked mark. The adapter keeps
 * the caller's list itself, not a copy, and sorts it in place with GroupListComparator, so sorting
 * and addAtTop change the caller's list too. Clicks report the adapter position and the group to a
 * per-instance listener. Nothing here changes a group's selection, so the mark shows whatever
 * isSelected returns at the next bind.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.comparators.GroupListComparator;
import com.ixrovex.android.data.GroupIcons;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.GroupIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GroupListDialogAdapter extends RecyclerView.Adapter<GroupListDialogAdapter.GroupListDataHolder>{

    private Typeface mRegularTypeface;
    /**
     * This is an instance field, unlike in GroupListAdapter, so each dialog adapter has its own
     * listener.
     */
    private OnGroupItemClickListener onGroupItemClickListener;
    private ArrayList<Group> groupArrayList;
    private HashMap<String,GroupIcon> groupIcons;

    public GroupListDialogAdapter(ArrayList<Group> mGroupList, Typeface regularTypeface, Context context) {
        mRegularTypeface = regularTypeface;
        groupArrayList = mGroupList;
        // Sorting is skipped for a null list.
        if(groupArrayList != null)
            refreshData();
        groupIcons = new GroupIcons(context).getGroupIcons();
    }

    /**
     * Mutates the shared list, so the new group also appears in the caller's list. An empty list
     * gets a full refresh instead of an insert notification.
     */
    public void addAtTop(Group group) {

        if (groupArrayList != null) {
            if (groupArrayList.size() > 0) {
                groupArrayList.add(0, group);
                notifyItemInserted(0);
            } else {
                groupArrayList.add(group);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sorts the held list in place and sends no change notification of its own.
     */
    public void refreshData() {

        Collections.sort(groupArrayList,new GroupListComparator());
    }

    @Override
    public GroupListDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_dialog_group_list, parent, false);
        return new GroupListDataHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupListDataHolder holder, int position) {
        Group group = groupArrayList.get(position);
        holder.txt_list_item_group_name.setText(group.getName());

        // The label view is hidden for an empty label, and the text is set either way.
        if(group.getLabel().equalsIgnoreCase("")){
            holder.txt_list_item_group_label.setVisibility(View.GONE);
        }else {
            holder.txt_list_item_group_label.setVisibility(View.VISIBLE);
        }
        holder.txt_list_item_group_label.setText(group.getLabel());

        // Icon keys missing from GroupIcons fall back to the rocket drawable.
        if(groupIcons.containsKey(group.getIcon())){
            holder.img_list_item_group_list.setImageResource(groupIcons.get(group.getIcon()).getDrawableResource());
        }else {
            holder.img_list_item_group_list.setImageResource(R.drawable.icon_groupicon_rocket);
        }

        if(group.isSelected()){
            holder.img_list_item_selection_group.setImageResource(R.drawable.icon_checked);
        }else {
            holder.img_list_item_selection_group.setImageResource(R.drawable.icon_uncheck);
        }
    }

    @Override
    public int getItemCount() {
        return groupArrayList.size();
    }

    public void setOnGroupItemClickListener(OnGroupItemClickListener onItemClickListener) {
        onGroupItemClickListener = onItemClickListener;
    }
    public interface OnGroupItemClickListener{
        void onGroupDialogItemClick(int adapterPosition, Group group);
    }

    /**
     * This is an inner, non-static class, so it reads the typeface and list of its own adapter.
     * The listener is also read from its own adapter.
     */
    public class GroupListDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindView(R.id.txt_list_item_group_name)
        TextView txt_list_item_group_name;

        @BindView(R.id.txt_list_item_group_label)
        TextView txt_list_item_group_label;

        @BindView(R.id.img_list_item_selection_group)
        ImageView img_list_item_selection_group;

        @BindView(R.id.img_list_item_group_list)
        ImageView img_list_item_group_list;

        /**
         * The typeface is applied once per holder rather than per bind, since the adapter sets it
         * only in its constructor.
         */
        public GroupListDataHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            txt_list_item_group_name.setTypeface(mRegularTypeface);
            txt_list_item_group_label.setTypeface(mRegularTypeface);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is checked against NO_POSITION before use. The same position is both
            // passed on and used to pick the group from this adapter's list, so both refer to the
            // same row.
            if(onGroupItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                onGroupItemClickListener.onGroupDialogItemClick(getAdapterPosition(),
                        groupArrayList.get(getAdapterPosition()));
            }
        }
    }
}
