/*
 * Shows a group's members as a list, each with a name, an avatar and, for invited members only, a
 * remove button. The list reads only rows, which must be set through setRows before display. A tap
 * on remove reaches the listener given to the constructor as the row's position, leaving the list
 * change and redraw to that listener. Each row is drawn in one of three modes: active bot, invited
 * member or regular member.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

public class MembersOfGroupAdapter extends BaseAdapter {

    private ArrayList<InviteMember> rows;

    private Typeface regularTypeface;
    private ImageLoader imageLoader;
    private ArrayList<InviteMember> filteredRows;
    private onRemoveButtonClickListener listener;
    private Context mContext;

    /**
     * Callback for the remove icon; receives the adapter position of the tapped row, which indexes
     * into rows.
     */
    public interface onRemoveButtonClickListener {
        void onRemoveItemClick(int position);
    }

    public void setFilteredRows(ArrayList<InviteMember> filteredRows) {
        this.filteredRows = filteredRows;
    }

    public MembersOfGroupAdapter(Typeface regularTypeface,Context context, onRemoveButtonClickListener listener) {
        this.regularTypeface = regularTypeface;
        imageLoader = ImageLoader.getInstance();
        mContext = context;
        this.listener = listener;
    }

    public ArrayList<InviteMember> getRows() {
        return rows;
    }

    public void setRows(ArrayList<InviteMember> rows) {
        this.rows = rows;
    }

    @Override
    public int getCount() {
        // rows must be set before the adapter is attached, or this throws.
        return rows.size();
    }

    @Override
    public InviteMember getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids shift when a member is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.list_item_assignee, parent, false);
        }

        InviteMember dataItem = getItem(position);
        TextView memberNameTxt = (TextView) row.findViewById(R.id.txt_list_item_invite_member_name);
        ImageView invite_member_selcted = (ImageView) row.findViewById(R.id.img_list_item_selected);
        ImageView memberPicSimple = (ImageView) row.findViewById(R.id.img_list_item_member_pic);
        ImageView remove = (ImageView) row.findViewById(R.id.remove_invited_user);
        // A new listener is attached on every bind so a recycled row reports its current position
        // rather than the one it was first inflated for.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveItemClick(position);
            }
        });
        //Remove selected icon
        invite_member_selcted.setVisibility(View.GONE);
        memberNameTxt.setText(dataItem.getName());
        memberNameTxt.setTypeface(regularTypeface);

        // The bot check comes first, so a member flagged both bot-active and invited is drawn as
        // the bot: fixed label, black text, no remove button and a fixed image address with no
        // initials drawable.
        if (dataItem.isBotActive()) {
            memberNameTxt.setText(parent.getContext().getString(R.string.squidee_squidBot));
            memberNameTxt.setTextColor(Color.BLACK);
            remove.setVisibility(View.GONE);
            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl("http://assets.example/uploads/helper-bot.png", parent.getContext()), memberPicSimple);
        } else if (dataItem.isInvited()) {
            // The invited label is appended to the first name before initials are taken, so the
            // initials come from the combined text rather than the first name alone.
            String firstName = dataItem.getFirstName() + " " + parent.getContext().getString(R.string.invited);
            memberNameTxt.setText(firstName);
            TextDrawable dr = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(firstName), AppUtilityMethods.parseColor(dataItem.getAvtarColor()), Color.WHITE, R.dimen.invite_member_pic_circle_text_size, parent.getContext());
            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(dataItem.getPhotoUrl(), parent.getContext()), memberPicSimple, AppUtilityMethods.getImageLoaderDisplayOptions(dr));
            // The remove button is set in every branch because recycled rows keep the last
            // visibility. Only invited members can be removed.
            remove.setVisibility(View.VISIBLE);
        } else {
            // Regular members get initials from the first name in their own avatar color, passed
            // to the image loader's display options along with the photo URL.
            TextDrawable dr = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(dataItem.getFirstName()), AppUtilityMethods.parseColor(dataItem.getAvtarColor()), Color.WHITE, R.dimen.invite_member_pic_circle_text_size, parent.getContext());
            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(dataItem.getPhotoUrl(), parent.getContext()), memberPicSimple, AppUtilityMethods.getImageLoaderDisplayOptions(dr));
            remove.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * Row in list view, such as {@link MembersOfGroupAdapter.Item}.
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

}
