/*
 * Shows a group template screen whose toolbar carries a title header and an options menu.
 * initComponents reads the token and creates the onboarding service before the header is built.
 * The skin, view and listener hooks do nothing, so the menu is the screen's only interaction.
 */
package com.ixrovex.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.OnboardingWS;

public class GroupTemplatesActivity extends BaseActivity {

    private Toolbar header;
    public String token = "";
    private OnboardingWS onboardingWS;
    private int picture;
    private String pictureId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_templates);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        onboardingWS = new OnboardingWS(this);
        token = AppPreferences.getString("prefs_token", "", this);
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
    }

    @Override
    protected void setHeader() {
        // getSupportActionBar is dereferenced straight after this call, so an action bar must
        // exist by then.
        AppUtilityMethods.getTitleHeader(this, header, getString(R.string.select_group), true);
        // Hides the default title and up arrow, so only the custom title header is visible in the
        // toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_group_template into the toolbar; returning true is what makes the menu
        // appear.
        getMenuInflater().inflate(R.menu.menu_group_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_select_template returns false, which tells Android it was not consumed here;
        // every other item falls through to the superclass handler.
        if (id == R.id.action_select_template) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
