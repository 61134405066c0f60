/*
 * Lets the user tick resources from a list passed in the intent and returns the ticked ones to the
 * caller as an activity result. The adapter reports each check-box change through onCheckBoxClick,
 * which keeps selectedResources in step with the boxes. The header's right button returns that
 * list with RESULT_OK and closes the screen, while the navigation icon backs out without setting a
 * result here. The header buttons are found in setHeader, so setListeners must run after it, as
 * onCreate orders them.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.FilePickerAdapter;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

/**
 * Lists the group's resources ("allResources") with check boxes and returns the checked ones as
 * "selectedResources".
 */
public class FilePickerActivity extends BaseActivity implements FilePickerAdapter.onCheckBoxClickListener {

    private Toolbar header;
    private TextView txt_header_right;
    private ImageView img_header_navigation;
    private RecyclerView rv_file_picker;

    /**
     * Never null after initComponents, so the adapter always gets a list.
     */
    private ArrayList<Resource> allResources;
    /**
     * Holds resources in the order their boxes were ticked; final, so the callback and the OK
     * button share one list.
     */
    private final ArrayList<Resource> selectedResources = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        header = findViewById(R.id.header);
        rv_file_picker = findViewById(R.id.rv_file_picker);
        allResources = getIntent().getParcelableArrayListExtra("allResources");
        // A launch without the extra gives null; an empty list shows no rows.
        if (allResources == null) {
            allResources = new ArrayList<>();
        }
    }

    @Override
    protected void setHeader() {
        // The helper returns a header view with a title and a right-hand text button; its children
        // are looked up here so setListeners can bind them.
        View headerView = AppUtilityMethods.getTitleHeaderWithRightButton(this, getString(R.string.select_files),
                getString(R.string.Ok), true);
        txt_header_right = headerView.findViewById(R.id.txt_header_right);
        img_header_navigation = headerView.findViewById(R.id.img_header_navigation);
        header.addView(headerView);
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {
        rv_file_picker.setLayoutManager(new LinearLayoutManager(this));
        rv_file_picker.setAdapter(new FilePickerAdapter(allResources, this,
                AppFonts.get("fonts/Lato-Regular.ttf", this), this));
    }

    @Override
    protected void setListeners() {
        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing ticked, an empty list is still returned with RESULT_OK.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedResources", selectedResources);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onCheckBoxClick(Resource resource, boolean isChecked) {
        if (isChecked) {
            selectedResources.add(resource);
        } else {
            // remove drops the first entry equal to resource by Resource.equals; unticking
            // something not in the list leaves it unchanged.
            selectedResources.remove(resource);
        }
    }
}
