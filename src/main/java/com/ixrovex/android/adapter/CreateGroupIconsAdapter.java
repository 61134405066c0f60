/*
 * Backs an adapter view of group icons in which one icon is tinted as selected, and a tap selects
 * an icon and reports its name. The icons are the map's values, sorted once in the constructor by
 * GroupIconsComparator. selectedPosition is the only selection state. It starts at 0, so the first
 * sorted icon carries the accent tint until another is tapped, and every tap redraws all items.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.ixrovex.android.R;
import com.ixrovex.android.comparators.GroupIconsComparator;
import com.ixrovex.android.model.GroupIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CreateGroupIconsAdapter extends BaseAdapter {
    private ArrayList<GroupIcon> groupIconList;
    private HashMap<String, GroupIcon> groupIcons;
    private Context mContext;
    private onGroupIconSelectedListener onGroupIconSelectedListener;
    /**
     * A position in the sorted groupIconList. It is not an icon name.
     */
    private int selectedPosition = 0;

    public CreateGroupIconsAdapter(HashMap<String, GroupIcon> groupIcons, Context mContext) {
        this.mContext = mContext;
        this.groupIcons = groupIcons;
        this.groupIconList = new ArrayList<>(this.groupIcons.values());
        Collections.sort(this.groupIconList, new GroupIconsComparator());
    }

    public void setOnGroupIconSelectedListener(CreateGroupIconsAdapter.onGroupIconSelectedListener onGroupIconSelectedListener) {
        this.onGroupIconSelectedListener = onGroupIconSelectedListener;
    }

    @Override
    public int getCount() {
        return groupIconList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.popup_create_group_list_item, parent, false);

            holder = new ViewHolder();
            holder.img_list_item_create_group_popup = view.findViewById(R.id.img_list_item_create_group_popup);
            holder.lnr_list_item_create_group_popup = view.findViewById(R.id.lnr_list_item_create_group_popup);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GroupIcon targetIcon = groupIconList.get(position);
        holder.img_list_item_create_group_popup.setImageResource(targetIcon.getDrawableResource());

        // For example, tapping the icon at position 2 sets selectedPosition to 2 and redraws. Icon
        // 2 then gets colorAccent and icon 0 goes back to create_group_icon_color.
        if (position == selectedPosition) {
            holder.img_list_item_create_group_popup.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.colorAccent));
        } else {
            // Every bind sets a color filter, so a recycled view never keeps the previous item's
            // tint.
            holder.img_list_item_create_group_popup.setColorFilter(ContextCompat.getColor(parent.getContext(), R.color.create_group_icon_color));
        }

        holder.lnr_list_item_create_group_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGroupIconSelectedListener != null) {
                    // The listener runs before selectedPosition changes, so during the callback
                    // the adapter still reports the old selection.
                    onGroupIconSelectedListener.onGroupIconSelected(groupIconList.get(position).getName());
                }

                selectedPosition = position;
                // The selection moves only through this tap. No method sets it from outside, and
                // reports and redraws happen even when the same icon is tapped again.
                notifyDataSetChanged();
            }
        });

        view.setTag(holder);

        return view;
    }

    private class ViewHolder {
        public ImageView img_list_item_create_group_popup;
        public LinearLayout lnr_list_item_create_group_popup;

    }

    public interface onGroupIconSelectedListener {
        void onGroupIconSelected(String groupName);
    }
}
