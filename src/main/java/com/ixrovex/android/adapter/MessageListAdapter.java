/*
 * Shows chat messages in a RecyclerView grouped under date headers. The adapter keeps a map from
 * header string to message list, plus a sorted list of those keys, and the sectioned base class
 * turns section and row indices into headers and items. Each message is routed to one of three row
 * layouts by the same checks in getItemViewType and onBindViewHolder. Self rows show either text
 * or an image loaded with Glide, and other-user rows add a sender name and avatar taken from the
 * group member map. Typefaces, the activity and the click listener are static, so holders read
 * whatever was stored last.
 */
package com.ixrovex.android.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.comparators.MessageListHeaderComparator;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Adapter to show list of messages
 */
public class MessageListAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder tests the base class's VIEW_TYPE_HEADER before these values, so a type
     * equal to it would be built as a header.
     */
    protected static final int VIEW_TYPE_ITEM_SELF = 1,
            VIEW_TYPE_ITEM_OTHER_USER = 2,
            VIEW_TYPE_ITEM_COMMON = 3;
    /**
     * Static so that the static holder classes and showTimeInTextView can reach it; each new
     * adapter overwrites the value for every holder.
     */
    private static Activity mContext;
    /**
     * Read in holder constructors, so they must be set before any holder is created; the adapter
     * constructor sets them.
     */
    private static Typeface mRegularTypeface,
            mBoldTypeface;
    private static OnMessageItemClickListener onMessageItemClickListener;
    /**
     * Header keys in display order; section index i maps to the key at mSections[i]. Only
     * refreshSections rebuilds this list.
     */
    private ArrayList<String> mSections;
    /**
     * Keys are the header strings, which onBindHeaderViewHolder parses in the "MMM dd, yyyy" form.
     */
    private HashMap<String, ArrayList<BaseMessageData>> mMessageListHashMap;
    private ImageLoader imageLoader;
    /**
     * Compared case-insensitively with each message's user id to pick the self row; it stays empty
     * if the preference is missing.
     */
    private String logged_in_user_id = "";
    /**
     * Member map by user id, taken once at construction; it resolves sender names and avatars in
     * MessageOtherUsers.
     */
    private HashMap<String, InviteMember> usersInGroup;
    private onPersonNoLongerInGroupIssueAppear onPersonNoLongerInGroupIssueAppear;
    GestureDetectorCompat mDetector;
    /**
     * Class constructor
     *
     * @param hashMap         Messages grouped by section header
     * @param regularTypeface Regular typeface
     * @param boldTypeface    Bold typeface
     * @param context         Activity reference
     */
    public MessageListAdapter(HashMap<String, ArrayList<BaseMessageData>> hashMap, Typeface regularTypeface, Typeface boldTypeface, Activity context, onPersonNoLongerInGroupIssueAppear onPersonNoLongerInGroupIssueAppear) {
        // The map must be assigned before refreshSections, because refreshSections reads its keys.
        mMessageListHashMap = hashMap;
        refreshSections();
        mRegularTypeface = regularTypeface;
        mBoldTypeface = boldTypeface;
        mContext = context;
        this.onPersonNoLongerInGroupIssueAppear = onPersonNoLongerInGroupIssueAppear;
        imageLoader = ImageLoader.getInstance();
        usersInGroup = GroupSingleton.getInstance().getUsersInGroup();
        logged_in_user_id = AppPreferences.getString("prefs_logged_in_user_id", "", context);
        this.mDetector = new GestureDetectorCompat(mContext,new GestureDetector.SimpleOnGestureListener());
    }

    /**
     * Set view on click listener
     *
     * @param listener View on click listener
     */
    public static void setOnMessageItemClickListener(OnMessageItemClickListener listener) {
        // Static, so one listener serves every adapter instance and holder. Holders check it for
        // null before each call.
        onMessageItemClickListener = listener;
    }

    /**
     * Update the text view with the time in desired format
     */
    public static void showTimeInTextView(String time, TextView view_chat_item_time) {
        // Joda parses the ISO time string into the default time zone, and Calendar reads the local
        // hour and minute from it; a string whose local time is 14:05 passes 14 and 5 to
        // getFormattedTime.
        DateTime dateTime = new DateTime(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime.toDate());
        view_chat_item_time.setText(AppUtilityMethods.getFormattedTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), mContext));
    }

    /**
     * Refresh the list of section headers
     */
    public void refreshSections() {
        // The keys are copied into a new list so that sorting leaves the map untouched. Call this
        // after adding or removing keys, or section counts and indices go stale.
        mSections = new ArrayList<>(mMessageListHashMap.keySet());
        Collections.sort(mSections, new MessageListHeaderComparator());
    }

    /**
     * Get HashMap holding lists of messages grouped by section header
     *
     * @return HashMap holding lists of messages grouped by section header
     */
    public HashMap<String, ArrayList<BaseMessageData>> getMessageListHashMap() {
        return mMessageListHashMap;
    }

    /**
     * This does not rebuild mSections, so call refreshSections afterwards or the section indices
     * keep pointing at the old keys.
     */
    public void setMessageListHashMap(HashMap<String, ArrayList<BaseMessageData>> mMessageListHashMap) {
        this.mMessageListHashMap = mMessageListHashMap;
    }

    @Override
    public int getSectionCount() {
        return mSections.size();
    }

    @Override
    public int getItemCount(int section) {
        // A sorted key with no list in the map counts as zero rows instead of failing.
        List<BaseMessageData> list = mMessageListHashMap.get(mSections.get(section));
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MessageHeader headerHolder = (MessageHeader) holder;
        // The header is parsed back into a date only to detect today. Parsing uses the default
        // locale, so the month abbreviations must match it.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        try {
            Date date = sdf.parse(mSections.get(position));
            DateTime dateTime = new DateTime(date.getTime());
            // A header falling on the current day shows the "today" string; any other date shows
            // the header text unchanged.
            if (AppUtilityMethods.isToday(dateTime)) {
                headerHolder.txt_list_item_message_header.setText(mContext.getString(R.string.today));
            } else {
                headerHolder.txt_list_item_message_header.setText(mSections.get(position));
            }

        } catch (ParseException e) {
            // An unparseable header is still shown as its raw key.
            e.printStackTrace();
            headerHolder.txt_list_item_message_header.setText(mSections.get(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        // The branch order must match getItemViewType exactly, since each cast assumes the holder
        // built for that view type.
        BaseMessageData message = getMessageAtPosInSection(section, relativePosition);
        // Bot messages are checked first, so they never reach the user id tests and always use the
        // other-user row.
        if (message.isFromBot())
            ((MessageOtherUsers) holder).update(message);
        else if (message.getUserId().equalsIgnoreCase("null")) {
            ((MessageCommon) holder).txt_list_item_messages_comment.setText(message.getComment());
        } else if (message.getUserId().equalsIgnoreCase(logged_in_user_id)) {
            ((MessageSelf) holder).update(message);
        } else {
            ((MessageOtherUsers) holder).update(message);
        }
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        BaseMessageData message = getMessageAtPosInSection(section, relativePosition);
        // Bot messages are tested first, then the literal text "null" as the user id (a system
        // line), then the logged-in id. A bot message whose user id equals the logged-in id still
        // gets the other-user row.
        if (message.isFromBot())
            return VIEW_TYPE_ITEM_OTHER_USER;
        else if (message.getUserId().equalsIgnoreCase("null"))
            return VIEW_TYPE_ITEM_COMMON;
        else if (message.getUserId().equalsIgnoreCase(logged_in_user_id)) {
            return VIEW_TYPE_ITEM_SELF;
        } else {
            return VIEW_TYPE_ITEM_OTHER_USER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type not matched here falls through to the self layout.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_messages_header, parent, false);
            return new MessageHeader(view);
        } else if (viewType == VIEW_TYPE_ITEM_COMMON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_messages_common, parent, false);
            return new MessageCommon(view);
        } else if (viewType == VIEW_TYPE_ITEM_OTHER_USER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_messages_other_users, parent, false);
            return new MessageOtherUsers(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_messages_self, parent, false);
            return new MessageSelf(view);
        }
    }

    /**
     * getItemCount reports zero rows for a section whose key has no list, so this is not reached
     * for such a section.
     */
    private BaseMessageData getMessageAtPosInSection(int section, int pos) {
        String key = mSections.get(section);
        return mMessageListHashMap.get(key).get(pos);
    }

    /**
     * Returns the member map held by this adapter, the one taken from GroupSingleton at
     * construction.
     */
    public HashMap<String, InviteMember> getUsersInGroup() {
        return usersInGroup;
    }

    /**
     * Message Header view holder class
     */
    public static class MessageHeader extends RecyclerView.ViewHolder {

        /**
         * Header text view, given the regular typeface from the static field when the holder is
         * built.
         */
        TextView txt_list_item_message_header;

        public MessageHeader(View itemView) {
            super(itemView);
            txt_list_item_message_header = (TextView) itemView.findViewById(R.id.txt_list_item_message_header);
            txt_list_item_message_header.setTypeface(mRegularTypeface);
        }
    }


    /**
     * Message Body view holder class
     */
    public static class MessageCommon extends RecyclerView.ViewHolder {

        TextView txt_list_item_messages_comment;

        public MessageCommon(View itemView) {
            super(itemView);
            // Common rows show only the comment text; no name, time or image is bound.
            txt_list_item_messages_comment = (TextView) itemView.findViewById(R.id.txt_list_item_messages_comment);
            txt_list_item_messages_comment.setTypeface(mRegularTypeface);
        }
    }


    /**
     * Message Body view holder class
     */
    public class MessageSelf extends RecyclerView.ViewHolder {

        /**
         * The text bubble. imageLayout wraps the image and its progress bar, and update shows only
         * one of the two.
         */
        LinearLayout linearLayout;
        TextView name, comment, time;
        View imageLayout;
        ProgressBar progressBar;
        ImageView image;

        public MessageSelf(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.bubble);
            imageLayout = itemView.findViewById(R.id.image_container);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            name = (TextView) itemView.findViewById(R.id.name);
            comment = (TextView) itemView.findViewById(R.id.comment);
            time = (TextView) itemView.findViewById(R.id.time);
            image = (ImageView) itemView.findViewById(R.id.image);
            name.setTypeface(mBoldTypeface);
            comment.setTypeface(mRegularTypeface);
            time.setTypeface(mRegularTypeface);
            // White spinner for self rows; MessageOtherUsers recolors it after this constructor
            // runs.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        }

        public void update(final BaseMessageData message) {
            // Stores the row's current adapter position on the message itself.
            message.setAdapterPos(getAdapterPosition());
            // Holders are recycled, so both containers are hidden first and then only the one that
            // fits this message is shown.
            imageLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
            name.setText(mContext.getString(R.string.me));
            showTimeInTextView(message.getUpdatedAt(), time);
            // An empty file URL, or the literal text "null", marks a text message.
            if (TextUtils.isEmpty(message.getFileUrl()) || message.getFileUrl().equals("null")) {
                linearLayout.setVisibility(View.VISIBLE);
                comment.setText(message.getComment());
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                // Copied into a final local so the Glide callback sees the status at bind time.
                final int status = message.getStatus();
                progressBar.setVisibility(View.VISIBLE);
                String imageUrl = "";
                // Status 0: image still being sent, show the local copy
                if (message.getStatus() == 0) {
                    imageUrl = message.getTempImagePath();
                    // A transparent background while the local copy is shown.
                    imageLayout.setBackgroundColor(image.getContext().getResources().getColor(android.R.color.transparent));
                } else {
                    imageUrl = message.getFileUrl();
                    imageLayout.setBackgroundResource(R.drawable.chat_self_user_background);
                }
                // Glide loads either the local temp path or the remote URL as a bitmap into the
                // image view.
                Glide.with(mContext).load(imageUrl).asBitmap().into(
                        new BitmapImageViewTarget(image) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                super.onResourceReady(bitmap, anim);
                                // The spinner is hidden only for sent images. For a pending one
                                // (status 0) it keeps spinning over the local preview until the
                                // row is bound again.
                                if (status != 0) {
                                    progressBar.setVisibility(View.GONE);
                                    imageLayout.setBackgroundColor(image.getContext().getResources().getColor(android.R.color.transparent));
                                }
                            }
                        });
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Image taps are ignored while the message status is 0.
                        if (message.getStatus() != 0)
                            if (onMessageItemClickListener != null) {
                                onMessageItemClickListener.onImageMessageItemClick(message, getAdapterPosition());
                            }
                    }
                });
            }
            // A fresh detector per bind ties its callbacks to this message. A confirmed single tap
            // (one not followed by a second tap) fires onMessageItemClick, and a double tap only
            // logs.
            final GestureDetectorCompat detector = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener());
            detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    if (onMessageItemClickListener != null) {
                        onMessageItemClickListener.onMessageItemClick(message, getAdapterPosition());
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    Log.d("dtttt", "double tap");
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    return false;
                }
            });
           // A tap on the bubble outside the comment fires the item click directly.
           linearLayout.setOnClickListener(view -> {
               if (onMessageItemClickListener != null) {
                   onMessageItemClickListener.onMessageItemClick(message, getAdapterPosition());
               }
           });
            // Comment touches feed the detector but return false, so the TextView still gets the
            // event for its own handling.
            comment.setOnTouchListener((view, motionEvent) -> {
                detector.onTouchEvent(motionEvent);
                return false;
            });

        }

    }


    /**
     * Message Body view holder class
     */
    public class MessageOtherUsers extends MessageSelf {

        /**
         * Sender avatar, filled in update from the bot branch, the member map or the fallback
         * image.
         */
        ImageView imgUser;

        public MessageOtherUsers(View itemView) {
            super(itemView);
            imgUser = (ImageView) itemView.findViewById(R.id.user_image);
            // Other-user rows use a spinner tinted with the primary color and the other-user
            // background.
            progressBar.getIndeterminateDrawable().setColorFilter(itemView.getContext().getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            imageLayout.setBackgroundResource(R.drawable.chat_other_user_background);
            // Returning false leaves the long press unconsumed.
            comment.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
        }

        public void update(final BaseMessageData message) {
            // The parent sets the "me" name and the self backgrounds; the code below then replaces
            // the name and adjusts the background.
            super.update(message);
            // For image rows, the other-user background stays while the spinner is visible. It
            // becomes transparent if the Glide callback has already hidden the spinner.
            if (imageLayout.getVisibility() == View.VISIBLE) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    imageLayout.setBackgroundResource(R.drawable.chat_other_user_background);
                } else {
                    imageLayout.setBackgroundColor(image.getContext().getResources().getColor(android.R.color.transparent));
                }
            }
            // Bot senders get a fixed name string and a fixed avatar URL.
            if (message.isFromBot()) {
                name.setText(mContext.getString(com.ixrovex.android.R.string.squidee_squidBot));
                imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl("http://avatars.example/uploads/bot.png", mContext), imgUser);
            } else if (usersInGroup != null && usersInGroup.containsKey(message.getUserId())) {
                InviteMember user = usersInGroup.get(message.getUserId());
                name.setText(user.getName());
                // Initials come from the member's first name and are drawn in white on the
                // member's avatar color. The resulting drawable is handed to the display options
                // for the photo load.
                TextDrawable drawable = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(user.getFirstName()), AppUtilityMethods.parseColor(user.getAvtarColor()), Color.WHITE, R.dimen.message_pic_circle_text_size, mContext);
                imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(user.getPhotoUrl(), mContext), imgUser, AppUtilityMethods.getImageLoaderDisplayOptions(drawable));
            } else {
                // A sender missing from the member map gets a fixed label and a fixed drawable URI
                // as the avatar.
                name.setText(mContext.getString(R.string.person_no_longer_ingroup));
                imageLoader.displayImage("drawable://2131230986", imgUser);
            }

        }

    }

    /**
     * Interface to receive callbacks when a message item view is clicked
     */
    public interface OnMessageItemClickListener {
        /**
         * Both callbacks receive the holder's adapter position at the time of the tap.
         */
        void onMessageItemClick(BaseMessageData message, int adapterPosition);

        void onImageMessageItemClick(BaseMessageData message, int adapterPosition);
    }

    /**
     * Interface for callbacks when a message's sender is no longer in the group
     */
    public interface onPersonNoLongerInGroupIssueAppear {
        /**
         * Takes the id and name of a sender who is no longer in the group.
         */
        void onPersonNoLongerIssue(String userId, String userName);
    }
}
