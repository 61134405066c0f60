/*
 * Static catalogue of the eight group templates, each pairing an icon selector, a title and a
 * background gradient. A static block builds ITEMS once, when the class is initialized. Entry i
 * takes index i of the three parallel arrays and uses that index as its id.
 */
package com.ixrovex.android.model;

import com.ixrovex.android.R;

import java.util.ArrayList;
import java.util.List;

public class GroupTemplate {

    public static final List<GroupTemplateData> ITEMS = new ArrayList<GroupTemplateData>();
    /**
     * Must not exceed the length of any of the three arrays, or class initialization fails with an
     * index exception.
     */
    private static final int COUNT = 8;
    /**
     * The three arrays are matched by index, so reordering one without the others mismatches icon,
     * title and background.
     */
    public static int[] Images = new int[]{
            R.drawable.startup_selector,
            R.drawable.project_management_selector,
            R.drawable.marketing_and_sales_selector,
            R.drawable.design_project_selector,
            R.drawable.student_project_selector,
            R.drawable.event_planning_selector,
            R.drawable.grocery_list_selector,
            R.drawable.birthday_party_selector
    };
    public static String[] Titles = new String[]{
            "Startup",
            "Project Management",
            "Marketing & Sales",
            "Design Project",
            "Student Project",
            "Event Planning",
            "Grocery List",
            "Birthday Party"
    };
    public static int[] background = new int[]{
            R.drawable.bg_startup_gradient,
            R.drawable.bg_project_managment_gradient,
            R.drawable.bg_marketing_and_sales_gradient,
            R.drawable.bg_design_project_gradient,
            R.drawable.bg_student_project_gradient,
            R.drawable.bg_event_planing_gradient,
            R.drawable.bg_grocery_gradient,
            R.drawable.bg_birthday_gradient
    };

    static {
        // One entry per template, built from the parallel arrays above.
        for (int i = 0; i < COUNT; i++) {
            // Static initializers run in textual order, so this block must stay below the arrays
            // it reads.
            addItem(createDummyItem(i));
        }
    }


    private static void addItem(GroupTemplateData item) {
        ITEMS.add(item);
    }

    /**
     * For example, position 2 gives id 2, the marketing and sales selector, the title "Marketing &
     * Sales" and its gradient.
     */
    private static GroupTemplateData createDummyItem(int position) {
        return new GroupTemplateData(position, Images[position], Titles[position], background[position]);
    }


    public static class GroupTemplateData {
        public final int id;
        public final int pic;
        public final int background;
        /**
         * The only non-final field, so a title can be changed after creation.
         */
        public String title;

        public GroupTemplateData(int id, int pic, String title, int background) {
            this.id = id;
            this.pic = pic;
            this.title = title;
            this.background = background;
        }
    }
}
