/*
 * Lists the users linked to a message status as rows of avatars, one row per MessageStatusData.
 * Each holder loads either a fixed bot avatar or the user's photo. For a user's photo, an initials
 * drawable built from the first name and avatar color is passed in the image loader's display
 * options.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.MessageStatusData;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

public class MessageStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list; if that list is null, getItemCount
     * returns 0.
     */
    ArrayList<MessageStatusData> items = new ArrayList<>();
    Context mContext;

    public MessageStatusAdapter(ArrayList<MessageStatusData> messageStatusDataArrayList, Context mContext) {
        this.mContext = mContext;
        this.items = messageStatusDataArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All rows share one layout, so the view type argument is unused.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_message_status, viewGroup, false);
        return new MessageStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {


        // A null entry skips update, so a recycled holder keeps the avatar it showed before.
        MessageStatusData myStatus = items.get(i);
        if (myStatus != null) {
            ((MessageStatusViewHolder) viewHolder).update(myStatus);

        }
    }


    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    public static class MessageStatusViewHolder extends RecyclerView.ViewHolder {

        private TextView user_name;
        private ImageView user_image;
        /**
         * Each holder holds the shared ImageLoader instance.
         */
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public MessageStatusViewHolder(View itemView) {
            super(itemView);
            user_image = (ImageView) itemView.findViewById(R.id.user_image);
        }

        public void update(MessageStatusData messageStatus) {

            // Bot entries get the fixed bot avatar and skip the initials drawable.
            if (messageStatus.isFromBot()) {
                imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl("http://avatars.example/uploads/bot.png", itemView.getContext()), user_image);
            } else {
                // Initials are drawn in white on the user's avatar color and passed in the display
                // options for the photo load.
                TextDrawable drawable = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(messageStatus.getFirstName()),
                        AppUtilityMethods.parseColor(messageStatus.getAvtarColor()), Color.WHITE,
                        R.dimen.message_pic_circle_text_size, itemView.getContext());
                imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(messageStatus.getImageUrl(), itemView.getContext()),
                        user_image, AppUtilityMethods.getImageLoaderDisplayOptions(drawable));
            }
        }
    }
}
