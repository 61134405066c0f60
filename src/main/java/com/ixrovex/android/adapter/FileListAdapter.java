/*
 * Lists folders followed by file resources in one RecyclerView. Positions from 0 to the folder
 * count minus one map to mFolders, the rest to mResources offset by the folder count.
 * onBindViewHolder fills name, date, icon and, for files, a size text, then waits for the name
 * view's next layout to shorten long names in the middle. Row and "more" taps go to the
 * OnFileItemClickListener with the position at tap time, and both lists must be non-null since
 * counting and binding read their sizes directly.
 */
package com.ixrovex.android.adapter;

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
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.CharsPerLineUtil;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileListDataHolder> {

    private ArrayList<Folder> mFolders;
    private ArrayList<Resource> mResources;
    /**
     * Static, so it is shared by all adapters. Holders read the typeface only when created,
     * and each new adapter replaces it for all instances.
     */
    private static Typeface mRegularTypeface;

    /**
     * Each adapter keeps its own listener.
     */
    private OnFileItemClickListener onFileItemClickListener;

    private static int MAX_CHARACTERS_PER_LINE = -1;

    public FileListAdapter(ArrayList<Folder> folders, ArrayList<Resource> resources, Typeface typeface) {
        mFolders = folders;
        mResources = resources;
        mRegularTypeface = typeface;
    }

    /**
     * Only swaps the reference; the RecyclerView shows the new folders after the caller issues a
     * notify call.
     */
    public void setmFolders(ArrayList<Folder> folders) {
        this.mFolders = folders;
    }

    /**
     * Same as setmFolders for the resource list; the folder count still decides where resources
     * start.
     */
    public void setmResources(ArrayList<Resource> resources) {
        this.mResources = resources;
    }


    /**
     * Looks its views up once and applies the shared typeface at creation; clicks read
     * getAdapterPosition when they happen, which is RecyclerView.NO_POSITION while the row has no
     * current position.
     */
    public class FileListDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txt_list_item_file_name;
        TextView txt_list_item_file_date;
        TextView txt_list_item_file_size;
        TextView txt_list_item_file_dash;

        ImageView img_list_item_file_type;
        ImageView img_list_item_file_more;

        public FileListDataHolder(View itemView) {
            super(itemView);
            txt_list_item_file_name = itemView.findViewById(R.id.txt_list_item_file_name);
            txt_list_item_file_date = itemView.findViewById(R.id.txt_list_item_file_date);
            txt_list_item_file_size = itemView.findViewById(R.id.txt_list_item_file_size);
            txt_list_item_file_dash = itemView.findViewById(R.id.txt_list_item_file_dash);
            img_list_item_file_type = itemView.findViewById(R.id.img_list_item_file_type);
            img_list_item_file_more = itemView.findViewById(R.id.img_list_item_file_more);

            txt_list_item_file_name.setTypeface(mRegularTypeface);
            txt_list_item_file_date.setTypeface(mRegularTypeface);
            txt_list_item_file_size.setTypeface(mRegularTypeface);
            txt_list_item_file_dash.setTypeface(mRegularTypeface);
            // The whole row reports a file click, while the more icon below reports separately
            // through onMoreClick.
            itemView.setOnClickListener(this);

            img_list_item_file_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFileItemClickListener != null) {
                        onFileItemClickListener.onMoreClick(v,getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if(onFileItemClickListener != null)
            {
                onFileItemClickListener.onFileItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public FileListDataHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_files, parent, false);

        return new FileListDataHolder(v);
    }

    @Override
    public void onBindViewHolder(final FileListDataHolder holder, int position) {

        String file_name;
        String file_date;
        int file_type;

        // Example: with 3 folders and 2 resources, getItemCount is 5 and position 4 reads
        // mResources.get(1).
        if(position > mFolders.size() -1) {
            Resource resource = mResources.get(position - mFolders.size());
            file_name = resource.getFileName();
            file_date = AppUtilityMethods.convertDateReceivedFromServer(resource.getUpdatedAt());
            file_type = AppUtilityMethods.getImageDrawableIDForResource(resource);
            // Links have no size, so the dash is hidden and the size text emptied.
            if(resource.getFileType().equalsIgnoreCase("link")){

                holder.txt_list_item_file_dash.setVisibility(View.GONE);
                holder.txt_list_item_file_size.setText("");
            }
            else{
                // getSize is taken as bytes and rounded up to whole kilobytes; a missing or
                // unparsable value leaves 0 and shows "0 KB".
                double file_size = 0d;
                try {
                    file_size = Math.ceil((Double.parseDouble(resource.getSize())) / 1024);
                } catch (Exception e) {
                }
                holder.txt_list_item_file_dash.setVisibility(View.VISIBLE);
                // Below 1000 KB the size shows as whole kilobytes, else as megabytes with one
                // decimal; example: "1536000" gives 1500 KB, and 1500 / 1024 shows "1.5 MB".
                if (file_size < 1000) {
                    holder.txt_list_item_file_size.setText(String.format("%.0f", file_size) + " KB");
                } else {
                    holder.txt_list_item_file_size.setText(String.format("%.1f", (file_size / 1024)) + " MB");
                }
            }

            // The more icon, which leads to onMoreClick, appears only for resources whose group
            // grants edit permission.
            if(resource.isResourceEditPermissionGranted(resource.getGroupId())){
                holder.img_list_item_file_more.setVisibility(View.VISIBLE);
            }
            else{
                holder.img_list_item_file_more.setVisibility(View.GONE);
            }
        }
        else
        {
            // Folders always use the folder icon and show no size or dash.
            Folder folder = mFolders.get(position);
            file_name = folder.getName();
            file_date  = AppUtilityMethods.convertDateReceivedFromServer(folder.getUpdatedAt());
            file_type = R.drawable.icon_folder;
            holder.txt_list_item_file_dash.setVisibility(View.GONE);
            holder.txt_list_item_file_size.setText("");
        }

        holder.txt_list_item_file_name.setText(AppUtilityMethods.getUTF8EncodedString(file_name));
        holder.txt_list_item_file_date.setText(file_date);
        holder.img_list_item_file_type.setImageResource(file_type);

        // Runs after the name view is laid out, when its width is known, so the per-line character
        // limit can be measured.
        holder.txt_list_item_file_name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Below API 16 the listener is removed by its older method name; removing it first
                // keeps the shortening from running again on later layout passes.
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

                // Deletes the middle character until the text fits the limit, then turns the three
                // centre characters into dots. Example: limit 10, "abcdefghijklmn" loses h, g, i
                // and f to give "abcdejklmn", which then becomes "abcd...lmn".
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

    /**
     * Total rows are folders plus resources, matching the split in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return mFolders.size()+mResources.size();
    }

    public void setOnFileItemClickListener(OnFileItemClickListener onFileItemClickListener) {
        this.onFileItemClickListener = onFileItemClickListener;
    }

    public interface OnFileItemClickListener {
        void onFileItemClick(View v, int position);
        void onMoreClick(View v, int pos);
    }
}
