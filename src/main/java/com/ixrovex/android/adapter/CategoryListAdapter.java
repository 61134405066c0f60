/*
 * Shows categories in a RecyclerView as a sorted list and checks the one whose id matches
 * selectedCategoryID, ignoring case. Taps on a row are reported to a listener. The map's values
 * are copied into a list sorted by CategoryListComparator, both in the constructor and in
 * setmCategories. Later changes to the map therefore stay unseen until setmCategories is called
 * again. Neither setmCategories nor setSelectedCategoryID refreshes the views, so callers must
 * notify the adapter afterwards.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.comparators.CategoryListComparator;
import com.ixrovex.android.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.CategoryListDataHolder> {
    /**
     * Each instance keeps its own list. Its constructor call or its latest setmCategories call
     * decides what it shows.
     */
    private ArrayList<Category> categoryList;
    private HashMap<String, Category> mCategories;
    /**
     * With the default of "-1", no row is checked unless some category has that id.
     */
    private String selectedCategoryID = "-1";

    /**
     * This field is static, so all instances share it. Each constructor call overwrites it, and
     * holders read it when created. Holders made after a second adapter is built use that
     * adapter's typeface.
     */
    private static Typeface regularTypeface;


    public CategoryListAdapter(HashMap<String, Category> mCategories, Typeface regularTypeface) {
        this.mCategories = mCategories;
        this.categoryList = new ArrayList<>(this.mCategories.values());

        Collections.sort(this.categoryList, new CategoryListComparator());

        this.regularTypeface = regularTypeface;
    }

    public void setmCategories(HashMap<String, Category> mCategories) {
        this.mCategories = mCategories;
        this.categoryList = new ArrayList<>(this.mCategories.values());
        // The list is rebuilt but no change is announced here.
        Collections.sort(this.categoryList, new CategoryListComparator());
    }

    public String getSelectedCategoryID() {
        return selectedCategoryID;
    }

    public void setSelectedCategoryID(String selectedCategoryID) {
        this.selectedCategoryID = selectedCategoryID;
    }

    /*
     * Methods to add one item
     * */
    public void addNewCategoryAtTop(Category mCategory) {
        if (categoryList != null) {
            if (categoryList.size() > 0) {
                categoryList.add(0, mCategory);
                notifyItemInserted(0);
                // Each row's click listener holds the position it was bound with, so the rows
                // after the new one are rebound to pick up their shifted positions. For example,
                // with 3 rows the new one goes to 0 and the old rows now at 1 to 3 are rebound.
                notifyItemRangeChanged(1, categoryList.size());
            } else {
                categoryList.add(mCategory);
                // For an empty list only the insertion is announced, because no other rows exist
                // to shift.
                notifyItemInserted(0);
            }
        }
    }

    @Override
    public CategoryListDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_item_category, parent, false);
        return new CategoryListDataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryListDataHolder holder, final int position) {
        if (categoryList != null) {
            Category mCategory = categoryList.get(position);
            holder.txt_list_item_category_title.setText(mCategory.getTitle());
            if (mCategory.getId().equalsIgnoreCase(selectedCategoryID)) {
                holder.img_list_item_category.setImageResource(R.drawable.icon_checked);
            } else {
                holder.img_list_item_category.setImageResource(R.drawable.icon_uncheck);
            }
        }

        // The listener captures the bound position. A click reports whatever category sits at that
        // position in the list at click time.
        holder.rlt_list_item_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set after binding still
                // receives taps, and taps without a listener are ignored.
                if (CategoryListAdapter.this.mOnCategoryItemClickListener != null) {
                    CategoryListAdapter.this.mOnCategoryItemClickListener.onCategoryItemClick(view, categoryList.get(position).getId(), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public static class CategoryListDataHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_list_item_category_title)
        TextView txt_list_item_category_title;

        @BindView(R.id.img_list_item_category)
        ImageView img_list_item_category;

        @BindView(R.id.rlt_list_item_category)
        RelativeLayout rlt_list_item_category;


        public CategoryListDataHolder(View itemView) {
            super(itemView);

            // Fills the three @BindView fields. This must happen before the typeface line below,
            // which uses one of them.
            ButterKnife.bind(this, itemView);

            txt_list_item_category_title.setTypeface(regularTypeface);
        }
    }

    public interface OnCategoryItemClickListener {
        public void onCategoryItemClick(View view, String id, int position);
    }

    /**
     * Each adapter keeps its own listener, so setting it on one adapter affects only that one.
     */
    private OnCategoryItemClickListener mOnCategoryItemClickListener;

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener mOnCategoryItemClickListener) {
        this.mOnCategoryItemClickListener = mOnCategoryItemClickListener;
    }
}
