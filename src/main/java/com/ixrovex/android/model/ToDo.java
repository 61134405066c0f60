package com.ixrovex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

import org.joda.time.DateTime;

//This model class represents ToDo record object.
public class ToDo implements Parcelable {

    public static final String TYPE_MEETING = "meeting";
    public static final String TYPE_TO_DO = "todo";

    /**
     * TO_DO_WITHOUT_SUBTASKS matches the "0/0" status that isParentTodo(list) produces when a
     * to-do has no children.
     */
    public static final String TO_DO_WITHOUT_CATEGORY_ID = "null";
    public static final String TO_DO_WITHOUT_SUBTASKS = "0/0";
    public static final String TO_DO_WITH_COMPLETED_CATEGORY = "isCompleted";
    public static final Creator<ToDo> CREATOR = new Creator<ToDo>() {
        @Override
        public ToDo createFromParcel(Parcel in) {
            return new ToDo(in);
        }

        @Override
        public ToDo[] newArray(int size) {
            return new ToDo[size];
        }
    };
    private boolean isAllDay = false, isCompleted = false;
    private int reminderMinutes;
    private String id = "", title = "", type = "", description = "", categoryId = "", categoryName = "",
            startDateTime = "", endDateTime = "",
            uniqueTag = "", groupId = "";
    private String location = "";
    /**
     * The three lists stay null until they are set or rebuilt from a Parcel, and a null list that
     * was written out reads back as null.
     */
    private ArrayList<InviteMember> assigneesOrparticipants;
    private ArrayList<Resource> linkedResources;
    private String recurring = "", deadline = "";
    /**
     * For a sub-task this holds the parent's id, and the counting methods compare it with the
     * parent's id field.
     */
    private String TodoId = "";
    @SerializedName("Todos")
    private ArrayList<ToDo> subTasks;
    /**
     * subTasksStatus and isValidToShowCompleteTodoView are not parcelled, so a rebuilt copy has
     * them back at their initial values.
     */
    private String subTasksStatus = "";
    private boolean isValidToShowCompleteTodoView = false;

    public ToDo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Sub-tasks are rebuilt with this
     * class's own CREATOR, so nested sub-tasks are handled recursively.
     */
    protected ToDo(Parcel in) {
        id = in.readString();
        TodoId = in.readString();
        title = in.readString();
        type = in.readString();
        description = in.readString();
        categoryId = in.readString();
        categoryName = in.readString();
        startDateTime = in.readString();
        endDateTime = in.readString();
        uniqueTag = in.readString();
        groupId = in.readString();
        location = in.readString();
        recurring = in.readString();
        deadline = in.readString();
        isAllDay = in.readByte() != 0;
        isCompleted = in.readByte() != 0;
        reminderMinutes = in.readInt();
        assigneesOrparticipants = in.createTypedArrayList(InviteMember.CREATOR);
        linkedResources = in.createTypedArrayList(Resource.CREATOR);
        subTasks = in.createTypedArrayList(CREATOR);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<InviteMember> getAssigneesOrparticipants() {
        return assigneesOrparticipants;
    }

    public void setAssigneesOrparticipants(ArrayList<InviteMember> assigneesOrparticipants) {
        this.assigneesOrparticipants = assigneesOrparticipants;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getUniqueTag() {
        return uniqueTag;
    }

    public void setUniqueTag(String uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    /**
     * Returns getDeadline rather than the endDateTime field. For a to-do this is the deadline, and
     * setEndDateTime has no visible effect on the result.
     */
    public String getEndDateTime() {
        return getDeadline();
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public void setAllDay(boolean allDay) {
        this.isAllDay = allDay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ArrayList<Resource> getLinkedResources() {
        return linkedResources;
    }

    public void setLinkedResources(ArrayList<Resource> linkedResources) {
        this.linkedResources = linkedResources;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public int getReminderMinutes() {
        return reminderMinutes;
    }

    public void setReminderMinutes(int reminderMinutes) {
        this.reminderMinutes = reminderMinutes;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getRecurring() {
        return recurring;
    }

    public void setRecurring(String recurring) {
        this.recurring = recurring;
    }

    public String getTodoId() {
        return TodoId;
    }

    public void setTodoId(String todoId) {
        TodoId = todoId;
    }

    public ArrayList<ToDo> getSubTasks() {
        return subTasks;
    }

    public void setSubTasks(ArrayList<ToDo> subTasks) {
        this.subTasks = subTasks;
    }

    public String getSubTasksStatus() {
        return subTasksStatus;
    }

    public void setSubTasksStatus(String subTasksStatus) {
        this.subTasksStatus = subTasksStatus;
    }

    public boolean isValidToComplete(ArrayList<ToDo> list) {

        int count = 0;
        int completeCount = 0;

        for (int i = 0; i < list.size(); i++) {
            if (AppUtilityMethods.isValidString(list.get(i).getTodoId())) {
                if (list.get(i).getTodoId().equals(id)) {
                    count++;
                    if (list.get(i).isCompleted) {
                        completeCount++;
                    }
                }
            }
        }
        return count == completeCount;
    }

    public void setValidToShowCompleteTodoView(boolean validToShowCompleteTodoView) {
        isValidToShowCompleteTodoView = validToShowCompleteTodoView;
    }

    public String getDeadline() {
        if (type.equals(TYPE_TO_DO)) {
            return deadline;
        }
        return endDateTime;
    }

    /**
     * Makes the same count as isValidToComplete, but records the result as "completed/total" in
     * subTasksStatus (for example "2/3") and returns whether this to-do has at least one child.
     * With no children the status becomes "0/0".
     */
    public boolean isParentTodo(ArrayList<ToDo> list) {

        int count = 0;
        int completeCount = 0;

        for (int i = 0; i < list.size(); i++) {
            if (AppUtilityMethods.isValidString(list.get(i).getTodoId())) {
                if (list.get(i).getTodoId().equals(id)) {
                    count++;
                    if (list.get(i).isCompleted) {
                        completeCount++;
                    }
                }
            }
        }
        setSubTasksStatus(completeCount + "/" + count);
        return count != 0;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(TodoId);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(description);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        dest.writeString(startDateTime);
        dest.writeString(endDateTime);
        dest.writeString(uniqueTag);
        dest.writeString(groupId);
        dest.writeString(location);
        dest.writeString(recurring);
        dest.writeString(deadline);
        dest.writeByte((byte) (isAllDay ? 1 : 0));
        dest.writeByte((byte) (isCompleted ? 1 : 0));
        dest.writeInt(reminderMinutes);
        dest.writeTypedList(assigneesOrparticipants);
        dest.writeTypedList(linkedResources);
        dest.writeTypedList(subTasks);
    }

    @Override
    public int hashCode() {
        // Non-empty ids hash by their text, so copies of the same record hash alike. Null or empty
        // ids use Object's identity hash.
        if (id != null && !id.equals("")) {
            return id.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof ToDo) {
                // Equality is decided by comparing hashCode values, so two to-dos with the same
                // non-empty id are equal whatever their other fields hold.
                return this.hashCode() == obj.hashCode();
            }
        }
        return super.equals(obj);
    }

    /**
     * Checks whether this to-do's id equals the given id; id must not be null.
     */
    public boolean isParentTodo(String parentTodoId) {
        return id.equals(parentTodoId);
    }

    /**
     * Returns "" when the effective end date fails isValidString. Otherwise Joda DateTime parses
     * the date from its string form. "daily" gives "(Daily)", "weekly" gives a label such as
     * "(Every Monday)" from the weekday name, and any other value, empty included, gives the
     * monthly form such as "(Every 22nd day of the month)". getRecurring must not be null.
     */
    public String getRecurringValue() {
        String recurringVal = "";

        if (AppUtilityMethods.isValidString(getEndDateTime())) {
            DateTime date = new DateTime(getEndDateTime());
            // EEEE yields the full weekday name, and dd yields the two-digit day of the month that
            // getDisplayDateOfMonth expects.
            String day = (String) DateFormat.format("EEEE", date.toDate());
            String dayCount = (String) DateFormat.format("dd", date.toDate());

            if (getRecurring().equals("daily")) {
                recurringVal = "(Daily)";
            } else if (getRecurring().equals("weekly")) {
                recurringVal = "(Every " + day + ")";
            } else {
                recurringVal = "(Every " + getDisplayDateOfMonth(dayCount) + " day of the month)";
            }
        }
        return recurringVal;
    }

    /**
     * Appends an English ordinal suffix to a two-digit day and keeps the leading zero: "01" gives
     * "01st", "22" gives "22nd" and "23" gives "23rd", while "11", "12" and "13" fall through to
     * "th", as in "12th".
     */
    private String getDisplayDateOfMonth(String date) {
        if (date.equals("01") || date.equals("21") || date.equals("31")) {
            return date + "st";
        } else if (date.equals("02") || date.equals("22")) {
            return date + "nd";
        } else if (date.equals("03") || date.equals("23")) {
            return date + "rd";
        }
        return date + "th";
    }

    /**
     * Copies another to-do's fields into this one. The three lists are copied as references, so
     * both objects share the same list instances. deadline is taken through getDeadline, so for a
     * meeting it receives the source's endDateTime. subTasksStatus and
     * isValidToShowCompleteTodoView are not copied.
     */
    public void initWithTodo(ToDo todo) {

        this.id = todo.getId();
        this.startDateTime = todo.getStartDateTime();
        this.endDateTime = todo.endDateTime;
        this.recurring = todo.getRecurring();
        TodoId = todo.getTodoId();
        this.deadline = todo.getDeadline();
        this.type = todo.type;
        this.title = todo.title;
        this.location = todo.location;
        this.groupId = todo.groupId;
        this.uniqueTag = todo.uniqueTag;
        this.isAllDay = todo.isAllDay;
        this.reminderMinutes = todo.reminderMinutes;
        this.assigneesOrparticipants = todo.getAssigneesOrparticipants();
        this.description = todo.getDescription();
        this.isCompleted = todo.isCompleted();
        this.categoryName = todo.getCategoryName();
        this.categoryId = todo.getCategoryId();
        this.linkedResources = todo.getLinkedResources();
        this.subTasks = todo.subTasks;
    }

    /**
     * Performs the same group lookup as Resource's check, but returns the matching group's to-do
     * permission. It gives false when no group id equals currentGroupId, which must not be null.
     */
    public boolean isTodoEditPermissionGranted(String currentGroupId) {
        ArrayList<Group> groups = new ArrayList<>();
        groups.clear();
        groups.addAll(GroupSingleton.getInstance().mGroups.values());
        for (int i = 0; i < groups.size(); i++) {
            if (currentGroupId.equals(groups.get(i).getId())) {
                return groups.get(i).isTodoPermissionGranted();
            }
        }
        return false;
    }
}
