/*
 * Shows file resources with a check icon so the user can pick several of them. The selected state
 * lives on each Resource, so onBindViewHolder redraws the icon from isSelected and recycled rows
 * match their item. A row tap flips that flag, redraws the icon through UpdateView and tells the
 * onCheckBoxClickListener the new state. Size, date, type icon and a middle-shortened name are
 * drawn on each bind.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrovex.android.R;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.CharsPerLineUtil;

import java.util.ArrayList;

public class FilePickerAdapter extends RecyclerView.Adapter<FilePickerAdapter.FilePickerHolder> {
    ArrayList<Resource> mResourceList;
    private Context mContext;
    private onCheckBoxClickListener listner;
    /**
     * Static, so every picker shares the typeface of the most recently created adapter; holders
     * read it when they are created.
     */
    private static Typeface mRegularTypeface;


    public FilePickerAdapter(ArrayList<Resource> resources, Context context, Typeface typeface, onCheckBoxClickListener listener) {
        this.mResourceList = resources;
        this.mContext = context;
        this.mRegularTypeface = typeface;
        this.listner = listener;
    }

    @Override
    public FilePickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file_picker, parent, false);

        return new FilePickerHolder(v);
    }

    @Override
    public void onBindViewHolder(final FilePickerHolder holder, final int position) {

        // The position passed in indexes mResourceList directly, with no offset.
        Resource resource = mResourceList.get(position);

        String file_name = resource.getFileName();
        String file_date = AppUtilityMethods.convertDateReceivedFromServer(resource.getUpdatedAt());
        int file_type = AppUtilityMethods.getImageDrawableIDForResource(resource);

        // Uses the position captured at bind time: toggles the model flag, updates only this row's
        // icon, then reports the resource and its new state; the listener may be null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResourceList.get(position).setSelected(!mResourceList.get(position).isSelected());
                holder.UpdateView(position);
                if (listner != null) {
                    listner.onCheckBoxClick(mResourceList.get(position), mResourceList.get(position).isSelected());
                }
            }
        });
        if (resource.isSelected()) {
            holder.img_list_item_selected.setImageResource(R.drawable.icon_checked);
        } else {
            holder.img_list_item_selected.setImageResource(R.drawable.icon_uncheck);
        }

        // Links show no size and no dash.
        if (resource.getFileType().equalsIgnoreCase("link")) {
            holder.txt_list_item_file_dash.setVisibility(View.GONE);
            holder.txt_list_item_file_size.setText("");
        } else {
            // Size is read as bytes and rounded up to kilobytes; an unparsable value gives "0 KB".
            // Example: "2048" shows "2 KB", while "1024000" is 1000 KB and shows "1.0 MB" because
            // 1000 / 1024 rounds to one decimal.
            double file_size = 0d;
            try {
                file_size = Math.ceil((Double.parseDouble(resource.getSize())) / 1024);
            } catch (Exception e) {
            }
            holder.txt_list_item_file_dash.setVisibility(View.VISIBLE);
            if (file_size < 1000) {
                holder.txt_list_item_file_size.setText(String.format("%.0f", file_size) + " KB");
            } else {
                holder.txt_list_item_file_size.setText(String.format("%.1f", (file_size / 1024)) + " MB");
            }
        }

        holder.txt_list_item_file_name.setText(AppUtilityMethods.getUTF8EncodedString(file_name));
        holder.txt_list_item_file_date.setText(file_date);
        holder.img_list_item_file_type.setImageResource(file_type);

        // Removed on its first call so it runs once per bind, after layout, when the view's width
        // gives the per-line character limit.
        holder.txt_list_item_file_name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT < 16)
                {
                    holder.txt_list_item_file_name.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else
                {
                    holder.txt_list_item_file_name.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int MAX_CHARACTERS_PER_LINE = CharsPerLineUtil.getMaxCharsPerLine(holder.txt_list_item_file_name);

                StringBuffer filename = new StringBuffer(holder.txt_list_item_file_name.getText().toString());

                // Removes characters from the middle until the text fits, then puts dots on the
                // three centre characters. Example: limit 6, "report.pdf" loses t, r, the dot and
                // o to give "reppdf", which then becomes "re...f".
                if(filename.length() > MAX_CHARACTERS_PER_LINE)
                {
                    int diff_count = filename.length() - MAX_CHARACTERS_PER_LINE;
                    for (int i = 1; i <= diff_count; i++) {
                        filename = filename.deleteCharAt(filename.length() / 2);
                    }

                    filename.setCharAt(filename.length() / 2, '.');
                    filename.setCharAt((filename.length() / 2) - 1, '.');
                    filename.setCharAt((filename.length() / 2) + 1, '.');

                    holder.txt_list_item_file_name.setText(filename.toString());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mResourceList.size();
    }

    public class FilePickerHolder extends RecyclerView.ViewHolder {

        TextView txt_list_item_file_name;
        TextView txt_list_item_file_date;
        TextView txt_list_item_file_size;
        TextView txt_list_item_file_dash;

        ImageView img_list_item_file_type;
        ImageView img_list_item_selected;


        /**
         * Finds the row views by id once and applies the static typeface current at creation.
         */
        public FilePickerHolder(View itemView) {
            super(itemView);

            txt_list_item_file_name = itemView.findViewById(R.id.txt_list_item_file_name);
            txt_list_item_file_date = itemView.findViewById(R.id.txt_list_item_file_date);
            txt_list_item_file_size = itemView.findViewById(R.id.txt_list_item_file_size);
            txt_list_item_file_dash = itemView.findViewById(R.id.txt_list_item_file_dash);
            img_list_item_file_type = itemView.findViewById(R.id.img_list_item_file_type);
            img_list_item_selected = itemView.findViewById(R.id.img_list_item_selected);

            txt_list_item_file_name.setTypeface(mRegularTypeface);
            txt_list_item_file_date.setTypeface(mRegularTypeface);
            txt_list_item_file_size.setTypeface(mRegularTypeface);
            txt_list_item_file_dash.setTypeface(mRegularTypeface);
        }

        /**
         * Called from the tap handler to redraw only the check icon after the flag changes,
         * without rebinding the whole row.
         */
        public void UpdateView(int position) {
            if (mResourceList.get(position).isSelected()) {
                img_list_item_selected.setImageResource(R.drawable.icon_checked);
            } else {
                img_list_item_selected.setImageResource(R.drawable.icon_uncheck);
            }
        }
    }

    /**
     * Receives the resource and whether it is now selected, once per tap.
     */
    public interface onCheckBoxClickListener {
        public void onCheckBoxClick(Resource resource, boolean isChecked);
    }


}
