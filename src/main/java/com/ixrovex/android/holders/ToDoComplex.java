/*
 * Binds the child views of one to-do row layout for the to-do list adapter, so the adapter can
 * fill them later through the public fields. The constructor loads a typeface, looks up each child
 * view by id, and applies the typeface to the title and date text.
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

public class ToDoComplex extends ToDoListAdapter.BaseToDoViewHolder {

	public LinearLayout lnr_list_item_to_do_checkbox;
	public ImageView img_list_item_to_do;
	public TextView txt_list_item_to_do_title;
	public TextView txt_sub_tasks_status;
	public TextView txt_list_item_to_do_date;
	public GifImageView toDoCompleteAnimation;
	public ImageView img_list_item_to_do_pic1;
	public ImageView img_list_item_to_do_pic2;
	public ImageView img_todo_resource_attached;


	/**
	 * Font loaded from the asset path in the constructor; it is used only to style the title and
	 * date views there.
	 */
	private Typeface mRegularTypeface;


	/**
	 * The inflated itemView must contain every id looked up here, each with the matching view
	 * class. If the title or date view is missing, setTypeface throws a NullPointerException. If a
	 * view has another class, its cast throws ClassCastException.
	 */
	public ToDoComplex(View itemView) {
		super(itemView);
		mRegularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", itemView.getContext());
		txt_list_item_to_do_title = (TextView) itemView.findViewById(R.id.txt_list_item_to_do_title);
		txt_sub_tasks_status = (TextView) itemView.findViewById(R.id.txt_sub_tasks_status);
		txt_list_item_to_do_date = (TextView) itemView.findViewById(R.id.txt_list_item_to_do_date);
		img_list_item_to_do = (ImageView) itemView.findViewById(R.id.img_list_item_to_do);
		img_list_item_to_do_pic1 = (ImageView) itemView.findViewById(R.id.img_list_item_to_do_pic1);
		img_list_item_to_do_pic2 = (ImageView) itemView.findViewById(R.id.img_list_item_to_do_pic2);
		// The field's name differs from its id: it is bound to the img_attachments view.
		img_todo_resource_attached = (ImageView) itemView.findViewById(R.id.img_attachments);
		toDoCompleteAnimation = (GifImageView) itemView.findViewById(R.id.todo_complete_animation);
		lnr_list_item_to_do_checkbox = (LinearLayout) itemView.findViewById(R.id.lnr_list_item_to_do_checkbox);

		// Only the title and date get the regular face; the sub-task status keeps the font set by
		// the layout.
		txt_list_item_to_do_title.setTypeface(mRegularTypeface);
		txt_list_item_to_do_date.setTypeface(mRegularTypeface);
	}
}
