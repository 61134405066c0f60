package com.ixrovex.android.comparators;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Orders the chat's day headers ("MMM dd, yyyy", as the messages fragment writes them) oldest
 * first.
 */
public class MessageListHeaderComparator implements Comparator<String> {

    private final SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");

    @Override
    public int compare(String s1, String s2) {
        try {
            return format.parse(s1).compareTo(format.parse(s2));
        } catch (ParseException e) {
            return s1.compareTo(s2);
        }
    }
}
