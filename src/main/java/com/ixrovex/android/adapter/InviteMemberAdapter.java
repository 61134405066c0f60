/*
 * Backs a searchable list of invite candidates, each row showing name, email, a checked or
 * unchecked mark and an avatar. Two lists are held: filteredRows is the full set the filter
 * searches, and rows is what the list shows, replaced by each filter result. Both must be supplied
 * through setRows and setFilteredRows before the list is drawn or filtered. Edited members are
 * swapped into one of the two lists, matched by email.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class InviteMemberAdapter extends BaseAdapter implements Filterable {

    /**
     * Members currently displayed; getCount, getItem and getView read only this list, and
     * publishResults overwrites it.
     */
    private ArrayList<InviteMember> rows;
    /**
     * Full list the filter searches; an empty query makes rows this same list object, so both
     * fields then point at one list.
     */
    private ArrayList<InviteMember> filteredRows;
    private ValueFilter valueFilter;
    private Typeface regularTypeface;
    private ImageLoader imageLoader;

    public void setFilteredRows(ArrayList<InviteMember> filteredRows) {
        this.filteredRows = filteredRows;
    }

    public InviteMemberAdapter(Typeface regularTypeface) {
        this.regularTypeface = regularTypeface;
        imageLoader = ImageLoader.getInstance();
    }

    public ArrayList<InviteMember> getRows() {
        return rows;
    }

    public void setRows(ArrayList<InviteMember> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        // Throws if setRows has not been called, so rows must be set before the adapter is
        // attached.
        return rows.size();
    }

    @Override
    public InviteMember getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same member gets a different id once filtering changes
        // the visible list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_invite_member, parent, false);
        }

        InviteMember dataItem = getItem(position);

        TextView memberNameTxt = (TextView) row.findViewById(R.id.txt_list_item_invite_member_name);
        TextView memberARoleTxt = (TextView) row.findViewById(R.id.txt_list_item_invite_member_email);
        ImageView invite_member_selcted = (ImageView) row.findViewById(R.id.img_list_item_selected);
        ImageView memberPicSimple = (ImageView) row.findViewById(R.id.img_list_item_member_pic);
        ImageView memberPicRounded = (ImageView) row.findViewById(R.id.img_list_item_member_pic_rounded);
        memberNameTxt.setText(dataItem.getName());
        memberARoleTxt.setText(dataItem.getEmail());
        memberNameTxt.setTypeface(regularTypeface);
        memberARoleTxt.setTypeface(regularTypeface);
        if (dataItem.isSelected()) {
            invite_member_selcted.setImageResource(R.drawable.icon_checked);
        } else {
            invite_member_selcted.setImageResource(R.drawable.icon_uncheck);
        }
        // With no photo URL and no avatar color, stored photo bytes go to the rounded view;
        // otherwise the image loader fills the plain view with an initials drawable in its display
        // options. Both views are toggled on every bind so a recycled row never shows both.
        if (dataItem.getPhotoUrl().equalsIgnoreCase("") && dataItem.getAvtarColor().equalsIgnoreCase("")) {
            if (dataItem.getPhoto() != null) {
                Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(dataItem.getPhoto()));
                memberPicRounded.setImageBitmap(bm);
                memberPicRounded.setVisibility(View.VISIBLE);
                memberPicSimple.setVisibility(View.GONE);
            } else {
                // Initials come from the upper-cased full name in accent color, e.g. "john smith"
                // becomes "JOHN SMITH" before getInitials; the photo URL passed on is empty on
                // this path.
                TextDrawable dr = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(dataItem.getName().toUpperCase()), ContextCompat.getColor(parent.getContext(), R.color.colorAccent), Color.WHITE, R.dimen.invite_member_pic_circle_text_size, parent.getContext());
                imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(dataItem.getPhotoUrl(), parent.getContext()), memberPicSimple, AppUtilityMethods.getImageLoaderDisplayOptions(dr));
                memberPicRounded.setVisibility(View.GONE);
                memberPicSimple.setVisibility(View.VISIBLE);
            }
        } else {
            // When a photo URL or avatar color exists, initials use the upper-cased first name and
            // the member's own color.
            TextDrawable dr = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(dataItem.getFirstName().toUpperCase()), AppUtilityMethods.parseColor(dataItem.getAvtarColor()), Color.WHITE, R.dimen.invite_member_pic_circle_text_size, parent.getContext());
            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(dataItem.getPhotoUrl(), parent.getContext()), memberPicSimple, AppUtilityMethods.getImageLoaderDisplayOptions(dr));
            memberPicRounded.setVisibility(View.GONE);
            memberPicSimple.setVisibility(View.VISIBLE);
        }
        return row;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Case-insensitive substring test on name or email: query "jo" keeps "John Doe" but
            // not "Ann Lee". A null or empty query returns the source list itself.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<InviteMember> filterList = new ArrayList<>();
                for (int i = 0; i < filteredRows.size(); i++) {
                    boolean boolName = filteredRows.get(i).getName().toUpperCase()
                            .contains((constraint.toString().toUpperCase()));
                    boolean boolEmail = filteredRows.get(i).getEmail().toUpperCase()
                            .contains((constraint.toString().toUpperCase()));
                    if (boolName || boolEmail) {
                        filterList.add(filteredRows.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filteredRows.size();
                results.values = filteredRows;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The displayed list is replaced, not merged, then the list view redraws.
            rows = (ArrayList<InviteMember>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Row in list view, such as {@link com.ixrovex.android.adapter.InviteMemberAdapter.Item}.
     */
    public static abstract class Row {
    }

    /**
     * Item in list.
     */
    public static final class Item extends Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    /**
     * Replaces the first member in the source list whose email equals the modified member's; rows
     * changes too only when it is the same list object.
     */
    public void applyChangesToRealData(InviteMember modifiedMember) {
        for (int i = 0; i < filteredRows.size(); i++) {
            if (filteredRows.get(i).getEmail().equals(modifiedMember.getEmail())) {
                filteredRows.set(i, modifiedMember);
                break;
            }
        }
    }

    /**
     * Replaces the first displayed member with a matching email; after an empty query this also
     * updates the source list, since both fields share one list. No redraw is triggered here.
     */
    public void applyChangesToBothData(InviteMember modifiedMember) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getEmail().equals(modifiedMember.getEmail())) {
                rows.set(i, modifiedMember);
                break;
            }
        }
    }

}
