package com.ixrovex.android.comparators;

import com.ixrovex.android.model.GroupIcon;

import java.util.Comparator;

/**
 * Orders group icons by their place in the picker.
 */
public class GroupIconsComparator implements Comparator<GroupIcon> {

    @Override
    public int compare(GroupIcon i1, GroupIcon i2) {
        return Integer.compare(i1.getOrder(), i2.getOrder());
    }
}
