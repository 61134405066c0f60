/*
 * Shows direct-message conversations, each row a ChannelData or UserData, in a RecyclerView.
 * onCreateViewHolder inflates a row whose holder binds its views through Butter Knife.
 * onBindViewHolder hands the item to the holder's updateViews, which sets the name, the last
 * message, bold or regular text for unread state, an avatar with an initials placeholder, and a
 * separator line. The separator row comes from sepratorIndex, which only dataIsUpdated computes,
 * so callers should run it after changing the list and before rows are rebound; row clicks go to
 * the listener given to setOnItemClickListener.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.BaseItemInfo;
import com.ixrovex.android.model.ChannelData;
import com.ixrovex.android.model.UserData;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

/**
 * Adapter for showing list of Direct messages
 */
public class DmChannelListAdapter extends RecyclerView.Adapter<DmChannelListAdapter.DirectMessageViewHolder> {
    private ArrayList<BaseItemInfo> directMessageDataArrayList;
    private Context mContext;
    private onItemClickListener onItemClickListener;
    private static Typeface regularTypeface, boldTypeface;
    private static ImageLoader imageLoader;
    /**
     * Adapter position of the row that shows friend_list_separator; -1 matches no row until
     * dataIsUpdated finds one.
     */
    private int sepratorIndex = -1;

    public DmChannelListAdapter(ArrayList<BaseItemInfo> data, Context context, Typeface robotoRegular, Typeface robotoMedium) {
        this.directMessageDataArrayList = data;
        this.mContext = context;
        this.regularTypeface = robotoRegular;
        this.boldTypeface = robotoMedium;
        imageLoader = ImageLoader.getInstance();      //Image loader instance for async loading of images
    }

    @Override
    public DirectMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_direct_message, parent, false);

        return new DirectMessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DirectMessageViewHolder holder, int position) {
        // A null entry skips updateViews, so a recycled holder keeps whatever the previous item
        // drew.
        final BaseItemInfo data = directMessageDataArrayList.get(position);
        if (data != null) {
            holder.updateViews(data);
        }
        // Set again on every bind because holders are reused; it reports the item captured at bind
        // time, not the one at click time.
        holder.lyt_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (directMessageDataArrayList != null)
            return directMessageDataArrayList.size();
        else
            return 0;
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(BaseItemInfo data);
    }

    public class DirectMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public DirectMessageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @BindView(R.id.txt_name)
        TextView txt_name;
        @BindView(R.id.txt_latest_message)
        TextView txt_latest_message;
        @BindView(R.id.img_pic)
        ImageView img_pic;
        @BindView(R.id.img_pic_rounded)
        ImageView img_pic_rounded;
        @BindView(R.id.lyt_main)
        RelativeLayout lyt_main;
        @BindView(R.id.friend_list_separator)
        RelativeLayout friend_list_separator;

        public BaseItemInfo baseItemInfo;

        @Override
        public void onClick(View view) {
        }

        public void updateViews(BaseItemInfo baseItemInfo) {
            this.baseItemInfo = baseItemInfo;
            txt_name.setText(baseItemInfo.getUserName());
            Log.d("w", "updateViews() called with: data = [" + baseItemInfo + "]");
            // Cleared first so a recycled row never shows the previous conversation's message when
            // this one has none.
            txt_latest_message.setText("");
            if (baseItemInfo instanceof ChannelData) {
                ChannelData channelData = (ChannelData) baseItemInfo;
                if (channelData.getDirectMessages() != null && channelData.getDirectMessages().size() > 0) {
                    // Only the newest entry is shown, and only when its type is "directmessage".
                    if (channelData.getDirectMessages().get(channelData.getDirectMessages().size() - 1).getType().equals("directmessage"))
                        txt_latest_message.setText(channelData.getDirectMessages().get(channelData.getDirectMessages().size() - 1).getComment());
                }
            }
            // Unread conversations switch both name and message to the bold typeface given to the
            // constructor.
            if (baseItemInfo.isUnreadMessage()) {
                txt_name.setTypeface(boldTypeface);
                txt_latest_message.setTypeface(boldTypeface);

            } else {
                txt_name.setTypeface(regularTypeface);
                txt_latest_message.setTypeface(regularTypeface);
            }
            // With neither an avatar URL nor a color, the initials placeholder is drawn on the
            // accent color; otherwise the stored color is parsed and used. Either way the
            // placeholder goes in the display options, the load goes through the shared
            // ImageLoader, and only img_pic is left visible.
            if (baseItemInfo.getUserAvatarUrl().equalsIgnoreCase("") && baseItemInfo.getUserAvatarColor().equalsIgnoreCase("")) {

                img_pic.setImageResource(R.drawable.icon_default_profile_pic);
                TextDrawable txtImage = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(baseItemInfo.getUserName().toUpperCase()), ContextCompat.getColor(mContext, R.color.colorAccent), -1, R.dimen.invite_member_pic_circle_text_size, mContext);
                imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(baseItemInfo.getUserAvatarUrl(), mContext), img_pic, AppUtilityMethods.getImageLoaderDisplayOptions(txtImage));
                img_pic_rounded.setVisibility(View.GONE);
                img_pic.setVisibility(View.VISIBLE);
            } else {
                TextDrawable txtImage = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(baseItemInfo.getUserName().toUpperCase()), AppUtilityMethods.parseColor(baseItemInfo.getUserAvatarColor()), -1, R.dimen.invite_member_pic_circle_text_size, mContext);
                imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(baseItemInfo.getUserAvatarUrl(), mContext), img_pic, AppUtilityMethods.getImageLoaderDisplayOptions(txtImage));
                img_pic_rounded.setVisibility(View.GONE);
                img_pic.setVisibility(View.VISIBLE);
            }

            // Compared with the holder's current adapter position, so the separator follows the
            // row index chosen by dataIsUpdated, not the item itself.
            if (sepratorIndex == getAdapterPosition()) {
                friend_list_separator.setVisibility(View.VISIBLE);
            } else
                friend_list_separator.setVisibility(View.GONE);




        }

    }

    /**
     * Finds the first row that ends the leading group and puts the separator just below it. A
     * UserData ends it at once; any other element is cast to ChannelData, so the list must hold
     * only those two kinds, and a read channel ends it if it is inactive or sits at index
     * AppConstants.CHANNEL_SEPARATOR_COUNT - 1 or later. Example: index 0 unread, index 1 read
     * with getActive() false gives sepratorIndex 2. If no row qualifies, the old value stays.
     */
    public void dataIsUpdated() {
        for (int i = 0; i < directMessageDataArrayList.size(); i++) {
            BaseItemInfo data = directMessageDataArrayList.get(i);
            if (data instanceof UserData) {
                sepratorIndex = i + 1;
                break;
            } else {
                if (!directMessageDataArrayList.get(i).isUnreadMessage() && (!((ChannelData) data).getActive() || i >= AppConstants.CHANNEL_SEPARATOR_COUNT - 1)) {
                    sepratorIndex = i + 1;
                    break;
                }
            }
        }

    }



}
