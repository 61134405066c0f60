/*
 * Lets the user pick a category for the group passed in the launching intent, or type a title to
 * create a new one, and returns the pick to the caller with RESULT_OK under
 * "key_selected_category". onCreate runs its setup steps in a fixed order. initComponents loads
 * the token, intent extras, category map and receiver; setHeader builds the toolbar views;
 * prepareViews wires the list and the socket listener; setListeners then uses the header views and
 * adapter made in those earlier steps. Socket broadcasts keep mCategories and the adapter in step
 * with category changes, including the category this screen creates. The header's right button
 * reads Create while the title field has text and Ok otherwise.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.CategoryListAdapter;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.utils.SocketEventParser;
import com.ixrovex.android.webservices.CategoryWS;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity {

    @BindView(R.id.rv_category_list)
    RecyclerView rv_category_list;
    @BindView(R.id.edt_add_category_title)
    EditText edt_add_category_title;

    private Toolbar header;
    private Group selectedGroup;
    private Category selectedCategory;
    private LinearLayoutManager mLayoutManager;
    private CategoryListAdapter categoryListAdapter;
    /**
     * Category map taken from GroupSingleton and keyed by category ID. Socket events add, replace
     * and remove entries here, and the adapter is handed this same map.
     */
    private HashMap<String, Category> mCategories;
    /**
     * Auth token read from preferences; it stays "" when none is stored.
     */
    private String token = "";
    private AppProgressDialog appProgressDialog;
    private CategoryWS categoryWS;
    private TextView txt_header_right;
    private ImageView img_header_navigation;
    private SocketBroadcastReceiver socketBroadcastReceiver;
    private Typeface regularTypeface;
    /**
     * True while the title field holds any character. While it is true, both the right header
     * button and item taps create a category instead of returning a selection.
     */
    private boolean isCreateButtonActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        initComponents();

        setHeader();

        setSkin();

        prepareViews();

        setListeners();

        // Registered only after prepareViews has attached the data listener, so no broadcast
        // reaches the receiver before it has somewhere to deliver; the matching unregister is in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(socketBroadcastReceiver, new IntentFilter("broadcast_socket_data"));

    }//end of onCreate()

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops socket broadcasts from touching the list or
        // the map once the activity is being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroy();
    }//end of onDestroy()

    @Override
    protected void initComponents() {
        ButterKnife.bind(this);

        header = (Toolbar) findViewById(R.id.header);
        token = AppPreferences.getString("prefs_token", "", this);
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        categoryWS = new CategoryWS(this);
        mCategories = GroupSingleton.getInstance().getCategories();
        // Both extras are read here. selectedGroup is later dereferenced by the socket listener
        // and by createCategory, while selectedCategory may be null when nothing was chosen
        // before.
        selectedGroup = getIntent().getParcelableExtra("key_selected_group");
        selectedCategory = getIntent().getParcelableExtra("key_selected_category");
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        socketBroadcastReceiver = new SocketBroadcastReceiver();
    }//end of initComponents()

    @Override
    protected void setHeader() {

        View headerView = AppUtilityMethods.getTitleHeaderWithRightButton(this, getString(R.string.category), getString(R.string.Ok), true);
        img_header_navigation = (ImageView) headerView.findViewById(R.id.img_header_navigation);
        txt_header_right = (TextView) headerView.findViewById(R.id.txt_header_right);
        header.addView(headerView);
    }//end of setHeader()

    @Override
    protected void setSkin() {
        edt_add_category_title.setTypeface(regularTypeface);

    }//end of setSkin();

    @Override
    protected void prepareViews() {

        rv_category_list.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(this);
        rv_category_list.setLayoutManager(mLayoutManager);
        categoryListAdapter = new CategoryListAdapter(mCategories, regularTypeface);
        // Preselects the category the caller passed in, so the adapter reports its ID until the
        // user picks another one.
        if (selectedCategory != null) {
            categoryListAdapter.setSelectedCategoryID(selectedCategory.getId());
        }
        rv_category_list.setAdapter(categoryListAdapter);

        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            @Override
            public synchronized void onSocketDataReceived(SocketData socketData) {
                // Events for other groups are ignored. Within this group, category events are
                // handled here and every other type is passed to SocketEventParser.
                if (socketData.getGroupID().equalsIgnoreCase(selectedGroup.getId())) {
                    if (socketData.getType().equalsIgnoreCase("category")) {
                        if (socketData.getAction().equalsIgnoreCase("create")) {
                            Category category = null;
                            try {
                                // A malformed payload throws JSONException, which is printed and
                                // dropped, leaving the list unchanged.
                                category = categoryWS.parseJsonCategory(new JSONObject(socketData.getData()));
                                addNewCategory(category);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (socketData.getAction().equalsIgnoreCase("update")) {
                            try {
                                Category category = categoryWS.parseJsonCategory(new JSONObject(socketData.getData()));
                                // Updates only replace entries already in the map; an ID not seen
                                // before is ignored rather than added.
                                if (mCategories != null && mCategories.containsKey(category.getId())) {
                                    mCategories.put(category.getId(), category);
                                    categoryListAdapter.setmCategories(mCategories);
                                    categoryListAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (socketData.getAction().equalsIgnoreCase("delete")) {
                            try {
                                // The full payload is parsed only to get the ID to remove, and
                                // deletes for IDs not in the map are ignored.
                                Category category = categoryWS.parseJsonCategory(new JSONObject(socketData.getData()));
                                if (mCategories != null && mCategories.containsKey(category.getId())) {
                                    mCategories.remove(category.getId());
                                    categoryListAdapter.setmCategories(mCategories);
                                    categoryListAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        SocketEventParser.parseSocketEvent(socketData, CategoryActivity.this);
                    }
                }
            }
        });

    }//end of prepareViews()

    @Override
    protected void setListeners() {

        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtilityMethods.hideKeyboard(CategoryActivity.this);
                onBackPressed();
            }
        });

        edt_add_category_title.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a hardware Enter key-down triggers creation. An IME action arriving with a
                // null event returns false, which leaves the keyboard's default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    createCategory();
                    return true;
                }
                return false;
            }
        });

        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextHeaderRightClick();
            }
        });

        edt_add_category_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }//end of beforeTextChange

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }//end of onTextChange

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed length. A title of two spaces (length 2) still shows
                // Create, but createCategory trims it to empty and returns without calling the
                // API.
                if (s.length() > 0) {
                    txt_header_right.setText(getString(R.string.create));
                    isCreateButtonActive = true;
                } else {
                    txt_header_right.setText(getString(R.string.Ok));
                    isCreateButtonActive = false;
                }
            }//end of afterTextChanged
        });

        categoryListAdapter.setOnCategoryItemClickListener(new CategoryListAdapter.OnCategoryItemClickListener() {
            @Override
            public void onCategoryItemClick(View view, String categoryID, int position) {
                categoryListAdapter.setSelectedCategoryID(categoryID);
                // Rebinds every row from 0 to the map size so each row reflects the newly selected
                // ID.
                categoryListAdapter.notifyItemRangeChanged(0, mCategories.size());
                // Behaves like the right header button: it returns the tapped category, or creates
                // a new one instead if the title field has text.
                onTextHeaderRightClick();
            }
        });

    }//end of setListeners();

    /**
     * Creates a category from the typed title, or finishes the activity. A selected ID of "-1"
     * finishes without setting a result, so the caller gets RESULT_CANCELED; any other ID returns
     * that Category from mCategories under "key_selected_category".
     */
    private void onTextHeaderRightClick() {
        if (isCreateButtonActive) {
            createCategory();
        } else {
            if (categoryListAdapter.getSelectedCategoryID().equalsIgnoreCase("-1")) {
                finish();
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("key_selected_category", mCategories.get(categoryListAdapter.getSelectedCategoryID()));
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * System will call the API to create new category
     */
    private void createCategory() {
        // The keyboard is hidden even when the trimmed title is empty and the method returns
        // early.
        String title = edt_add_category_title.getText().toString().trim();
        AppUtilityMethods.hideKeyboard(this);
        if (title.equalsIgnoreCase("")) {
            return;
        }
        // The dialog is dismissed only in the success callback. The new category is not added to
        // the list here; it arrives through the socket "create" event handled in prepareViews.
        appProgressDialog.show();
        categoryWS.createNewCategory(token, selectedGroup.getId(), title, "0", new CategoryWS.OnCreateCategoryListener() {
            @Override
            public void onCategoryCreated(Category category) {
                appProgressDialog.dismiss();
                // Clearing the field runs afterTextChanged, which switches the header button back
                // to Ok.
                edt_add_category_title.setText("");
                edt_add_category_title.clearFocus();
            }
        });
    }//end of createCategory()

    /**
     * Will add/update newly created category in list
     *
     * @param category
     */
    private void addNewCategory(Category category) {
        // Selects the new category before inserting it, so it shows as chosen and is what Ok would
        // return.
        categoryListAdapter.setSelectedCategoryID(category.getId());
        categoryListAdapter.addNewCategoryAtTop(category);
        // The map entry is needed too, because onTextHeaderRightClick looks up the selected ID in
        // mCategories.
        mCategories.put(category.getId(), category);
        categoryListAdapter.notifyDataSetChanged();
        // Scrolls to the top only when the first fully visible row is position 0, so a user
        // scrolled further down the list is not moved.
        if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            mLayoutManager.scrollToPosition(0);
        }
    }//end of addNewCategory()

}//end of CategoryActivity{}
