/*
 * Collects a link title and a web address and hands them back to the starting activity as a
 * result. onCreate runs initComponents, setHeader, setSkin, prepareViews and setListeners in that
 * order. The order matters: setHeader needs the toolbar found in initComponents, setSkin needs the
 * bound layouts and the loaded typeface, and setListeners needs the header views that setHeader
 * looks up. Tapping the header's right button trims both fields and validates them. When both are
 * non-empty, it returns them in the extras "key_title" and "key_address" with RESULT_OK and
 * finishes.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppUtilityMethods;

public class AddLinkActivity extends BaseActivity {

    //Header views
    private Toolbar header;
    /**
     * Right-hand header action, labelled with the create string; a tap on it validates the fields
     * and submits them.
     */
    private TextView txt_header_right;
    /**
     * Navigation icon in the header; a tap on it calls onBackPressed without setting any result.
     */
    private ImageView img_header_navigation;

    /**
     * Wrapper layouts for the two inputs; setSkin gives both the regular typeface.
     */
    @BindView(R.id.til_add_link_title)
    TextInputLayout til_add_link_title;
    @BindView(R.id.til_add_link_web_address)
    TextInputLayout til_add_link_web_address;

    /**
     * Input fields whose trimmed text is read when the right header button is tapped.
     */
    @BindView(R.id.edt_add_link_title)
    TextInputEditText edt_add_link_title;
    @BindView(R.id.edt_add_link_web_address)
    TextInputEditText edt_add_link_web_address;

    //Fonts
    private Typeface regularTypeface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initComponents, because ButterKnife.bind and findViewById search the
        // views of this layout.
        setContentView(R.layout.activity_add_link);

        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        // Fills the @BindView fields through AddLinkActivity_ViewBinding, which fails if any of
        // the four views is missing from the layout.
        ButterKnife.bind(this);

        //Header
        header = findViewById(R.id.header);
        // Loads the regular font from the app's font asset path; setSkin applies it.
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
    }

    @Override
    protected void setHeader() {

        //Create header
        View header_view = AppUtilityMethods.getTitleHeaderWithRightButton(this, getString(R.string.add_link),
                getString(R.string.create), true);
        // Both views are looked up inside the freshly built header view, which is then added to
        // the toolbar below.
        txt_header_right = header_view.findViewById(R.id.txt_header_right);
        img_header_navigation = header_view.findViewById(R.id.img_header_navigation);

        //Add view to the header
        header.addView(header_view);
    }

    @Override
    protected void setSkin() {

        til_add_link_title.setTypeface(regularTypeface);
        til_add_link_web_address.setTypeface(regularTypeface);

    }

    @Override
    protected void prepareViews() {

    }

    @Override
    protected void setListeners() {
        //Navigation
        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Send Link
        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Get Values
                String title = edt_add_link_title.getText().toString().trim();
                String address = edt_add_link_web_address.getText().toString().trim();

                // Returns only when both values pass; otherwise the activity stays open with the
                // keyboard on the first empty field.
                if(applyValidations(title, address)) {

                    //Send data
                    Intent intent = new Intent();
                    intent.putExtra("key_title", title);
                    intent.putExtra("key_address", address);
                    // The result intent carries the trimmed strings; finish then closes the screen
                    // so the caller receives them.
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
    }

    /**
     * Checks the title first, then the address, and stops at the first empty one, opening the
     * keyboard on that field. For example, title "Docs" with address "" opens the keyboard on the
     * address field and returns false; it returns true only when both are non-empty.
     */
    private boolean applyValidations(String title, String address) {

        //Title
        if(title.equalsIgnoreCase("")) {
            AppUtilityMethods.openKeyboard(this, edt_add_link_title);
            return false;
        }

        //Address
        if(address.equalsIgnoreCase("")) {
            AppUtilityMethods.openKeyboard(this, edt_add_link_web_address);
            return false;
        }

        return true;
    }
}
