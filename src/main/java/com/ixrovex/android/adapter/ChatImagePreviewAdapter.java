/*
 * Shows a strip of local image files, each with a close button that removes it. Each path becomes
 * a content URI through the app's FileProvider, whose authority is the package name plus
 * ".provider", and Glide loads that URI. A close tap removes the entry in place from the list
 * given to the constructor, redraws all rows and then tells the close listener.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixrovex.android.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ChatImagePreviewAdapter extends RecyclerView.Adapter<ChatImagePreviewAdapter.MyViewHolder> {
    /**
     * The empty default is always replaced by the constructor, so the caller's list is the one
     * that gets edited.
     */
    List<String> horizontalList = Collections.emptyList();
    Context context;
    onCloseButtonClickListener onCloseButtonClickListener;

    public ChatImagePreviewAdapter(List<String> horizontalList, Context context) {
        this.horizontalList = horizontalList;
        this.context = context;
    }

    public void setCloseButtonListener(onCloseButtonClickListener onCloseButtonClickListener) {
        this.onCloseButtonClickListener = onCloseButtonClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView btnClose;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.img_photo);
            btnClose = view.findViewById(R.id.btn_close);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.row_image_selection, parent, false);

        return new MyViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        File file = new File(horizontalList.get(position));
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for that authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Glide.with(context).load(uri).into(holder.imageView);

        holder.btnClose.setTag(position);
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer rowNumber = (Integer) view.getTag();
                // This removes the entry by the position captured at bind time.
                // notifyDataSetChanged then rebinds every row, so each listener gets its current
                // position. The list must be mutable, or the removal throws
                // UnsupportedOperationException.
                horizontalList.remove(position);
                notifyDataSetChanged();
                // No null check is made here, so the listener must be set before any close tap.
                onCloseButtonClickListener.onCloseButtonClick();
            }
        });

    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }

    public interface onCloseButtonClickListener {
        void onCloseButtonClick();
    }
}
