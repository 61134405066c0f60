/*
 * Shows a list of Resource attachments as rows, each with a type icon, a file name and a remove
 * button. Tapping the name reports the resource to onListItemInteractionListener, and tapping the
 * remove icon reports it to onRemoveItemClickListener. The adapter keeps the caller's list and
 * never changes it, so the caller must update the list and notify the adapter.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovex.android.R;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

public class TodoAttachmentAdapter extends RecyclerView.Adapter<TodoAttachmentAdapter.AddTodoAttachmentViewHolder> {

    private Context mContext;
    private ArrayList<Resource> selectedItems = new ArrayList<>();
    private onListItemInteractionListener mListener;
    private onRemoveItemClickListener onRemoveItemClickListener;
    private Typeface regularTypeFace;

    public TodoAttachmentAdapter(ArrayList<Resource> listOfSelectedItems,
                                 Context context,
                                 onListItemInteractionListener mListener,
                                 onRemoveItemClickListener onRemoveItemClickListener, Typeface regularTypeFace) {
        this.mContext = context;
        // The caller's list replaces the empty initializer; getItemCount calls size() on it, so it
        // must not be null.
        selectedItems = listOfSelectedItems;
        this.mListener = mListener;
        this.onRemoveItemClickListener = onRemoveItemClickListener;
        this.regularTypeFace = regularTypeFace;
    }

    @Override
    public TodoAttachmentAdapter.AddTodoAttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_todo_resources,
                parent, false);
        return new AddTodoAttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddTodoAttachmentViewHolder holder, final int position) {
        final Resource data = selectedItems.get(position);
        // A null entry skips binding entirely, so that holder's views and listeners stay as they
        // were last bound.
        if (data != null) {
            // Each listener captures the current item, so it is set again on every bind to keep
            // recycled rows pointing at the right resource.
            holder.txt_list_item_to_do_resource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onListItemInteraction(data);
                }
            });
            holder.img_list_item_remove_resource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRemoveItemClickListener.onRemoveItemClick(data);
                }
            });
            holder.updateCheckboxStatus(data);
            // The typeface is applied on each bind rather than once when the holder is created.
            holder.txt_list_item_to_do_resource.setTypeface(regularTypeFace);
        }
    }

    @Override
    public int getItemCount() {
        return selectedItems.size();
    }

    public interface onListItemInteractionListener {
        void onListItemInteraction(Resource selectedItem);
    }

    public interface onRemoveItemClickListener {
        void onRemoveItemClick(Resource selectedItem);
    }

    /**
     * Looks up its three views once when the holder is created, and binding then only updates
     * their contents.
     */
    public static class AddTodoAttachmentViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_list_item_to_do_resource;
        private ImageView img_list_item_remove_resource;
        private ImageView img_list_item_to_do_resource;

        public AddTodoAttachmentViewHolder(View itemView) {
            super(itemView);
            img_list_item_remove_resource = (ImageView) itemView.findViewById(R.id.remove_linked_resource);
            img_list_item_to_do_resource = (ImageView) itemView.findViewById(R.id.img_list_item_to_do_resource);
            txt_list_item_to_do_resource = (TextView) itemView.findViewById(R.id.txt_list_item_to_do_resource);
        }

        /**
         * Makes the remove icon visible, picks the icon from the resource through
         * getImageDrawableIDForResource, and shows the file name.
         */
        public void updateCheckboxStatus(Resource data) {
                img_list_item_remove_resource.setVisibility(View.VISIBLE);
                img_list_item_to_do_resource.setImageResource(AppUtilityMethods.getImageDrawableIDForResource(data));
                txt_list_item_to_do_resource.setText(data.getFileName());
        }

    }
}
