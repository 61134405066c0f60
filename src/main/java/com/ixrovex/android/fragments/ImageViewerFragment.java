/*
 * Shows one image, given by URL, in a zoomable TouchImageView. The image is loaded with Universal
 * Image Loader, and a progress dialog stays up until loading succeeds or fails. The URL travels in
 * the fragment arguments and onCreate reads it back. onCreateView binds the views before
 * prepareViews starts the load, and the header, skin and listener hooks are empty.
 */
package com.ixrovex.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.TouchImageView;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;

public class ImageViewerFragment extends BaseFragment {

    /**
     * Argument key: newInstance writes the URL under it and onCreate reads it back, so the URL
     * survives the fragment being recreated from its arguments.
     */
    private static final String KEY_URL = "key_url";

    private View view;
    private String selected_url;
    @BindView(R.id.img_viewer)
    TouchImageView img_viewer;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;

    private AppProgressDialog appProgressDialog;


    public ImageViewerFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @param selected_url Parameter url.
     * @return A new instance of fragment ImageViewerFragment.
     */
    public static ImageViewerFragment newInstance(String selected_url) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, selected_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, selected_url stays null and a null URL is passed to the loader.
            selected_url = getArguments().getString(KEY_URL);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_image_viewer, container, false);

        // initComponents must run first, because it binds img_viewer through ButterKnife and
        // creates the dialog, and prepareViews uses both.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();

        return view;
    }

    @Override
    protected void initComponents() {
        ButterKnife.bind(this, view);

        imageLoader = ImageLoader.getInstance();
        // Display options come from the shared helper in AppUtilityMethods.
        displayImageOptions = AppUtilityMethods.getImageLoaderDisplayOptions();

        // The dialog wraps the dialog_loading view inside this fragment's own layout.
        appProgressDialog = new AppProgressDialog(this.getActivity(),
                (View)view.findViewById(R.id.dialog_loading));
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void prepareViews() {
        imageLoader.displayImage(selected_url, img_viewer, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The dialog opens when loading starts and is dismissed on either success or
                // failure.
                appProgressDialog.show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                appProgressDialog.dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                appProgressDialog.dismiss();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void setSkin() {

    }

}
