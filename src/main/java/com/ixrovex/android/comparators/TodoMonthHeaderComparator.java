/*
 * Parses both headers with one shared formatter in the default locale; if either fails to parse,
 * the two strings are compared as plain text instead.
 */
package com.ixrovex.android.comparators;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Orders the calendar's month headers ("MMMM yyyy") earliest first.
 */
public class TodoMonthHeaderComparator implements Comparator<String> {

    private final SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");

    @Override
    public int compare(String s1, String s2) {
        try {
            return format.parse(s1).compareTo(format.parse(s2));
        } catch (ParseException e) {
            return s1.compareTo(s2);
        }
    }
}
