/*
 * Backs a searchable list of invite members, showing each member's name, a checked or unchecked
 * mark and an avatar. It keeps two lists. filteredRows is the source that the search reads, and
 * rows is what getCount, getItem and getView read. Both setters must be called before the list is
 * shown or filtered: the count reads rows, and filtering reads filteredRows. A search replaces
 * rows with its matches on the UI thread, and an empty search makes rows the very same list object
 * as filteredRows.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

public class AssignedToAdapter extends BaseAdapter implements Filterable {
    /**
     * The list on screen. After any search it is whatever list publishResults last delivered.
     */
    private ArrayList<InviteMember> rows;
    /**
     * The list the search reads from. Filtering never narrows it, despite its name.
     */
    private ArrayList<InviteMember> filteredRows;

    /**
     * Created on the first getFilter call and then reused, so every search goes through one Filter
     * instance.
     */
    private ValueFilter valueFilter;

    private Typeface regularTypeface;

    private ImageLoader imageLoader;

    public AssignedToAdapter(Typeface typeface) {
        this.regularTypeface = typeface;
        imageLoader = ImageLoader.getInstance();
    }

    public void setFilteredRows(ArrayList<InviteMember> rows) {
        this.filteredRows = rows;
    }

    public ArrayList<InviteMember> getRows() {
        return this.rows;
    }

    public void setRows(ArrayList<InviteMember> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        // rows must be set before the list asks for its count, otherwise this throws a
        // NullPointerException.
        return rows.size();
    }

    @Override
    public InviteMember getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move to other members whenever a search changes
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused and a new one is inflated only when none is given. The
        // three child views are still looked up again on every call.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_assignee, parent, false);
        }

        InviteMember inviteMember = getItem(position);
        TextView txt_list_item_invite_member_name = convertView.findViewById(R.id.txt_list_item_invite_member_name);
        ImageView img_list_item_selected = convertView.findViewById(R.id.img_list_item_selected);
        ImageView img_list_item_member_pic = convertView.findViewById(R.id.img_list_item_member_pic);

        txt_list_item_invite_member_name.setText(inviteMember.getName());
        txt_list_item_invite_member_name.setTypeface(regularTypeface);

        // Both branches set an image, so a recycled row never keeps the previous member's mark.
        if (inviteMember.isSelected()) {
            img_list_item_selected.setImageResource(R.drawable.icon_checked);
        } else {
            img_list_item_selected.setImageResource(R.drawable.icon_uncheck);
        }

        // The initials drawable uses the first name and the member's avatar color. It is built on
        // every bind and passed into the display options of the photo load below.
        TextDrawable textDrawableWithInitials = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(inviteMember.getFirstName()), AppUtilityMethods.parseColor(inviteMember.getAvtarColor()), Color.WHITE, R.dimen.invite_member_pic_circle_text_size, parent.getContext());
        imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(inviteMember.getPhotoUrl(), parent.getContext()), img_list_item_member_pic, AppUtilityMethods.getImageLoaderDisplayOptions(textDrawableWithInitials));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching upper-cases both sides and checks for a substring. For example, "an"
            // matches both "Anna" and "Joan". A null or empty constraint returns the whole source.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<InviteMember> filterList = new ArrayList<InviteMember>();
                for (int i = 0; i < filteredRows.size(); i++) {
                    if ((filteredRows.get(i).getName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(filteredRows.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filteredRows.size();
                // This is the source list itself and not a copy, so after publishResults rows and
                // filteredRows are one object.
                results.values = filteredRows;
            }
            return results;
        }

        //Invoked from the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering only ever stores an ArrayList in values, so this cast holds.
            rows = (ArrayList<InviteMember>) results.values;
            notifyDataSetChanged();
        }
    }

    public static abstract class Row {
    }

    public static final class Item extends Row {
        public final String text;

        public Item(String text) {
            this.text = text;
        }
    }

    /**
     * Replaces the first member in filteredRows whose user id equals the given one. Nothing
     * happens when no id matches, and no redraw is requested.
     */
    public void applyChangesToRealData(InviteMember mInviteMember) {
        for (int i = 0; i < filteredRows.size(); i++) {
            if (filteredRows.get(i).getUserId().equals(mInviteMember.getUserId())) {
                filteredRows.set(i, mInviteMember);
                break;
            }
        }
    }

    /**
     * Only rows, the displayed list, is updated here. When rows is the same object as filteredRows
     * after an empty search, the source changes as well. The caller must request a redraw.
     */
    public void applyChangesToBothData(InviteMember mInviteMember) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getUserId().equals(mInviteMember.getUserId())) {
                rows.set(i, mInviteMember);
                break;
            }
        }
    }
}
