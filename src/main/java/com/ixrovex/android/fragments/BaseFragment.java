package com.ixrovex.android.fragments;

import androidx.fragment.app.Fragment;

/**
 * Abstract class to make implementation of a fragment
 */
public abstract class BaseFragment extends Fragment {

    /**
     * To set up the header of the fragment
     */
    protected abstract void setHeader();

    /**
     * To set skin and styling for the views of the fragment
     */
    protected abstract void setSkin();

    /**
     * To prepare/initialize the contents/data for the fragment
     */
    protected abstract void prepareViews();

    /**
     * To initialize variables for the fragment
     */
    protected abstract void initComponents();

    /**
     * To set Listeners for the views of the fragment
     */
    protected abstract void setListeners();

}
