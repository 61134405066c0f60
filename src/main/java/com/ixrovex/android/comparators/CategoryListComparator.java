package com.ixrovex.android.comparators;

import com.ixrovex.android.model.Category;

import java.util.Comparator;

/**
 * Orders categories by their server order, lowest first.
 */
public class CategoryListComparator implements Comparator<Category> {

    @Override
    public int compare(Category c1, Category c2) {
        return Integer.compare(order(c1.getOrder()), order(c2.getOrder()));
    }

    /**
     * The server's order text as a number. A missing or non-numeric order sorts after all others.
     */
    static int order(String order) {
        try {
            return Integer.parseInt(order);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE - 1;
        }
    }
}
