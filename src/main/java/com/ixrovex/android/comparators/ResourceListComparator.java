package com.ixrovex.android.comparators;

import com.ixrovex.android.model.Resource;

import java.util.Comparator;

/**
 * Orders resources by the file name they show, ignoring case.
 */
public class ResourceListComparator implements Comparator<Resource> {

    @Override
    public int compare(Resource o1, Resource o2) {
        return o1.getFileName().compareToIgnoreCase(o2.getFileName());
    }
}
