/*
 * Feeds a sectioned RecyclerView with to-dos and meetings grouped under string keys, drawing one
 * header row per section and one row per item. The constructor prunes the incoming map in place
 * with removeUnwantedTodos, then refreshSections sorts the keys into mSections, whose order fixes
 * the section indices every other method uses. Each item's end date text picks a simple or complex
 * row layout, and binding fills the title, date text, assignee avatars, attachment icon and
 * sub-task state, then routes taps to a static OnToDoItemClickListener. A section keyed
 * isCompleted can be collapsed through a shared preference that its header toggles. The
 * section-relative notify helpers turn a section and position into a flat adapter position that
 * counts header rows.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.comparators.ToDoListCategoryComparator;
import com.ixrovex.android.comparators.TodoMonthHeaderComparator;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.holders.ToDoComplex;
import com.ixrovex.android.holders.ToDoSimple;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.TodoSingleton;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ToDoListAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {


    private static Typeface mRegularTypeface;
    /**
     * Row types differ from the two header types, since onCreateViewHolder receives all four
     * through one viewType parameter and branches on them.
     */
    public static final int VIEW_TYPE_ITEM_SIMPLE = 0x01;
    public static final int VIEW_TYPE_ITEM_COMPLEX = 0x02;
    protected static final int HEADER_TYPE_ITEM_NORMAL = 0x03;
    protected static final int HEADER_TYPE_ITEM_EMPTY = 0x04;

    /**
     * Holds the value the completed header last wrote to the prefs_show_category preference;
     * getItemCount reads the preference itself, not this field.
     */
    protected boolean hideCompletedTodos = false;

    /**
     * Time of the last accepted checkbox tap on an open to-do. It is shared by every row of this
     * adapter, so a tap on any row within 1800 ms of it is ignored.
     */
    private long todoItemClickedTime = 0;

    private AppPreferences pref = new AppPreferences();

    /**
     * Static, so one listener serves every adapter instance and setOnToDoItemClickListener
     * replaces it for all of them; taps do nothing while it is null.
     */
    private static OnToDoItemClickListener onToDoItemClickListener;
    /**
     * Maps a section key to its to-dos. It is the same map object the caller passed in, so pruning
     * in removeUnwantedTodos changes the caller's map too.
     */
    private HashMap<String, ArrayList<ToDo>> mSectionedToDos;
    /**
     * Sorted keys of mSectionedToDos; a section index anywhere in this adapter is an index into
     * this list.
     */
    private ArrayList<String> mSections;
    private boolean isAnimationCompleted;
    private TodoSingleton todoSingleton;
    private SimpleDateFormat dateFormatDisplay;
    private ImageLoader imageLoader;
    private Context mContext;
    private int contentTextColor;
    private int categoryTextColor;
    private onHeaderItemInteraction mListener;
    private String type;
    /**
     * Both start unlimited and are replaced by the layout's own limit when a holder of that row
     * type is created, so binding can undo the 50-line limit given to URL titles.
     */
    private int simpleTitleMaxLines = Integer.MAX_VALUE;
    private int complexTitleMaxLines = Integer.MAX_VALUE;


    /**
     * Order matters here: type is set before refreshSections reads it, and pruning runs before the
     * keys are collected, so sections emptied by pruning never appear. mSections is still null
     * while removeUnwantedTodos runs, so its own section refresh is skipped. Headers are shown for
     * empty sections so the completed header stays visible when its count is reported as 0.
     */
    public ToDoListAdapter(HashMap<String, ArrayList<ToDo>> mSectionedToDos, Typeface mRegularTypeface, Context cctx, onHeaderItemInteraction mListener, String type) {
        this.mSectionedToDos = mSectionedToDos;
        this.type = type;
        removeUnwantedTodos();
        refreshSections();
        this.mListener = mListener;
        this.mRegularTypeface = mRegularTypeface;
        todoSingleton = TodoSingleton.getInstance(cctx);
        dateFormatDisplay = new SimpleDateFormat("dd MMM");
        mContext = cctx;
        imageLoader = ImageLoader.getInstance();
        contentTextColor = ContextCompat.getColor(mContext, R.color.content_text_color);
        categoryTextColor = ContextCompat.getColor(mContext, R.color.to_do_category_text_color);
        shouldShowHeadersForEmptySections(true);
    }
    /**
     * Stores into the static field, so the listener applies to every adapter and outlives this
     * one.
     */
    public static void setOnToDoItemClickListener(OnToDoItemClickListener listener) {
        onToDoItemClickListener = listener;
    }
    public void refreshSections() {
        mSections = new ArrayList<String>(mSectionedToDos.keySet());
        if (type.equals("todo_board")) Collections.sort(mSections, new ToDoListCategoryComparator());
        else Collections.sort(mSections, new TodoMonthHeaderComparator());
    }

    @Override
    public int getSectionCount() {
        return mSections.size();
    }

    @Override
    public int getItemCount(int section) {
        // Out-of-range sections, a null map or a null section list report 0 items instead of
        // throwing.
        if (mSectionedToDos != null && mSections != null && mSections.size() > section) {
            // The isCompleted section is collapsed while prefs_show_category is true. For example,
            // five completed to-dos then give a count of 0, so only the header shows.
            if (mSections.get(section).equalsIgnoreCase("isCompleted")) {
                if (AppPreferences.getBoolean("prefs_show_category", false, mContext))
                    return 0;
                else return mSectionedToDos.get(mSections.get(section)).size();
            } else if (mSectionedToDos.get(mSections.get(section)) == null) {
                return 0;
            } else {
                return mSectionedToDos.get(mSections.get(section)).size();
            }
        }
        return 0;
    }

    /**
     * Replaces only the map: mSections keeps the old keys until refreshSections runs, and the new
     * map is not pruned by removeUnwantedTodos.
     */
    public void setmSectionedToDos(HashMap<String, ArrayList<ToDo>> mSectionedToDos) {
        this.mSectionedToDos = mSectionedToDos;
    }
    /**
     * Returns the live list used for section indices, so any change the caller makes shifts every
     * section index.
     */
    public ArrayList<String> getSortedHeaderList() {
        return mSections;
    }



    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int section) {
        // The completed section gets a toggle header whose label follows the collapsed state. With
        // prefs_show_category true the section is collapsed, and the label offers to show
        // completed to-dos.
        if (mSections.get(section).equalsIgnoreCase("isCompleted")) {
            final ToDoHeader header = (ToDoHeader) holder;
            header.txt_list_item_to_do_header.setVisibility(View.VISIBLE);
            header.rlt_list_item_to_do_header.setVisibility(View.VISIBLE);
            if (AppPreferences.getBoolean("prefs_show_category", false, mContext)) {
                header.txt_list_item_to_do_header.setText(mContext.getString(R.string.show_comleted_todos));
            } else {
                header.txt_list_item_to_do_header.setText(mContext.getString(R.string.hide_completed_todos));
            }
            // Headers carry no to-do, so update only records viewType 0 and a null to-do.
            header.update(0, null);
            final String completedHeader = mSections.get(section);
            header.txt_list_item_to_do_header.setOnClickListener(new View.OnClickListener() {
                final ArrayList<ToDo> completedTodoList = mSectionedToDos.get(completedHeader);

                @Override
                public void onClick(View v) {
                    // Checked again at tap time because the section list may have been rebuilt
                    // since binding, which can move a different key to this index.
                    if (mSections.size() > section && mSections.get(section).equalsIgnoreCase("isCompleted")) {
                        // Flips the saved collapsed flag, stores it and reports the new value with
                        // the section key so the host can rebuild. getItemCount reads the stored
                        // value on the next layout.
                        hideCompletedTodos = !AppPreferences.getBoolean("prefs_show_category", false, mContext);
                        AppPreferences.setBoolean("prefs_show_category", hideCompletedTodos, mContext);
                        mListener.onHeaderItemIntraction(hideCompletedTodos, completedHeader);
                    }
                }
            });
        } else if (!mSections.get(section).equalsIgnoreCase("null")) {
            final ToDoHeader header = (ToDoHeader) holder;
            header.txt_list_item_to_do_header.setVisibility(View.VISIBLE);
            header.rlt_list_item_to_do_header.setVisibility(View.VISIBLE);
            header.update(0, null);
            if (mSections != null && mSectionedToDos != null) {
                // The header text is the category name of the section's first to-do and is set
                // only when the section holds at least one.
                if (mSections.get(section) == null || mSectionedToDos.get(mSections.get(section)) == null || mSectionedToDos.get(mSections.get(section)).size() == 0) {
                } else {
                    header.txt_list_item_to_do_header.setText(mSectionedToDos.get(mSections.get(section)).get(0).getCategoryName());
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int section, final int relativePosition, int absolutePosition) {
        // The to-do is read from the current data, so the section and position must still fall
        // within the ranges getItemCount reports.
        final ToDo toDo = getToDoAtPosInSection(section, relativePosition);

        TextView txt_list_item_to_do_title;
        ImageView img_list_item_to_do, img_list_item_to_do_pic1, img_list_item_to_do_pic2, img_todo_resource_attached;
        LinearLayout lnr_list_item_to_do_checkbox;
        TextView txt_sub_tasks_status;

        final GifImageView toDoCompleteAnimation;
        // An end date stored as the text null marks an undated to-do. The test matches
        // getItemViewType, so the holder cast below fits the layout that was created.
        if (toDo.getEndDateTime().equalsIgnoreCase("null")) {
            ToDoSimple toDoSimple = (ToDoSimple) holder;
            txt_list_item_to_do_title = toDoSimple.txt_list_item_to_do_title;
            img_list_item_to_do = toDoSimple.img_list_item_to_do;
            img_list_item_to_do_pic1 = toDoSimple.img_list_item_to_do_pic1;
            img_list_item_to_do_pic2 = toDoSimple.img_list_item_to_do_pic2;
            img_todo_resource_attached = toDoSimple.img_todo_resource_attached;
            lnr_list_item_to_do_checkbox = toDoSimple.lnr_list_item_to_do_checkbox;
            txt_sub_tasks_status = toDoSimple.txt_sub_tasks_status;
            toDoCompleteAnimation = toDoSimple.toDoCompleteAnimation;
            img_list_item_to_do.setVisibility(View.VISIBLE);
            toDoCompleteAnimation.setVisibility(View.GONE);
            // A recycled holder may still carry the 50-line limit of an earlier URL title, so the
            // limit is reset to the layout's own value on each binding.
            if (checkTitleContainsUrl(toDo)) {
                txt_list_item_to_do_title.setMaxLines(50);
            } else {
                txt_list_item_to_do_title.setMaxLines(simpleTitleMaxLines);
            }
            toDoSimple.update(1, toDo);
        } else {
            ToDoComplex toDoComplex = (ToDoComplex) holder;
            txt_list_item_to_do_title = toDoComplex.txt_list_item_to_do_title;
            img_list_item_to_do = toDoComplex.img_list_item_to_do;
            img_list_item_to_do_pic1 = toDoComplex.img_list_item_to_do_pic1;
            img_list_item_to_do_pic2 = toDoComplex.img_list_item_to_do_pic2;
            img_todo_resource_attached = toDoComplex.img_todo_resource_attached;
            lnr_list_item_to_do_checkbox = toDoComplex.lnr_list_item_to_do_checkbox;
            toDoCompleteAnimation = toDoComplex.toDoCompleteAnimation;
            txt_sub_tasks_status = toDoComplex.txt_sub_tasks_status;
            img_list_item_to_do.setVisibility(View.VISIBLE);
            toDoComplex.txt_list_item_to_do_date.setVisibility(View.VISIBLE);
            toDoCompleteAnimation.setVisibility(View.GONE);
            // Recurring items show the date text, a space, and then getRecurringValue.
            if (AppUtilityMethods.isValidString(toDo.getRecurring())) {
                toDoComplex.txt_list_item_to_do_date.setText(getFormattedDateAndTime(toDo) + " " + toDo.getRecurringValue());
            } else {
                toDoComplex.txt_list_item_to_do_date.setText(getFormattedDateAndTime(toDo));
            }
            if (checkTitleContainsUrl(toDo)) {
                txt_list_item_to_do_title.setMaxLines(50);
            } else {
                txt_list_item_to_do_title.setMaxLines(complexTitleMaxLines);
            }

            toDoComplex.update(1, toDo);
        }
        txt_sub_tasks_status.setTypeface(mRegularTypeface);
        // When the resource list is null, the attachment icon is hidden.
        if (toDo.getLinkedResources() != null) {
            if (toDo.getLinkedResources().size() != 0) {
                img_todo_resource_attached.setVisibility(View.VISIBLE);
            } else {
                img_todo_resource_attached.setVisibility(View.INVISIBLE);
            }
        } else {
            img_todo_resource_attached.setVisibility(View.INVISIBLE);
        }

        showParticipantsImages(toDo, img_list_item_to_do_pic1, img_list_item_to_do_pic2);
        txt_list_item_to_do_title.setText(toDo.getTitle());
        // Completed items use the muted category colour and the ticked box. A checkbox tap reports
        // isCompleted as true, which is the item's state before the tap.
        if (toDo.isCompleted()) {
            txt_list_item_to_do_title.setTextColor(categoryTextColor);
            img_list_item_to_do.setImageResource(R.drawable.icon_check_box_completed);
            lnr_list_item_to_do_checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Check for the Edit permision. If not then return.
                    if (!toDo.isTodoEditPermissionGranted(toDo.getGroupId())) {
                        return;
                    }
                    // Items with an empty id are ignored. The to-do passed on is fetched again at
                    // tap time from section and position, not the one captured when the row was
                    // bound.
                    if (onToDoItemClickListener != null && !toDo.getId().equalsIgnoreCase("")) {
                        onToDoItemClickListener.onToDoCheckboxClick(v, mSections.get(section), relativePosition, true, getToDoAtPosInSection(section, relativePosition));
                    }
                }
            });
            if (checkTitleContainsUrl(toDo)) {
                txt_list_item_to_do_title.setMaxLines(50);
            }
        } else {
            if (toDo.getType().equalsIgnoreCase("todo")) {
                txt_list_item_to_do_title.setTextColor(contentTextColor);
                img_list_item_to_do.setImageResource(R.drawable.icon_to_do_checkbox);
                lnr_list_item_to_do_checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Check for the Edit permision. If not then return.
                        if (!toDo.isTodoEditPermissionGranted(toDo.getGroupId())) {
                            return;
                        }
                        if (onToDoItemClickListener != null && !toDo.getId().equalsIgnoreCase("")) {
                            // Ignore repeated taps while the completion animation plays
                            if (System.currentTimeMillis() - todoItemClickedTime > 1800L) {
                                // For example, a tap at 10,000 ms is accepted, one at 11,000 ms is
                                // dropped because 1,000 is not above 1800, and one at 11,900 ms is
                                // accepted.
                                todoItemClickedTime = System.currentTimeMillis();
                                onToDoItemClickListener.onToDoCheckboxClick(v, mSections.get(section), relativePosition, false, getToDoAtPosInSection(section, relativePosition));
                                // The static icon is swapped for the animation view; if the
                                // animation is already showing, it is hidden instead.
                                if (!toDoCompleteAnimation.isShown()) {
                                    img_list_item_to_do.setVisibility(View.GONE);
                                    toDoCompleteAnimation.setVisibility(View.VISIBLE);
                                } else {
                                    toDoCompleteAnimation.setVisibility(View.GONE);
                                }
                                try {
                                    // Each accepted tap decodes a fresh GifDrawable from the
                                    // resource. If decoding fails, the stack trace is printed and
                                    // the view keeps its previous drawable.
                                    GifDrawable gifDrawable = new GifDrawable(holder.itemView.getContext().getResources(), R.drawable.todo_complete_animation_transparent_border);
                                    toDoCompleteAnimation.setImageDrawable(gifDrawable);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
                if (checkTitleContainsUrl(toDo)) {
                    txt_list_item_to_do_title.setMaxLines(50);
                }
            } else {
                txt_list_item_to_do_title.setTextColor(contentTextColor);

                img_list_item_to_do.setImageResource(R.drawable.meeting_icon);
                // For meetings the checkbox area acts as an item tap and forwards the same
                // arguments as a row tap.
                lnr_list_item_to_do_checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onToDoItemClickListener != null) {
                            onToDoItemClickListener.onToDoItemClick(v, mSections.get(section), relativePosition);
                        }
                    }
                });
                if (checkTitleContainsUrl(toDo)) {
                    txt_list_item_to_do_title.setMaxLines(50);
                }
            }
        }
        // Tapping anywhere on the row opens the item, except for items with an empty id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onToDoItemClickListener != null && !toDo.getId().equalsIgnoreCase("")) {
                    onToDoItemClickListener.onToDoItemClick(v, mSections.get(section), relativePosition);
                }
            }
        });
        // Runs last so a parent's state overrides the icon visibility set above. A parent shows
        // its sub-task status text in place of the checkbox, and the checkbox layout is disabled.
        if (toDo.isParentTodo(todoSingleton.todoList)) {
            txt_sub_tasks_status.setVisibility(View.VISIBLE);
            img_list_item_to_do.setVisibility(View.INVISIBLE);
            img_list_item_to_do.setEnabled(false);
            lnr_list_item_to_do_checkbox.setEnabled(false);
            txt_sub_tasks_status.setText(toDo.getSubTasksStatus());
        } else {
            txt_sub_tasks_status.setVisibility(View.INVISIBLE);
            img_list_item_to_do.setVisibility(View.VISIBLE);
            img_list_item_to_do.setEnabled(true);
            lnr_list_item_to_do_checkbox.setEnabled(true);
        }
    }

    @Override
    public int getHeaderViewType(int section) {
        // Keys equal to null, ignoring case, get the empty header layout; all other keys get the
        // normal header.
        if (mSections.get(section).equalsIgnoreCase("null")) {
            return HEADER_TYPE_ITEM_EMPTY;
        }
        return HEADER_TYPE_ITEM_NORMAL;
    }

    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        // Must follow the same rule as onBindViewHolder, which casts the holder by this test.
        if (getToDoAtPosInSection(section, relativePosition).getEndDateTime().equalsIgnoreCase("null")) {
            return VIEW_TYPE_ITEM_SIMPLE;
        } else {
            return VIEW_TYPE_ITEM_COMPLEX;
        }

    }

    public void removeUnwantedTodos() {
        String[] keys = mSectionedToDos.keySet().toArray(new String[mSectionedToDos.size()]);
        // Drop every to-do that belongs to a parent (sub-tasks)
        for (int i = 0; i < mSectionedToDos.size(); i++) {
            // No keys have been removed yet, so the map size equals keys.length. Each list is
            // walked backwards so removing index j does not shift the indices still to be visited.
            for (int j = mSectionedToDos.get(keys[i]).size() - 1; j >= 0; j--) {
                if (!mSectionedToDos.get(keys[i]).get(j).getTodoId().equalsIgnoreCase("null")) {
                    mSectionedToDos.get(keys[i]).remove(j);
                }
            }
        }
        String headers = "";
        // The concatenated keys only go to the debug log.
        if(mSections!=null){for (int i = 0; i < mSections.size(); i++) {
            headers = headers + mSections.get(i);
        }}
        Log.d("TODO BUG", "removeUnwantedTodos() called [1]-------" + headers);
        // Second pass over the same key snapshot removes the sections whose lists the first pass
        // emptied.
        for (int i = keys.length - 1; i >= 0; i--) {
            if (mSectionedToDos.get(keys[i]).size() == 0) {
                mSectionedToDos.remove(keys[i]);
            }
        }
        // Refreshes mSections only when it already exists, and leaves the keys in map order;
        // refreshSections must run afterwards to sort them.
        if (mSections != null && mSectionedToDos != null) {
            mSections.clear();
            mSections.addAll(mSectionedToDos.keySet());
            headers = "";
            if (mSections != null) {
                for (int i = 0; i < mSections.size(); i++) {
                    headers = headers + mSections.get(i);
                }
            }
            Log.d("TODO BUG", "removeUnwantedTodos() called [2]-------" + headers);
            Log.d("", "removeUnwantedTodos() called");
        }
    }
    private boolean checkTitleContainsUrl(ToDo toDo) {
        if (toDo == null) return false;
        String title = toDo.getTitle();
        String regex = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(title);
        if (m.find()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The final branch serves VIEW_TYPE_ITEM_SIMPLE and any unknown type. Creating a row holder
     * records the layout's max lines for that row type, which onBindViewHolder uses to restore
     * titles that are not URLs.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE_ITEM_NORMAL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_to_do_header, parent, false);
            return new ToDoHeader(v);
        } else if (viewType == HEADER_TYPE_ITEM_EMPTY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_to_do_header_empty, parent, false);
            return new ToDoHeaderEmpty(v);
        } else if (viewType == VIEW_TYPE_ITEM_COMPLEX) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_to_do_complex, parent, false);
            ToDoComplex toDoComplex = new ToDoComplex(v);
            complexTitleMaxLines = toDoComplex.txt_list_item_to_do_title.getMaxLines();
            return toDoComplex;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_to_do_simple, parent, false);
            ToDoSimple toDoSimple = new ToDoSimple(v);
            simpleTitleMaxLines = toDoSimple.txt_list_item_to_do_title.getMaxLines();
            return toDoSimple;

        }
    }

    /**
     * Has no bounds checks, so callers must pass a section and position within the ranges
     * getItemCount reports.
     */
    private ToDo getToDoAtPosInSection(int section, int relativePosition) {
        return mSectionedToDos.get(mSections.get(section)).get(relativePosition);
    }

    /**
     * Chooses avatars by list size. Null or empty hides both images, one shows the first person,
     * and two show both people. More than two show the first person plus a counter badge in the
     * second image; for example, four entries show the first avatar and +3, the count of everyone
     * else.
     */
    private void showParticipantsImages(ToDo toDo, ImageView img_list_item_to_do_pic1, ImageView img_list_item_to_do_pic2) {
        if (toDo == null) return;
        ArrayList<InviteMember> assigneesOrparticipants = toDo.getAssigneesOrparticipants();
        if (assigneesOrparticipants == null) {
            img_list_item_to_do_pic1.setVisibility(View.GONE);
            img_list_item_to_do_pic2.setVisibility(View.GONE);
        } else if (assigneesOrparticipants != null && assigneesOrparticipants.size() > 2) {
            img_list_item_to_do_pic1.setVisibility(View.VISIBLE);
            img_list_item_to_do_pic2.setVisibility(View.VISIBLE);
            InviteMember assignee1 = assigneesOrparticipants.get(0);
            if (assignee1 == null) {
                img_list_item_to_do_pic1.setVisibility(View.GONE);
                img_list_item_to_do_pic2.setVisibility(View.GONE);
                return;
            }
            // The initials drawable, built from the first name and avatar colour, goes into the
            // image loader's display options for the photo request.
            TextDrawable drawableTodoListBig = AppUtilityMethods.getTextDrawableWithInitials(
                    AppUtilityMethods.getInitials(assignee1.getFirstName()),
                    AppUtilityMethods.parseColor(assignee1.getAvtarColor()),
                    Color.WHITE, R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(assignee1.getPhotoUrl(), mContext), img_list_item_to_do_pic1, AppUtilityMethods.getImageLoaderDisplayOptions(drawableTodoListBig));
            // The badge uses the fixed additional-assignee colours instead of a person's colour.
            img_list_item_to_do_pic2.setImageDrawable(AppUtilityMethods.getTextDrawableWithInitials("+" + (assigneesOrparticipants.size() - 1),
                    ContextCompat.getColor(mContext, R.color.to_do_additional_assignee_bg_color),
                    ContextCompat.getColor(mContext, R.color.to_do_additional_assignee_font_color),
                    R.dimen.to_do_list_assignee_circle_text_size, mContext));

        } else if (assigneesOrparticipants.size() == 2) {
            img_list_item_to_do_pic1.setVisibility(View.VISIBLE);
            img_list_item_to_do_pic2.setVisibility(View.VISIBLE);
            InviteMember assignee1 = assigneesOrparticipants.get(0);

            // A null first entry hides only the first image and returns before the second entry is
            // read.
            if (assignee1 == null) {
                img_list_item_to_do_pic1.setVisibility(View.GONE);
                return;
            }
            TextDrawable drawableTodoListBig = AppUtilityMethods.getTextDrawableWithInitials(
                    AppUtilityMethods.getInitials(assignee1.getFirstName()),
                    AppUtilityMethods.parseColor(assignee1.getAvtarColor()),
                    Color.WHITE, R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(assignee1.getPhotoUrl(), mContext), img_list_item_to_do_pic1, AppUtilityMethods.getImageLoaderDisplayOptions(drawableTodoListBig));
            InviteMember assignee2 = assigneesOrparticipants.get(1);
            if (assignee2 == null) {
                img_list_item_to_do_pic2.setVisibility(View.GONE);
                return;
            }
            TextDrawable drawableTodoListBig2 = AppUtilityMethods.getTextDrawableWithInitials(
                    AppUtilityMethods.getInitials(assignee2.getFirstName()),
                    AppUtilityMethods.parseColor(assignee2.getAvtarColor()),
                    Color.WHITE, R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(assignee2.getPhotoUrl(), mContext), img_list_item_to_do_pic2, AppUtilityMethods.getImageLoaderDisplayOptions(drawableTodoListBig2));

        } else if (assigneesOrparticipants.size() == 1) {
            img_list_item_to_do_pic1.setVisibility(View.VISIBLE);
            img_list_item_to_do_pic2.setVisibility(View.GONE);
            InviteMember assignee1 = assigneesOrparticipants.get(0);
            if (assignee1 == null) {
                img_list_item_to_do_pic1.setVisibility(View.GONE);
                return;
            }
            TextDrawable drawableTodoListBig = AppUtilityMethods.getTextDrawableWithInitials(
                    AppUtilityMethods.getInitials(assignee1.getFirstName()),
                    AppUtilityMethods.parseColor(assignee1.getAvtarColor()),
                    Color.WHITE, R.dimen.to_do_list_assignee_circle_text_size, mContext);

            imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(assignee1.getPhotoUrl(), mContext), img_list_item_to_do_pic1, AppUtilityMethods.getImageLoaderDisplayOptions(drawableTodoListBig));
        } else {
            img_list_item_to_do_pic1.setVisibility(View.GONE);
            img_list_item_to_do_pic2.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string when the end date is not a valid string. To-dos show one date label
     * plus a time. Other types show the start label, a start-to-end time range unless all-day, and
     * the end label when the span crosses days.
     */
    private String getFormattedDateAndTime(ToDo todo) {

        String formattedDate = "";

        if (!AppUtilityMethods.isValidString(todo.getEndDateTime())) {
            return formattedDate;
        }

        // For to-dos only the end date counts. For example, a to-do due tomorrow at 14:30 that is
        // not all-day gives the tomorrow label, a space and the formatted time. One due tomorrow
        // at midnight gives the label alone.
        if (todo.getType().equalsIgnoreCase("todo")) {

            // Joda parses the stored string, and the Calendar copy supplies hour and minute in the
            // default time zone for getFormattedTime.
            DateTime dateTime = new DateTime(todo.getEndDateTime());

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateTime.toDate());

            formattedDate = getFormattedDateForToDo(dateTime, calendar);

            //Show time
            if (!todo.isAllDay() && !dateTime.toLocalTime().toString().equals("00:00:00.000")) {
                // A local time of exactly midnight, which Joda prints as 00:00:00.000, counts as
                // having no time and is left off.
                formattedDate += " " + AppUtilityMethods.getFormattedTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), mContext);
            }


        } else {
            // Meetings and other types take the label from the start date and the time range from
            // both ends.
            DateTime startDateTime = new DateTime(todo.getStartDateTime());
            DateTime endDateTime = new DateTime(todo.getEndDateTime());

            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDateTime.toDate());

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDateTime.toDate());


            formattedDate = getFormattedDateForToDo(startDateTime, startCalendar);

            //Show time if not all day
            if (!todo.isAllDay()) {

                formattedDate += " "
                        + AppUtilityMethods.getFormattedTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), mContext)
                        + " - "
                        + AppUtilityMethods.getFormattedTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), mContext);

            }

            // Multi-day spans append the end date's label. All-day spans join with a dash, for
            // example today's label, a dash, then tomorrow's label. Timed spans add the label
            // after the time range with a space.
            if (!AppUtilityMethods.isSameDay(startDateTime, endDateTime)) {
                if (todo.isAllDay()) {
                    formattedDate += " - " + getFormattedDateForToDo(endDateTime, endCalendar);
                } else {
                    formattedDate += " " + getFormattedDateForToDo(endDateTime, endCalendar);
                }
            }
        }

        return formattedDate;
    }

    /**
     * Checks today, tomorrow and yesterday in turn and returns the matching resource label. Any
     * other day is formatted by dateFormatDisplay as a two-digit day and an abbreviated month in
     * the default locale.
     */
    private String getFormattedDateForToDo(DateTime dateTime, Calendar calendar) {

        if (AppUtilityMethods.isToday(dateTime)) {
            return mContext.getString(R.string.today);

        } else if (AppUtilityMethods.isTomorrow(dateTime)) {

            return mContext.getString(R.string.tomorrow);

        } else if (AppUtilityMethods.isYesterday(dateTime)) {

            return mContext.getString(R.string.yesterday);

        } else {

            return dateFormatDisplay.format(calendar.getTime());
        }
    }

    /**
     * Counts one header row per section plus the items of earlier sections. With sections of 3
     * and 2 items, (1, 1) gives 6. A collapsed completed section counts as 0 items.
     */
    protected int relativeToAbsolutePosition(int section, int relativePos) {
        int sum = 0;
        for (int s = 0; s < section; s++) {
            // The +1 counts each earlier section's header, and the final +1 below skips this
            // section's own header.
            sum += getItemCount(s) + 1;
        }
        return sum + 1 + relativePos;
    }

    /**
     * Maps a position counted over items only, with no header rows, to a section and relative
     * position. With sections of 3 and 2 items, 4 gives {1, 1}, and 5
     * or more gives {-1, -1}.
     */
    protected int[] absoluteToRelativePosition(int absoluteAdapterPosition) {
        int sectionCount = getSectionCount();
        int sum = 0;
        for (int i = 0; i < sectionCount; i++) {
            int sectionItemCount = getItemCount(i);
            // Header rows are not counted here, unlike in relativeToAbsolutePosition, so the two
            // do not map back onto each other.
            if (absoluteAdapterPosition < sum + sectionItemCount) {
                return new int[]{i, absoluteAdapterPosition - sum};
            }
            sum += sectionItemCount;
        }
        return new int[]{-1, -1};
    }

    /**
     * Converts to the flat adapter position, headers included, using only the current item counts
     * of earlier sections, so the target section's own list may already have changed.
     */
    public void notifyItemChanged(int section, int relativePos) {
        notifyItemChanged(relativeToAbsolutePosition(section, relativePos));
    }

    public void notifyItemRangeChanged(int section, int relativePositionStart, int itemCount) {
        notifyItemRangeChanged(relativeToAbsolutePosition(section, relativePositionStart), itemCount);
    }

    public void notifyItemInserted(int section, int relativePos) {
        notifyItemInserted(relativeToAbsolutePosition(section, relativePos));
    }

    /**
     * Both positions lie in the same section, so the same header offset applies to each.
     */
    public void notifyItemMoved(int section, int fromPosition, int toPosition) {
        notifyItemMoved(
                relativeToAbsolutePosition(section, fromPosition),
                relativeToAbsolutePosition(section, toPosition));
    }

    /**
     * Each end is converted on its own, using the item counts present at the time of the call.
     */
    public void notifyItemMoved(int fromSection, int fromPosition, int toSection, int toPosition) {
        notifyItemMoved(
                relativeToAbsolutePosition(fromSection, fromPosition),
                relativeToAbsolutePosition(toSection, toPosition));
    }

    /**
     * Notifies that multiple items are newly created in a section of the data
     * set at the positions specified by the startRelativePosition and count arguments.
     *
     * @param section                gets the section where this change occurred
     * @param startRelativePosition  position relative to the specified section of the first item that has been inserted
     * @param count                  number of items that have been added to the data set
     * @see #notifyItemRangeInserted(int, int)
     */
    public void notifyItemRangeInserted(int section, int startRelativePosition, int count) {
        notifyItemRangeInserted(relativeToAbsolutePosition(section, startRelativePosition), count);
    }

    /**
     * Notifies that existing item is removed from a section at the position as given by the atRelativePosition
     * argument.
     *
     * @param section            gets the section where this change occurred
     * @param atRelativePosition position relative to the specified section of the item that has been removed
     * @see #notifyItemRemoved(int)
     */
    public void notifyItemRemoved(int section, int atRelativePosition) {
        notifyItemRemoved(relativeToAbsolutePosition(section, atRelativePosition));
    }

    /**
     * Notifies that multiple items have been removed from a section of the data
     * set at the positions specified by the startRelativePosition and count arguments.
     *
     * @param section               gets the section where this change occurred
     * @param startPositionRelative position relative to the specified section of the first item that has been removed
     * @param count                 number of items that have been removed from the data set
     * @see #notifyItemRangeRemoved(int, int)
     */
    public void notifyItemRangeRemoved(int section, int startPositionRelative, int count) {
        notifyItemRangeRemoved(relativeToAbsolutePosition(section, startPositionRelative), count);
    }


    /**
     * Shared base for the header holders. update records the viewType and to-do it receives, and
     * headers here pass 0 and null.
     */
    public static class BaseToDoViewHolder extends RecyclerView.ViewHolder {
        public ToDo data;
        public int viewType;

        public BaseToDoViewHolder(View itemView) {
            super(itemView);
        }

        public void update(int viewType, ToDo toDo) {
            this.viewType = viewType;
            data = toDo;

        }
    }


    /**
     * Carries no views. It is used for sections keyed null, so they show the empty header layout
     * without any binding.
     */
    public static class ToDoHeaderEmpty extends BaseToDoViewHolder {
        public ToDoHeaderEmpty(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reads the static typeface at construction, so an adapter must have been constructed before
     * any header holder is created for the typeface to be set.
     */
    public static class ToDoHeader extends BaseToDoViewHolder {
        TextView txt_list_item_to_do_header;
        RelativeLayout rlt_list_item_to_do_header;

        public ToDoHeader(View itemView) {
            super(itemView);
            txt_list_item_to_do_header = (TextView) itemView.findViewById(R.id.txt_list_item_to_do_header);
            rlt_list_item_to_do_header = (RelativeLayout) itemView.findViewById(R.id.rlt_list_item_to_do_header);

            txt_list_item_to_do_header.setTypeface(mRegularTypeface);

        }
    }

    public interface OnToDoItemClickListener {
        void onToDoItemClick(View view, String sectionKey, int relativePositionInSection);

        void onToDoCheckboxClick(View view, String sectionKey, int relativePositionInSection, boolean isCompleted, ToDo toDo);
    }

    /**
     * completedTaskListShow receives the value just saved to prefs_show_category, which
     * getItemCount treats as collapsed when true. headerName receives the completed section's key.
     */
    public interface onHeaderItemInteraction {
        void onHeaderItemIntraction(boolean completedTaskListShow, String headerName);
    }

}
