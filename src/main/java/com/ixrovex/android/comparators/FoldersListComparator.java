/*
 * Names that differ only in case, like "Notes" and "notes", compare as equal, so a stable sort
 * keeps their given order.
 */
package com.ixrovex.android.comparators;

import com.ixrovex.android.model.Folder;

import java.util.Comparator;

/**
 * Orders folders by name, ignoring case.
 */
public class FoldersListComparator implements Comparator<Folder> {

    @Override
    public int compare(Folder o1, Folder o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());
    }
}
