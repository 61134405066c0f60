package com.ixrovex.android.comparators;

import com.ixrovex.android.model.BaseMessageData;

import java.util.Comparator;

/**
 * Orders messages oldest first by updatedAt, the time the chat shows (ISO-8601 UTC text, so text
 * order is time order), then by id. Raw, because DbItemListManager sorts its generic item list.
 */
public class MessageComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        BaseMessageData m1 = (BaseMessageData) o1, m2 = (BaseMessageData) o2;
        int result = String.valueOf(m1.getUpdatedAt()).compareTo(String.valueOf(m2.getUpdatedAt()));
        if (result != 0) return result;
        // Numeric ids: the shorter one is the smaller.
        result = Integer.compare(m1.getId().length(), m2.getId().length());
        return result != 0 ? result : m1.getId().compareTo(m2.getId());
    }
}
