/*
 * Shows the images of a message list as full-screen pager pages and saves the one on screen to
 * external storage. instantiateItem inflates a page, loads its file URL through Glide and stores
 * the loaded bitmap as the page view's tag. setPrimaryItem copies the URL and tag of the page on
 * screen into currentUrl and bitmapTemp, which downloadFile then reads. Touches on any image go to
 * one shared GestureDetector. itemRemoved only sets a flag, and the pager is notified on the next
 * getCount call.
 */
package com.ixrovex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.FullScreenViewActivity;
import com.ixrovex.android.model.GroupMessageData;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FullScreenImageAdapter extends PagerAdapter {

    private FullScreenViewActivity _activity;
    private LayoutInflater inflater;
    private final GestureDetector detector;
    private List<GroupMessageData> mMessageList;
    /**
     * Set by itemRemoved and cleared by the next getCount, so one removal causes one
     * notifyDataSetChanged.
     */
    private boolean doNotifyDataSetChangedOnce;
    private String currentUrl;
    /**
     * Holds the bitmap of the page shown once it has loaded; downloadFile does nothing but toast
     * while it is null.
     */
    private Bitmap bitmapTemp = null;

    // constructor
    public FullScreenImageAdapter(FullScreenViewActivity activity,
            List<GroupMessageData> messageList) {
        this._activity = activity;
        this.mMessageList = messageList;
        // a single tap shows the action bar again
        detector = new GestureDetector(activity,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        _activity.showActionBar();
                        return true;
                    }
                });


    }

    @Override
    public int getCount() {
        // The flag is cleared before notifying, so a getCount reached from inside
        // notifyDataSetChanged sees false and does not notify again.
        if(doNotifyDataSetChangedOnce) {
            doNotifyDataSetChangedOnce = false;
            notifyDataSetChanged();
        }

        return mMessageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewLayout = inflater.inflate(R.layout.view_full_image, container,
                false);

        ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
        final View progressBar = viewLayout.findViewById(R.id.progress_bar);


        // Returning true consumes every touch on the image, so all events of a gesture reach the
        // detector and a single tap can be confirmed.
        imgDisplay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        // Also runs for neighbouring pages the pager builds ahead; setPrimaryItem then takes the
        // URL and bitmap of the page shown.
        currentUrl = mMessageList.get(position).getFileUrl();
        Glide.with(_activity).load(currentUrl).asBitmap().into(new BitmapImageViewTarget(imgDisplay) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation anim) {

                // Until this runs the tag is null, and setPrimaryItem passes that on as a null
                // bitmapTemp.
                viewLayout.setTag(resource);

                progressBar.setVisibility(View.GONE);
                super.onResourceReady(resource, anim);
            }
        });

        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // object is the view from instantiateItem, so its tag is either the loaded bitmap or null.
        currentUrl = mMessageList.get(position).getFileUrl();
        bitmapTemp = (Bitmap) ((View) object).getTag();
    }

    public void itemRemoved(){
        doNotifyDataSetChangedOnce = true;
    }

    /**
     * Saves bitmapTemp as a PNG under a ixrovex folder and never overwrites an existing file.
     */
    public void downloadFile() {

        if(bitmapTemp != null) {
            try {

                // Example: a URL ending in /abc/photo.jpg gives abc_photo.jpg, which keeps
                // same-named files from different folders apart. A URL without a slash is used
                // whole as the name.
                String[] split = currentUrl.split("/");

                String fileName = split[split.length - 1];
                if (split.length > 1)
                    fileName = split[split.length - 2] + "_" + fileName;

                // Saves to external storage and reports an error when it is not writable.
                if (!AppUtilityMethods.isExternalStorageWritable()) {
                    // This is thrown inside the outer try only, so the outer catch shows this
                    // message and no file is deleted.
                    throw new IOException("External storage is not writable");
                }
                String path = Environment.getExternalStorageDirectory().toString();

                File myDir = new File(path + "/" + "ixrovex");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }

                File file = new File(myDir, fileName);
                // A second download of the same URL maps to the same name and stops here without
                // writing.
                if (file.exists()) {
                    Toast.makeText(_activity, R.string.file_is_already_downloaded, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {

                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality 100 is ignored. A false result becomes an
                    // IOException so that the inner catch deletes the partial file.
                    boolean compressed = bitmapTemp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    if (!compressed) {
                        throw new IOException("Could not write image");
                    }
                    Toast.makeText(_activity, R.string.download_complete, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    // Write errors are logged, the partial file is removed and the message is shown.
                    e.printStackTrace();
                    file.delete();
                    Toast.makeText(_activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e) {
                Toast.makeText(_activity,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(_activity,R.string.getting_file_info, Toast.LENGTH_SHORT).show();
        }
    }
}
