/*
 * Lists groups in a RecyclerView, sorted by GroupListComparator, with a name, an optional label,
 * an invitation marker and an icon looked up by key. The adapter copies the values of a HashMap
 * into its own list, and setmGroups replaces the map and rebuilds that list. The typeface and the
 * click listener are static, so they are shared by every instance of this adapter and read by the
 * static holder class. Each bind hands the holder the current list so that a click can resolve its
 * position.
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

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupListDataHolder>{

    /**
     * Static so the static holder can read it. Each new adapter overwrites it for holders created
     * afterwards.
     */
    private static Typeface mRegularTypeface;
    /**
     * Static, so setting it on one adapter replaces the listener seen by the holders of every
     * GroupListAdapter.
     */
    private static OnGroupItemClickListener onGroupItemClickListener;
    private ArrayList<Group> groupArrayList;
    private HashMap<String, Group> mGroups;
    private HashMap<String,GroupIcon> groupIcons;

    public GroupListAdapter(HashMap<String, Group> mGroupHashMap, Typeface regularTypeface, Context context) {
        mGroups = mGroupHashMap;
        refreshData();
        mRegularTypeface = regularTypeface;
        groupIcons = new GroupIcons(context).getGroupIcons();
    }

    public void setmGroups(HashMap<String, Group> mGroups) {
        this.mGroups = mGroups;
        refreshData();
    }

    /**
     * Inserts into the list only, not into mGroups, so the next refreshData (via setmGroups) drops
     * the group unless the map also holds it. On an empty list a full refresh is used instead of
     * an insert notification.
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

    private void refreshData() {

        groupArrayList = new ArrayList<>(mGroups.values());
        Collections.sort(groupArrayList,new GroupListComparator());
    }

    @Override
    public GroupListDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group, parent, false);
        return new GroupListDataHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupListDataHolder holder, int position) {
        // refreshData builds a new list each time, so after a rebuild a holder keeps the old list
        // until it is bound again.
        holder.groups = groupArrayList;
        Group group = groupArrayList.get(position);
        holder.txt_list_item_group_name.setText(group.getName());
        // An empty label hides the label view, and GONE also removes its space in the row.
        if(group.getLabel().equalsIgnoreCase("")){
            holder.txt_list_item_group_label.setVisibility(View.GONE);
        }else {
            holder.txt_list_item_group_label.setVisibility(View.VISIBLE);
        }
        holder.txt_list_item_group_label.setText(group.getLabel());
        if(group.isInvitation()){
            holder.txt_list_item_group_notification.setVisibility(View.VISIBLE);
            holder.txt_list_item_group_notification.setText("!");
        }else {
            holder.txt_list_item_group_notification.setVisibility(View.GONE);
        }


        // Icon keys not found in GroupIcons fall back to the rocket drawable.
        if(groupIcons.containsKey(group.getIcon())){
            holder.img_list_item_group_list.setImageResource(groupIcons.get(group.getIcon()).getDrawableResource());
        }else {
            holder.img_list_item_group_list.setImageResource(R.drawable.icon_groupicon_rocket);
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
        void onGroupItemClick(View view, Group group);
    }

    public static class GroupListDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindView(R.id.txt_list_item_group_name)
        TextView txt_list_item_group_name;

        @BindView(R.id.txt_list_item_group_label)
        TextView txt_list_item_group_label;

        @BindView(R.id.txt_list_item_group_notification)
        TextView txt_list_item_group_notification;

        @BindView(R.id.img_list_item_group_list)
        ImageView img_list_item_group_list;

        private ArrayList<Group> groups;

        public GroupListDataHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            txt_list_item_group_name.setTypeface(mRegularTypeface);
            txt_list_item_group_label.setTypeface(mRegularTypeface);
            txt_list_item_group_notification.setTypeface(mRegularTypeface);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION is returned while the holder has no settled adapter position, for
            // example during removal, so no click is reported then.
            if(onGroupItemClickListener != null && groups != null && position != RecyclerView.NO_POSITION){
                // Looks up the group in the list of the adapter that bound this holder at click time.
                onGroupItemClickListener.onGroupItemClick(v, groups.get(position));
            }
        }
    }
}
