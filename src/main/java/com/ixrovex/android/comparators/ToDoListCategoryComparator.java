package com.ixrovex.android.comparators;

import com.ixrovex.android.model.Category;
import com.ixrovex.android.singletons.GroupSingleton;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders the to-do board's section keys: "null" (no category) first, then the category ids by the
 * order of their categories in the open group, and "isCompleted" last.
 */
public class ToDoListCategoryComparator implements Comparator<String> {

    private final HashMap<String, Category> categories = GroupSingleton.getInstance().getCategories();

    @Override
    public int compare(String key1, String key2) {
        return Integer.compare(rank(key1), rank(key2));
    }

    private int rank(String key) {
        if (key.equals("null")) return Integer.MIN_VALUE;
        if (key.equals("isCompleted")) return Integer.MAX_VALUE;
        Category category = categories == null ? null : categories.get(key);
        return CategoryListComparator.order(category == null ? null : category.getOrder());
    }
}
