/*
 * Shows a one-screen instruction with a Got it button. onCreate binds the views and loads the
 * regular Lato font before setHeader installs the toolbar and setSkin applies the font. When the
 * button's ripple finishes, the sign-up progress preference is set to the group template step and
 * GroupTemplatesActivity is started.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;

public class InstructionScreenActivity extends BaseActivity
{

	private Typeface regularTypeface;

	private Toolbar header;

	@BindView(R.id.ripple_got_it)
	RippleView ripple_got_it;

	@BindView(R.id.txt_got_it)
	TextView txt_got_it;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction_screen);

		// initComponents must run first, since setHeader and setSkin use the header and typeface
		// it assigns.
		initComponents();
		setHeader();
		setSkin();
		prepareViews();
		setListeners();
	}

	@Override
	protected void setHeader()
	{
		setSupportActionBar(header);
		// The toolbar shows no title and no up arrow.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		//noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected void setSkin()
	{
		txt_got_it.setTypeface(regularTypeface);
	}

	@Override
	protected void prepareViews()
	{
	}

	@Override
	protected void setListeners()
	{
		ripple_got_it.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener()
		{
			@Override
			public void onComplete(RippleView rippleView)
			{
				// Navigation waits for the ripple animation to finish rather than reacting to the
				// raw click.
				openGroupTemplateActivity();
			}
		});
	}

	private void openGroupTemplateActivity()
	{
		Intent intentGroupTemplateActivity = new Intent(this, GroupTemplatesActivity.class);
		// Saving PROGRESS_GROUP_TEMPLATE_VALUE records that sign-up reached the group template
		// step before that screen opens.
		AppPreferences.set("prefs_login_sign_up",
				AppConstants.PROGRESS_GROUP_TEMPLATE_VALUE, this);
		startActivity(intentGroupTemplateActivity);
	}

	@Override
	protected void initComponents()
	{
		ButterKnife.bind(this);

		regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
		header = (Toolbar) findViewById(R.id.header);
		ripple_got_it = (RippleView) findViewById(R.id.ripple_got_it);
	}
}
