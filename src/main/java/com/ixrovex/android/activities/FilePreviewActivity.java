/*
 * Displays an image from the URL in the launching intent and asks for a title before sending it
 * back to the caller. The right header button checks the trimmed title: a blank one shows an error
 * on the input layout and reopens the keyboard, and a non-blank one hides the keyboard and returns
 * it with RESULT_OK. The navigation icon leaves without a result set here. Because onCreate runs
 * the hooks in order, the typeface is loaded before setSkin uses it and the header buttons exist
 * before setListeners binds them.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the picked photo ("key_url") and returns the title the user gives it as "key_title".
 */
public class FilePreviewActivity extends BaseActivity {

    private Toolbar header;
    private TextView txt_header_right;
    private ImageView img_header_navigation;
    private TextInputLayout til_file_preview_title;
    private EditText edt_file_preview_title;
    private ImageView img_file_preview;

    /**
     * Loaded once in initComponents and applied in setSkin.
     */
    private Typeface regularTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        header = findViewById(R.id.header);
        til_file_preview_title = findViewById(R.id.til_file_preview_title);
        edt_file_preview_title = findViewById(R.id.edt_file_preview_title);
        img_file_preview = findViewById(R.id.img_file_preview);
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
    }

    @Override
    protected void setHeader() {
        View headerView = AppUtilityMethods.getTitleHeaderWithRightButton(this, getString(R.string.preview),
                getString(R.string.upload), true);
        txt_header_right = headerView.findViewById(R.id.txt_header_right);
        img_header_navigation = headerView.findViewById(R.id.img_header_navigation);
        header.addView(headerView);
    }

    @Override
    protected void setSkin() {
        // On a TextInputLayout the typeface is used for the floating hint and the error text.
        til_file_preview_title.setTypeface(regularTypeface);
    }

    @Override
    protected void prepareViews() {
        // The shared ImageLoader loads the image without blocking this method and uses the app's
        // display options.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("key_url"), img_file_preview,
                AppUtilityMethods.getImageLoaderDisplayOptions());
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
                // Trimming first means a title made only of spaces counts as empty.
                String title = edt_file_preview_title.getText().toString().trim();
                // Comparing with an empty string matches only an empty string, so this is an
                // emptiness test.
                if (title.equalsIgnoreCase("")) {
                    // The screen stays open with the error shown; no result is set.
                    til_file_preview_title.setError(getString(R.string.enter_title));
                    AppUtilityMethods.openKeyboard(FilePreviewActivity.this, edt_file_preview_title);
                    return;
                }
                // The keyboard is hidden before the result is set and the screen finishes.
                AppUtilityMethods.hideKeyboard(FilePreviewActivity.this);
                Intent intent = new Intent();
                intent.putExtra("key_title", title);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
