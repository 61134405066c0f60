package com.ixrovex.android.comparators;

import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.utils.AppUtilityMethods;

import org.joda.time.DateTime;

import java.util.Comparator;

/**
 * Orders to-dos by getEndDateTime() (the deadline of a to-do, the end of a meeting), earliest
 * first. To-dos without one come first, as the board inserts them at the top.
 */
public class ToDoListDeadlineComparator implements Comparator<ToDo> {

    @Override
    public int compare(ToDo t1, ToDo t2) {
        return Long.compare(time(t1), time(t2));
    }

    private static long time(ToDo toDo) {
        String end = toDo.getEndDateTime();
        return AppUtilityMethods.isValidString(end) ? new DateTime(end).getMillis() : Long.MIN_VALUE;
    }
}
