/*
 * Binds the child views of the simpler to-do row layout for the to-do list adapter, exposing them
 * as public fields for the adapter to fill. This layout has no date view. Views are found with the
 * generic findViewById, so each field's declared type decides the view class expected.
 */
package com.ixrovex.android.holders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.ToDoListAdapter;
import com.ixrovex.android.utils.AppFonts;

import pl.droidsonroids.gif.GifImageView;

public class ToDoSimple extends ToDoListAdapter.BaseToDoViewHolder {

    public TextView txt_list_item_to_do_title;
    public TextView txt_sub_tasks_status;
    public LinearLayout lnr_list_item_to_do_checkbox;
    public GifImageView toDoCompleteAnimation;
    public ImageView img_list_item_to_do_pic1;
    public ImageView img_list_item_to_do_pic2;
    public ImageView img_todo_resource_attached;

    public ImageView img_list_item_to_do;

    private Typeface mRegularTypeface;

    /**
     * The layout must contain the title id, because the title is styled at once. Any other id that
     * is missing only leaves its field null until the adapter touches it.
     */
    public ToDoSimple(View itemView) {
        super(itemView);
        mRegularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", itemView.getContext());
        txt_list_item_to_do_title = itemView.findViewById(R.id.txt_list_item_to_do_title);
        txt_sub_tasks_status = itemView.findViewById(R.id.txt_sub_tasks_status);
        img_list_item_to_do = itemView.findViewById(R.id.img_list_item_to_do);

        img_list_item_to_do_pic1 = itemView.findViewById(R.id.img_list_item_to_do_pic1);
        img_list_item_to_do_pic2 = itemView.findViewById(R.id.img_list_item_to_do_pic2);
        img_todo_resource_attached = itemView.findViewById(R.id.img_attachments);
        toDoCompleteAnimation = itemView.findViewById(R.id.todo_complete_animation);
        lnr_list_item_to_do_checkbox = itemView.findViewById(R.id.lnr_list_item_to_do_checkbox);


        // Only the title is restyled here; every other text keeps the font from the layout.
        txt_list_item_to_do_title.setTypeface(mRegularTypeface);
    }
}
