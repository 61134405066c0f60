/*
 * Runs the home screen: a ViewPager whose pages are fragments keyed by tab constants, a help
 * overlay, and a status bar color for each tab. onCreate calls initComponents first. It builds the
 * fragments and the pager, reads notification extras from the launch intent and counts app
 * openings. setListeners then wires the pager and overlay events. Every page change stores the
 * selected tab in preferences, and onResume restores it unless the activity was just opened from a
 * notification. onNewIntent sends later notifications to the group list or the DM chat tab, and
 * fragments subscribe to page changes and DM notifications through public setters.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrolin.utils.db.BaseDataBaseHandler;
import com.ixrovex.android.R;
import com.ixrovex.android.fragments.CalendarContainerFragment;
import com.ixrovex.android.fragments.DirectMessageChatFragment;
import com.ixrovex.android.fragments.DmChannelListFragment;
import com.ixrovex.android.fragments.GroupListFragment;
import com.ixrovex.android.model.BaseItemInfo;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity
        extends BaseActivity implements BaseDataBaseHandler.onDBUpgradeListener
{

	/**
	 * Tag for the overlay touch logging in setListeners.
	 */
	private final static String DEBUG_TAG = "Group List";

	/**
	 * Read from prefs_token in initComponents; it stays empty when no token is stored.
	 */
	public String token = "";

	public AppPreferences appPreferences;

	public AppProgressDialog appProgressDialog;

	public Typeface typefaceNormal;

	public Typeface typefaceBold;

	private SectionsPagerAdapter mSectionsPagerAdapter;

	private ViewPager mViewPager;

	/**
	 * These three fields are handed out by SectionsPagerAdapter.getItem and replaced in
	 * instantiateItem, so they always point at the instances the pager shows.
	 */
	private Fragment calenderContainerFragment;

	private Fragment groupListFragment;

	private Fragment directMessageFragment;

	/**
	 * Fan-out list, because ViewPager.setOnPageChangeListener holds only one listener and the
	 * activity uses that slot itself.
	 */
	private List<ViewPager.OnPageChangeListener> pageChangeListeners = new ArrayList<>();

	@BindView(R.id.lyt_overlay)
	LinearLayout lyt_overlay;

	private TextView txtHelpOverlay;

	/**
	 * Overwritten on every getNotificationAction call, and becomes null when the intent has no
	 * notification_type extra.
	 */
	private String notificationType = "notification_type_group_list";

	/**
	 * True only between handling a notification intent and the next onPause; while true, onResume
	 * does not jump back to the last visited tab.
	 */
	private boolean isFromNotification = false;

	private OnUserSelectedForChatListener onUserSelectedForChatListener;

	private OnReceiveDMNotification onReceiveDMNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initComponents, because the binding and findViewById calls
		// there need the inflated views.
		setContentView(R.layout.activity_home);

		initComponents();
		setHeader();
		setSkin();
		prepareViews();
		setListeners();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the notification flag so it does not carry into a later instance.
		isFromNotification = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_logout) {
			// Returning false leaves these two items unhandled here.
			return false;
		}
		if (id == R.id.action_profile_settings) {
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initComponents()
	{
		// Binding must come before the lookup of txtHelpOverlay inside lyt_overlay below.
		ButterKnife.bind(this);

		// Registers this activity so onDBUpdate can show the overlay after a database upgrade.
		BaseDataBaseHandler.setOnDBUpgradeListener(this);

		mViewPager = (ViewPager) findViewById(R.id.container);

		appPreferences = new AppPreferences();

		txtHelpOverlay = (TextView) lyt_overlay.findViewById(R.id.txt_help_overlay);

		appProgressDialog = new AppProgressDialog(this,
				findViewById(R.id.dialog_loading));

		token = AppPreferences.getString("prefs_token", "", this);

		typefaceNormal = AppFonts.get("fonts/Lato-Regular.ttf", this);
		typefaceBold = AppFonts.get("fonts/Lato-Bold.ttf", this);

		// Create the adapter that will return a fragment for each of the
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// The fragments must exist before setAdapter, since getItem returns these fields when the
		// pager fills its pages.
		groupListFragment = new GroupListFragment();
		directMessageFragment = new DirectMessageChatFragment();
		calenderContainerFragment = new CalendarContainerFragment();

		// Set up the ViewPager with the sections adapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);

		txtHelpOverlay.setTypeface(typefaceBold);

		mViewPager.setCurrentItem(AppConstants.TAB_TYPE_GROUP_LIST);

		// Launch extras decide the first tab: from_notification later stops onResume from
		// overriding it, and getNotificationAction may switch to the group list or the DM chat.
		if (getIntent() != null)
		{
			this.isFromNotification = getIntent().getBooleanExtra("from_notification", false);

			getNotificationAction(getIntent());
			showGenericNotification(getIntent());
		}

		directMessageFragment.setArguments(getIntent().getExtras());

		// The opening count goes up on every onCreate, before checkForShowingOverlay reads it.
		int appOpeningCount = AppPreferences.getInt("prefs_app_opening_count", 0, this);

		AppPreferences.set("prefs_app_opening_count", appOpeningCount + 1, this);
		checkForShowingOverlay();
	}

	@Override
	protected void prepareViews()
	{
	}

	private void checkForShowingOverlay()
	{
		// The overlay is shown only for a new user who has not seen it yet, once at least three
		// openings are counted. For example, the first two creates store 1 and 2 and return early.
		// The third stores 3, sets prefs_is_overlay_shown and shows the overlay, so later openings
		// skip it.
		if (AppPreferences.getBoolean("is_new_user", false, this) &&
				!AppPreferences.getBoolean("prefs_is_overlay_shown", false, this))
		{
			if (AppPreferences.getInt("prefs_app_opening_count", 0, this) < 3)
			{
				return;
			}
			AppPreferences.setBoolean("prefs_is_overlay_shown", true, this);
			showOverlay();
		}
	}

	@Override
	protected void setListeners()
	{
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int
					positionOffsetPixels)
			{
				// Each pager callback is forwarded, in registration order, to every listener in
				// pageChangeListeners.
				Log.d("", "onPageScrolled() called with: " + "position = [" + position
						+ "], positionOffset = [" + positionOffset + "], " +
						"positionOffsetPixels = [" + positionOffsetPixels + "]");
				for (int i = 0; i < pageChangeListeners.size(); i++)
				{
					pageChangeListeners.get(i).onPageScrolled(position, positionOffset,
							positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				// Saving the position here is what SwitchToLastVisitedFragment reads back on the
				// next onResume.
				AppPreferences.set("prefs_last_tab_visit", position, HomeActivity.this);

				switch (position)
				{
					case AppConstants.TAB_TYPE_GROUP_LIST:
						changeStatusBarColor("action_switch_to_group_list_fragment");
						// The keyboard is hidden only when landing on the two list tabs; the chat
						// and calendar tabs keep it.
						AppUtilityMethods.hideKeyboard(HomeActivity.this);

						break;

					case AppConstants.TAB_TYPE_DIRECT_MESSAGE_LIST:
						changeStatusBarColor("action_switch_to_dm_list_fragment");
						AppUtilityMethods.hideKeyboard(HomeActivity.this);
						break;
					case AppConstants.TAB_TYPE_DIRECT_MESSAGE_CHAT:
						changeStatusBarColor("action_switch_to_dm_chat_fragment");
						break;

					case AppConstants.TAB_TYPE_CALENDAR_CONTAINER:
						changeStatusBarColor("action_switch_to_calendar_container_fragment");
						break;
				}

				for (int i = 0; i < pageChangeListeners.size(); i++)
				{
					pageChangeListeners.get(i).onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				for (int i = 0; i < pageChangeListeners.size(); i++)
				{
					pageChangeListeners.get(i).onPageScrollStateChanged(state);
				}
			}
		});

		lyt_overlay.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Every event returns true, so the overlay consumes all touches and nothing below
				// it reacts. The overlay hides on UP, CANCEL or OUTSIDE, so any tap that ends
				// dismisses it.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						Log.d(DEBUG_TAG, "Action was DOWN");
						return true;
					case MotionEvent.ACTION_MOVE:
						Log.d(DEBUG_TAG, "Action was MOVE");
						return true;
					case MotionEvent.ACTION_UP:
						hideOverlay();
						return true;
					case MotionEvent.ACTION_CANCEL:
						hideOverlay();
						return true;
					case MotionEvent.ACTION_OUTSIDE:
						hideOverlay();
						return true;
				}
				return true;
			}
		});
	}

	public void hideOverlay()
	{
		lyt_overlay.setVisibility(View.GONE);
	}

	public void showOverlay()
	{

		lyt_overlay.setVisibility(View.VISIBLE);

	}

	/**
	 * This is for changing status bar color
	 */
	public void changeStatusBarColor(String action)
	{

		Window window = this.getWindow();

		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// clear FLAG_TRANSLUCENT_NAVIGATION flag:
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		// finally change the color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// The calendar and group list actions get colorPrimaryDark, and any other string,
			// unknown ones included, gets chat_list_app_bar_color on both bars.
			if (action.equals("action_switch_to_calendar_container_fragment"))
			{
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
				window.setNavigationBarColor(ContextCompat.getColor(this, R.color
						.colorPrimaryDark));
			}
			else if (action.equals("action_switch_to_group_list_fragment"))
			{
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
				window.setNavigationBarColor(ContextCompat.getColor(this, R.color
						.colorPrimaryDark));
			}
			else
			{
				window.setStatusBarColor(ContextCompat.getColor(this, R.color
						.chat_list_app_bar_color));
				window.setNavigationBarColor(ContextCompat.getColor(this, R.color
						.chat_list_app_bar_color));
			}
		}
	}

	@Override
	public void onDBUpdate(int oldVersion, int newVersion)
	{
		// Acts only on an upgrade landing exactly on version 4 from an earlier one, and only once:
		// prefs_is_app_updated records that the overlay was shown.
		if (oldVersion < 4 && newVersion == 4)
		{
			if (!AppPreferences.getBoolean("prefs_is_app_updated", false, this))
			{
				showOverlay();
				AppPreferences.setBoolean("prefs_is_app_updated", true, this);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// When the activity is reused, the new intent is routed here, and onResume then sees the
		// isFromNotification value it sets.
		getNotificationAction(intent);
	}

	private void getNotificationAction(Intent intent)
	{
		if (intent != null)
		{
			isFromNotification =
					intent.getBooleanExtra("from_notification", false);
			// A missing extra gives null, and any type other than the two below is ignored, so the
			// current tab stays.
			notificationType = intent.getStringExtra("notification_type");

			if (notificationType != null)
			{
				if (notificationType.equals("notification_type_group_list"))
				{
					// The extras go onto the fragment before switching, so it can read them when
					// the tab is shown.
					groupListFragment.setArguments(intent.getExtras());
					switchFragment("action_switch_to_group_list_fragment");

				}
				else if (notificationType.equals("notification_type_dm_chat"))
				{
					// to pass the intent to DmChat Fragment from the current activity which is used for notification
					directMessageFragment.setArguments(intent.getExtras());

					switchFragment("action_switch_to_dm_chat_fragment");

					// to update the Dm Chat Fragment if it is open under the notification overlay
					if (onReceiveDMNotification != null)
					{
						onReceiveDMNotification.onMessageReceived(intent);
					}
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Resetting on pause means that only the resume right after a notification skips restoring
		// the last tab.
		isFromNotification = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (!isFromNotification)
		{
			SwitchToLastVisitedFragment();
		}
	}

	/**
	 * Reads the tab stored by onPageSelected and switches to it. A stored value that matches no
	 * case leaves the pager unchanged.
	 */
	private void SwitchToLastVisitedFragment()
	{
		// The default of 1 is the group list.
		switch (AppPreferences.getInt("prefs_last_tab_visit", AppConstants.TAB_TYPE_GROUP_LIST, this))
		{
			case AppConstants.TAB_TYPE_CALENDAR_CONTAINER:
				switchFragment("action_switch_to_calendar_container_fragment");
				break;
			case AppConstants.TAB_TYPE_GROUP_LIST:
				switchFragment("action_switch_to_group_list_fragment");
				break;

			case AppConstants.TAB_TYPE_DIRECT_MESSAGE_LIST:
				switchFragment("action_switch_to_dm_list_fragment");
				break;
			case AppConstants.TAB_TYPE_DIRECT_MESSAGE_CHAT:

				Bundle bundle = new Bundle();
				// The chat tab is reopened on the last channel, passed as channelID, or an empty
				// string if none was stored.
				bundle.putString("channelID", AppPreferences.getString("prefs_last_channel_visit_id", "", this));
				directMessageFragment.setArguments(bundle);

				switchFragment("action_switch_to_dm_chat_fragment");
				break;
		}
	}

	/**
	 * The status bar color is set first because setCurrentItem does not fire onPageSelected when
	 * the pager is already on that page. An unknown action still sets the chat color but moves no
	 * page.
	 */
	public void switchFragment(String action)
	{
		changeStatusBarColor(action);

		switch (action)
		{
			case "action_switch_to_group_list_fragment":
				mViewPager.setCurrentItem(AppConstants.TAB_TYPE_GROUP_LIST);
				break;

			case "action_switch_to_dm_list_fragment":
				mViewPager.setCurrentItem(AppConstants.TAB_TYPE_DIRECT_MESSAGE_LIST);
				break;
			case "action_switch_to_dm_chat_fragment":
				mViewPager.setCurrentItem(AppConstants.TAB_TYPE_DIRECT_MESSAGE_CHAT);
				break;
			case "action_switch_to_calendar_container_fragment":
				mViewPager.setCurrentItem(AppConstants.TAB_TYPE_CALENDAR_CONTAINER);
				break;
		}
	}

	public void setOnReceiveDMNotification(OnReceiveDMNotification onReceiveDMNotification)
	{
		this.onReceiveDMNotification = onReceiveDMNotification;
	}

	public void addPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		// Duplicates are skipped, so a listener is called once per event however often it
		// registers.
		if (!pageChangeListeners.contains(listener))
		{
			pageChangeListeners.add(listener);
		}
	}

	public void removePageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		// A listener that is not in the list is ignored.
		if (pageChangeListeners.contains(listener))
		{
			pageChangeListeners.remove(listener);
		}
	}

	@Override
	protected void setHeader()
	{
	}

	@Override
	protected void setSkin()
	{
	}

	/**
	 * A {@link FragmentStatePagerAdapter} that returns a fragment
	 * corresponding to one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter
	{

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case AppConstants.TAB_TYPE_CALENDAR_CONTAINER:
					return calenderContainerFragment;
				case AppConstants.TAB_TYPE_GROUP_LIST:
					return groupListFragment;
				case AppConstants.TAB_TYPE_DIRECT_MESSAGE_LIST:
					return new DmChannelListFragment();
				case AppConstants.TAB_TYPE_DIRECT_MESSAGE_CHAT:
					return directMessageFragment;
				default:
					return groupListFragment;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Keep the fields on the instances the pager shows, including restored ones.
			switch (position)
			{
				case AppConstants.TAB_TYPE_CALENDAR_CONTAINER:
					calenderContainerFragment = fragment;
					break;
				case AppConstants.TAB_TYPE_GROUP_LIST:
					groupListFragment = fragment;
					break;
				case AppConstants.TAB_TYPE_DIRECT_MESSAGE_CHAT:
					directMessageFragment = fragment;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			// The page count comes from AppConstants and must cover every tab constant used by
			// getItem and switchFragment.
			return AppConstants.HOME_SCREEN_TAB_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Every page has an empty title.
			return "";
		}

	}

	/**
	 * Must be set before notifyUserSelectedToDMChatFragment runs, because that method calls the
	 * listener without a null check.
	 */
	public void setSelectedUserListener(OnUserSelectedForChatListener onUserSelectedForChatListener)
	{
		this.onUserSelectedForChatListener = onUserSelectedForChatListener;
	}

	public interface OnUserSelectedForChatListener
	{
		void onUserSelected(BaseItemInfo userInfo);
	}

	/**
	 * Receives each DM chat notification intent from getNotificationAction while a callback is
	 * registered.
	 */
	public interface OnReceiveDMNotification
	{
		void onMessageReceived(Intent intent);
	}

	/**
	 * Passes the chosen user to the listener registered through setSelectedUserListener.
	 */
	public void notifyUserSelectedToDMChatFragment(BaseItemInfo userInfo)
	{
		onUserSelectedForChatListener.onUserSelected(userInfo);
	}
}
