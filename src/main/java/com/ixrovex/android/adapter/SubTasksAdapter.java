package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.holders.ToDoComplex;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

import pl.droidsonroids.gif.GifDrawable;

public class SubTasksAdapter extends RecyclerView.Adapter<SubTasksAdapter.SubTaskViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's own instance, so changes the
     * caller makes show up here only after it notifies the adapter.
     */
    private ArrayList<ToDo> subTaskList = new ArrayList<>();
    private OnSubTaskItemClickListener onSubTaskItemClickListener;
    private ImageLoader imageLoader;
    private SimpleDateFormat dateFormatDisplay;
    /**
     * Time of the last accepted complete-tap. There is one value for the whole adapter, so an
     * accepted tap on any row blocks complete-taps on every other row for 1.8 seconds.
     */
    private long todoItemClickedTime = 0;

    public SubTasksAdapter(Context context, ArrayList<ToDo> list, OnSubTaskItemClickListener onSubTaskItemClickListener) {
        this.mContext = context;
        this.subTaskList = list;
        this.onSubTaskItemClickListener = onSubTaskItemClickListener;
        this.imageLoader = ImageLoader.getInstance();
        // No Locale is given, so the month abbreviation follows the device's default locale.
        dateFormatDisplay = new SimpleDateFormat("dd MMM");
    }

    @Override
    public SubTasksAdapter.SubTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_subtasks, parent, false);
        return new SubTaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SubTasksAdapter.SubTaskViewHolder subTaskViewHolder, int position) {
        final ToDo subTask = subTaskList.get(position);
        subTaskViewHolder.updateView(subTask);

        // Rows are recycled, so every bind hides any animation view left showing by an earlier tap
        // and restores the checkbox icon.
        subTaskViewHolder.toDoCompleteAnimation.setVisibility(View.GONE);
        subTaskViewHolder.img_list_item_to_do.setVisibility(View.VISIBLE);

        if (subTask.isCompleted()) {
            subTaskViewHolder.img_list_item_to_do.setImageResource(R.drawable.icon_check_box_completed);
            // Tapping the box of a completed item asks the listener for the incomplete state
            // (false), and these taps are not throttled.
            subTaskViewHolder.lnr_list_item_to_do_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!subTask.isTodoEditPermissionGranted(subTask.getGroupId())) {
                        return;
                    }
                    // An empty id skips the callback; equalsIgnoreCase is called on the id, so it
                    // must not be null here.
                    if (onSubTaskItemClickListener != null && !subTask.getId().equalsIgnoreCase("")) {
                        onSubTaskItemClickListener.onSubTaskCheckboxClick(subTask, false);
                    }
                }
            });
        } else {
            subTaskViewHolder.img_list_item_to_do.setImageResource(R.drawable.icon_to_do_checkbox);
            subTaskViewHolder.lnr_list_item_to_do_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!subTask.isTodoEditPermissionGranted(subTask.getGroupId())) {
                        return;
                    }
                    // Ignore repeated taps within 1.8 seconds
                    if (onSubTaskItemClickListener != null && !subTask.getId().equalsIgnoreCase("")
                            && (System.currentTimeMillis() - todoItemClickedTime) > 1800) {
                        // The stamp moves only when a tap is accepted. For taps at 0, 1000 and
                        // 2000 ms, the first is accepted, the second is rejected (1000 is not
                        // above 1800) and the third is accepted (2000 is above 1800).
                        todoItemClickedTime = System.currentTimeMillis();
                        onSubTaskItemClickListener.onSubTaskCheckboxClick(subTask, true);
                        // If the animation view is not on screen, it replaces the checkbox icon;
                        // otherwise it is hidden.
                        if (!subTaskViewHolder.toDoCompleteAnimation.isShown()) {
                            subTaskViewHolder.img_list_item_to_do.setVisibility(View.GONE);
                            subTaskViewHolder.toDoCompleteAnimation.setVisibility(View.VISIBLE);
                        } else {
                            subTaskViewHolder.toDoCompleteAnimation.setVisibility(View.GONE);
                        }
                        GifDrawable gifFromResource;
                        // A new GifDrawable is built from the resource on every accepted tap. On
                        // IOException the failure is only logged, and the view keeps whatever
                        // drawable it had.
                        try {
                            gifFromResource = new GifDrawable(subTaskViewHolder.itemView.getContext().getResources(), R.drawable.todo_complete_animation_transparent_border);
                            subTaskViewHolder.toDoCompleteAnimation.setImageDrawable(gifFromResource);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }


        // A null or empty id suppresses the row-click callback.
        subTaskViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(subTask.getId())) {
                    onSubTaskItemClickListener.onSubTaskClick(subTask);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        if (subTaskList != null) {
            return subTaskList.size();
        }
        return 0;
    }

    /**
     * Callback contract. isCompleted is the state being asked for: true when the unchecked box is
     * tapped, false when the checked box is tapped.
     */
    public interface OnSubTaskItemClickListener {
        void onSubTaskCheckboxClick(ToDo toDo, boolean isCompleted);

        void onSubTaskClick(ToDo subTask);
    }

    public class SubTaskViewHolder extends ToDoComplex {

        public ToDo subTask;
        /**
         * Holds the layout's max-lines value from this holder's first bind, so it can be restored
         * after a URL title raised the limit to 50.
         */
        private Integer defaultTitleMaxLines;

        public SubTaskViewHolder(View itemView) {
            super(itemView);
        }

        private void updateView(ToDo subTask) {
            if (AppUtilityMethods.isValidString(subTask.getEndDateTime())) {
                txt_list_item_to_do_date.setVisibility(View.VISIBLE);
            } else {
                txt_list_item_to_do_date.setVisibility(View.GONE);
            }
            this.subTask = subTask;
            txt_list_item_to_do_title.setText(subTask.getTitle());

            if (defaultTitleMaxLines == null) {
                defaultTitleMaxLines = txt_list_item_to_do_title.getMaxLines();
            }
            if (checkTitleContainsUrl(subTask)) {
                txt_list_item_to_do_title.setMaxLines(50);
            } else {
                txt_list_item_to_do_title.setMaxLines(defaultTitleMaxLines);
            }
            // A null list leaves the attachment icon's visibility as it was, while an empty list
            // makes it INVISIBLE so it still takes up its space.
            if (subTask.getLinkedResources() != null) {
                if (subTask.getLinkedResources().size() != 0) {
                    img_todo_resource_attached.setVisibility(View.VISIBLE);
                } else {
                    img_todo_resource_attached.setVisibility(View.INVISIBLE);
                }
            }
            showParticipantsImages(subTask, img_list_item_to_do_pic1, img_list_item_to_do_pic2);
            txt_list_item_to_do_date.setText(getFormattedDateAndTime(subTask));
        }
    }

    private String getFormattedDateAndTime(ToDo todo) {
        String formattedString = "";
        if (!todo.getEndDateTime().equalsIgnoreCase("") && !todo.getEndDateTime().equalsIgnoreCase("null") &&
                todo.getType().equalsIgnoreCase("todo")) {
            DateTime endDateTime = new DateTime(todo.getEndDateTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDateTime.toDate());
            formattedString = getFormattedDateForToDo(endDateTime, calendar);
            // A local time of exactly midnight is treated as "no time," so date-only values show
            // just the day label.
            if (!todo.isAllDay() && !(endDateTime.toLocalTime().toString()).equals("00:00:00.000")) {
                formattedString += " " + AppUtilityMethods.getFormattedTime(calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), mContext);
            }
            return formattedString;
        } else {
            return formattedString;
        }
    }

    /**
     * Relative labels are checked in order: today, then tomorrow, then yesterday. Any other date
     * uses the "dd MMM" pattern, so 7 March shows as "07 Mar" in an English locale.
     */
    private String getFormattedDateForToDo(DateTime endDateTime, Calendar calendar) {
        if (AppUtilityMethods.isToday(endDateTime)) {
            return mContext.getString(R.string.today);
        } else if (AppUtilityMethods.isTomorrow(endDateTime)) {
            return mContext.getString(R.string.tomorrow);
        } else if (AppUtilityMethods.isYesterday(endDateTime)) {
            return mContext.getString(R.string.yesterday);
        } else {
            return dateFormatDisplay.format(calendar.getTime());
        }
    }

    /**
     * With more than two members, view 1 shows the first member and view 2 shows "+N", where N is
     * the size minus one, so four members give "+3". Two members fill both views, one fills only
     * view 1, and zero or a null list hides both. Each avatar loads the member's photo URL with
     * display options built from an initials TextDrawable in the member's avatar colour with white
     * text.
     */
    private void showParticipantsImages(ToDo toDo, ImageView imageView1, ImageView imageView2) {
        if (toDo == null) {
            return;
        }
        ArrayList<InviteMember> inviteMembers = toDo.getAssigneesOrparticipants();
        if (inviteMembers == null) {
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
            return;
        }
        if (inviteMembers.size() > 2) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            InviteMember inviteMember = inviteMembers.get(0);
            // A null first member hides both views, including the "+N" bubble.
            if (inviteMember == null) {
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                return;
            }
            TextDrawable inviteMemberTextDrawable = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(
                    inviteMember.getFirstName()), AppUtilityMethods.parseColor(inviteMember.getAvtarColor()), Color.WHITE,
                    R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(inviteMember.getPhotoUrl(), mContext),
                    imageView1, AppUtilityMethods.getImageLoaderDisplayOptions(inviteMemberTextDrawable));

            imageView2.setImageDrawable(AppUtilityMethods.getTextDrawableWithInitials("+" + (inviteMembers.size() - 1),
                    ContextCompat.getColor(mContext, R.color.to_do_additional_assignee_bg_color),
                    ContextCompat.getColor(mContext, R.color.to_do_additional_assignee_font_color),
                    R.dimen.to_do_list_assignee_circle_text_size, mContext));
        } else if (inviteMembers.size() == 2) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.VISIBLE);

            InviteMember inviteMember1 = inviteMembers.get(0);
            // If the first member is null, view 1 is hidden and the method returns before the
            // second member is drawn.
            if (inviteMember1 == null) {
                imageView1.setVisibility(View.GONE);
                return;
            }
            TextDrawable inviteMemberTextDrawable1 = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(
                    inviteMember1.getFirstName()), AppUtilityMethods.parseColor(inviteMember1.getAvtarColor()), Color.WHITE,
                    R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(inviteMember1.getPhotoUrl(), mContext), imageView1,
                    AppUtilityMethods.getImageLoaderDisplayOptions(inviteMemberTextDrawable1));

            InviteMember inviteMember2 = inviteMembers.get(1);
            // A null second member hides only view 2; view 1 keeps the first member's avatar.
            if (inviteMember2 == null) {
                imageView2.setVisibility(View.GONE);
                return;
            }
            TextDrawable inviteMemberTextDrawable2 = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(
                    inviteMember2.getFirstName()), AppUtilityMethods.parseColor(inviteMember2.getAvtarColor()), Color.WHITE,
                    R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(inviteMember2.getPhotoUrl(), mContext), imageView2,
                    AppUtilityMethods.getImageLoaderDisplayOptions(inviteMemberTextDrawable2));
        } else if (inviteMembers.size() == 1) {
            imageView1.setVisibility(View.VISIBLE);
            imageView2.setVisibility(View.GONE);

            InviteMember inviteMember1 = inviteMembers.get(0);
            if (inviteMember1 == null) {
                imageView1.setVisibility(View.GONE);
                return;
            }
            TextDrawable inviteMemberTextDrawable1 = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(
                    inviteMember1.getFirstName()), AppUtilityMethods.parseColor(inviteMember1.getAvtarColor()), Color.WHITE,
                    R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(inviteMember1.getPhotoUrl(), mContext), imageView1,
                    AppUtilityMethods.getImageLoaderDisplayOptions(inviteMemberTextDrawable1));
        } else {
            imageView1.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);
        }
    }

    private boolean checkTitleContainsUrl(ToDo todo) {
        boolean returnValue = false;
        if (todo != null) {
            Pattern p = Pattern.compile("^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$");
            Matcher m = p.matcher(todo.getTitle());
            returnValue = m.find();
        }
        return returnValue;
    }

}
