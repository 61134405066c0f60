/*
 * Reads a title, a URL and a file type from the launching intent, puts the title in the header and
 * fills the container with one viewer fragment chosen by the type. onCreate calls the base
 * activity's setup hooks in a fixed order, so the views are found before the header and fragment
 * steps use them.
 */
package com.ixrovex.android.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixrovex.android.R;
import com.ixrovex.android.fragments.ImageViewerFragment;
import com.ixrovex.android.fragments.WebviewFragment;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppUtilityMethods;

/**
 * Shows a group file under its title ("key_title"): images ("key_file_type") in the zoomable
 * viewer, other files and links in a web view, both loaded from "key_url".
 */
public class FileOpenActivity extends BaseActivity {

    private Toolbar header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open);
        // Must come first, because setHeader uses the header field assigned here.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; it acts as a back press and is
        // consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initComponents() {
        header = findViewById(R.id.header);
    }

    @Override
    protected void setHeader() {
        AppUtilityMethods.getTitleHeader(this, header, getIntent().getStringExtra(AppConstants.KEY_TITLE), true);
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {
        String url = getIntent().getStringExtra(AppConstants.KEY_URL);
        // A missing type is null, and equalsIgnoreCase(null) is false, so anything not marked as
        // an image, including a file with no type, opens in the web view.
        Fragment fragment = AppConstants.FILE_TYPE_IMAGE.equalsIgnoreCase(getIntent().getStringExtra(AppConstants.KEY_FILE_TYPE))
                ? ImageViewerFragment.newInstance(url) : WebviewFragment.newInstance(url);
        // replace puts this fragment in R.id.container in place of any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void setListeners() {

    }
}
