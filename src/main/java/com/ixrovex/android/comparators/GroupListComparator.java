package com.ixrovex.android.comparators;

import com.ixrovex.android.model.Group;

import java.util.Comparator;

/**
 * Orders the group list: invitations first (the list also adds them at the top), then groups by
 * their order, so a group just added (order "-1") leads.
 */
public class GroupListComparator implements Comparator<Group> {

    @Override
    public int compare(Group g1, Group g2) {
        if (g1.isInvitation() != g2.isInvitation()) return g1.isInvitation() ? -1 : 1;
        return Integer.compare(CategoryListComparator.order(g1.getOrder()), CategoryListComparator.order(g2.getOrder()));
    }
}
