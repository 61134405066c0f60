/*
 * Shows a group's downloaded image messages in a swipeable full-screen pager that opens on the
 * image the caller passed in. onCreate runs the setup steps in a fixed order: views and intent
 * extras first, then the header, then the pager contents loaded from the local message database,
 * then listeners. The imageMessages list and selectedMessageIndex are shared by the pager, the
 * menu and the delete flow, so every change to one must keep the other in step. Download goes
 * through a storage permission check whose asynchronous answer returns in
 * onRequestPermissionsResult. Delete calls the web service and, on success, updates the list, the
 * database and the pager.
 */
package com.ixrovex.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.ixrovex.android.R;
import com.ixrovex.android.adapter.FullScreenImageAdapter;
import com.ixrovex.android.comparators.MessageComparator;
import com.ixrovex.android.db.BaseChatMessageDbHelper;
import com.ixrovex.android.db.GroupMessageDbHelper;
import com.ixrovex.android.model.GroupMessageData;
import com.ixrovex.android.singletons.CurrentSession;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.webservices.GroupMessageWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Full-screen pager over the downloaded image messages of a group.
public class FullScreenViewActivity extends BaseActivity {

    private FullScreenImageAdapter madapter;
    private ViewPager mViewPager;
    private Typeface regularTypeface;
    private Toolbar header;
    private TextView txt_header_right;
    private ImageView img_header_navigation;
    private long lastActionBaShowTime = 0;
    private GroupMessageWS messageWS;
    private int groupId = 0;
    private String logged_in_user_id;
    private MenuItem download;
    private MenuItem delete;
    /**
     * Sorted list of image rows handed to the adapter; pager positions and selectedMessageIndex
     * index into it.
     */
    private List<GroupMessageData> imageMessages = new ArrayList<>();
    private String selectedMessageId = "";
    /**
     * Pager position of the shown image; 0 when the requested message is not found, so the pager
     * opens on the first image.
     */
    private int selectedMessageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the title bar and go full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 19 and up use immersive flags on the decor view; older versions fall back to the
        // plain full-screen window flag.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // allows hiding the status bar only on devices that support it.
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // allows hiding navigation bar only on devices that support it.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide nav bar.
            );

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.layout_fullscreen_image);

        // Compared later against each message's sender to decide whether delete is offered.
        logged_in_user_id = CurrentSession.getInstance().getUserId(this);
        // Order matters: setHeader needs the toolbar bound here, and prepareViews uses the header
        // views that setHeader looks up.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
        setSupportActionBar(header);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        Intent data = getIntent();
        // the clicked message and its group, used to pick the images to show
        selectedMessageId = data.getStringExtra("messageId");
        // A missing extra gives group 0, which then selects whichever rows the database holds for
        // that id.
        groupId = data.getIntExtra("groupId", 0 );

        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        messageWS = new GroupMessageWS(this);

    }

    @Override
    protected void setHeader() {
        // The header view is added into the toolbar, so its title, right text and navigation icon
        // stand in for the default action bar contents.
        View headerView = AppUtilityMethods.getTitleHeaderWithRightButton(this, getString(R.string.preview), "", true);
        ((TextView) headerView.findViewById(R.id.txt_header_title)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        txt_header_right = headerView.findViewById(R.id.txt_header_right);
        img_header_navigation = headerView.findViewById(R.id.img_header_navigation);
        header.addView(headerView);
    }

    @Override
    protected void prepareViews() {

        txt_header_right.setText("");
        // Rows for this group are kept only when the file id is longer than 7 characters and the
        // message status equals 1, so the pager lists only rows that pass both checks.
        Cursor cursor = GroupMessageDbHelper.i.getCursorForField("dialog_id", groupId);
        // Cleared so that a repeat call rebuilds the list rather than appending duplicates.
        imageMessages.clear();
        if (cursor.moveToFirst()) {
            do {
                String fileUrl = cursor.getString(BaseChatMessageDbHelper.COLUMN_POS_FILE_ID);
                if(!TextUtils.isEmpty(fileUrl)&&fileUrl.length()>7){
                    int downloaded = cursor.getInt(BaseChatMessageDbHelper.COLUMN_POS_MESSAGE_STATUS);
                    if(downloaded == 1){
                        GroupMessageData message = new GroupMessageData();
                        message.initWithCursor(cursor);
                        imageMessages.add(message);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The id search runs after sorting, so the index found is a position in the same order the
        // adapter shows.
        Collections.sort(imageMessages, new MessageComparator());

        for(int i = 0; i < imageMessages.size(); i++){
            // Only the first match counts; if selectedMessageId is null or absent, equals never
            // matches and the index stays at its previous value.
            if(imageMessages.get(i).getId().equals(selectedMessageId)) {
                selectedMessageIndex = i;
                break;
            }
        }

        madapter = new FullScreenImageAdapter(this, imageMessages);
        mViewPager.setAdapter(madapter);
        mViewPager.setCurrentItem(selectedMessageIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared index in step with swipes so the menu and the delete flow see
                // the shown image.
                selectedMessageIndex = position;
                updateActionButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // At this point onCreateOptionsMenu has not yet set delete, so this call does nothing;
        // onPrepareOptionsMenu applies the visibility once the menu exists.
        updateActionButtons();
    }

    @Override
    protected void setListeners() {
        img_header_navigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void updateActionButtons(){
        // Skips the work until the menu is inflated, and the size check prevents a get on an empty
        // list, where index 0 equals size 0.
        if(delete != null && selectedMessageIndex < imageMessages.size()){
            GroupMessageData message = imageMessages.get(selectedMessageIndex);
            delete.setVisible(false);
            // Delete is shown only for images sent by the logged-in user; the id match ignores
            // case. The download item is never hidden here.
            if(message.getUserId().equalsIgnoreCase(logged_in_user_id)){
                delete.setVisible(true);
            }
        }
    }

    @Override
    protected void setSkin() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_fullscreen_view, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(madapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case AppConstants.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
                // An empty results array means the request was cancelled, which is handled like a
                // denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission has been granted
                    if (verifyPermissionForCamera()) {
                        downloadFile();
                    }
                } else {

                    boolean shouldShowRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (shouldShowRationale) {
                        AppUtilityMethods.showPermissionRationalDialog(
                                this, getString(R.string.write_permission_required_file_camera),
                                new AppUtilityMethods.OnPermissionRationalDialogListener() {
                                    @Override
                                    public void onRetryClicked() {
                                        // Retry re-enters the request cycle, so the outcome comes
                                        // back through this method again.
                                        if (verifyPermissionForCamera()) {
                                            downloadFile();
                                        }
                                    }

                                    @Override
                                    public void onSureClicked() {
                                        AppUtilityMethods.showPermissionErrorDialog(FullScreenViewActivity.this, getString(R.string.write_permission_denied_file_camera));
                                    }
                                });
                    } else {
                        // Permission perhaps has never ask before or user checks, don't ask anymore
                        AppUtilityMethods.showPermissionErrorDialog(FullScreenViewActivity.this, getString(R.string.write_permission_denied_never_ask_file_camera));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.file_preview, menu);

        // Kept so updateActionButtons can change visibility later, after the page changes or a
        // delete.
        download = menu.findItem(R.id.action_download);
        delete = menu.findItem(R.id.action_delete);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the delete item matches the current page.
        updateActionButtons();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_download) {
            downloadFile();
        } else if(item.getItemId() == R.id.action_delete){
            deleteImage();
        }

        // Menu handling still falls through to the superclass, even for the two items handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts true, so the first call to showActionBar hides the bars.
     */
    private boolean isUIShowing = true;

    /**
     * Despite its name, toggles: a call while the UI is showing hides the action bar and status
     * bar, the next one shows the action bar again. The flag flips after each call.
     */
    public void showActionBar() {

        if (isUIShowing) {
            // hide actionbar
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // allows hiding the status bar only on devices that support it.
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // allows hiding navigation bar only on devices that support it.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide nav bar.
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );

            getSupportActionBar().hide();
        } else {
            // show actionbar
            getSupportActionBar().show();

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // allows hiding the status bar only on devices that support it.
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // allows hiding navigation bar only on devices that support it.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide nav bar.
            );

        }

        // Flipped after either branch so the next call does the opposite.
        isUIShowing = !isUIShowing;
    }

    private void downloadFile() {
        // When permission is missing, verifyPermissionForCamera starts a request and returns
        // false; the download then resumes from onRequestPermissionsResult.
        if (verifyPermissionForCamera()) {
            // The adapter chooses which image to save, not this activity.
            madapter.downloadFile();
        }
    }

    private void deleteImage(){
        // The index is captured when the request starts; the response may arrive after the user
        // has swiped to another page.
        final int index = mViewPager.getCurrentItem();
        final GroupMessageData item = imageMessages.get(index);
        messageWS.deleteMessage(item, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success is decided by the lower-cased response containing "ok"; any
                        // other reply changes nothing and shows no message.
                        if(response.toLowerCase().contains("ok")){
                            // Removes by the captured index, so the list entry and the row deleted
                            // from the database are the same message.
                            imageMessages.remove(index);
                            // Records the deleted message in the shared singleton and sets the
                            // result code so the calling screen can drop it too.
                            GroupSingleton.getInstance().removedMessage.add(item);
                            setResult(RESULT_OK);
                            deleteMessageFromDb(item);
                            Toast.makeText(FullScreenViewActivity.this, R.string.file_is_delete, Toast.LENGTH_SHORT).show();
                            if(imageMessages.size()==0){
                                // no images left to show
                                finish();
                            }
                            else {
                                // The pager is always rebuilt. If the user swiped away meanwhile,
                                // the index follows the image still shown.
                                int current = mViewPager.getCurrentItem();
                                if(index==current){
                                    // Example: with 3 images, deleting index 2 leaves 2, and 2 % 2
                                    // = 0 wraps to the first image; deleting index 1 keeps index
                                    // 1, which now holds the next image.
                                    selectedMessageIndex = selectedMessageIndex % imageMessages.size();
                                } else {
                                    // Example: deleting index 1 while image 3 is shown moves that
                                    // image to slot 2; deleting a later index leaves the current
                                    // slot unchanged.
                                    selectedMessageIndex = index < current ? current - 1 : current;
                                }
                                madapter = null;
                                // A new adapter is built over the shortened list so the pager
                                // drops the removed page.
                                madapter = new FullScreenImageAdapter(FullScreenViewActivity.this, imageMessages);
                                mViewPager.setAdapter(madapter);
                                mViewPager.setCurrentItem(selectedMessageIndex);
                                updateActionButtons();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("TAG", "onError() called with: error = [" + error + "]");
                // Failure keeps the list, the pager and the database as they were.
                Toast.makeText(FullScreenViewActivity.this, R.string.file_not_delete, Toast.LENGTH_SHORT).show();
            }
        }, this);
    }

    private void deleteMessageFromDb(GroupMessageData item){
        // Deletes the row by message id and logs the value that deleteEntry returns.
        Log.d("TAG", "deleteMessageFromDb() called with: item = [" + GroupMessageDbHelper.i.deleteEntry(item.getId()) + "]");
    }

    /**
     * Takes a View so it can be bound as a click handler; each click toggles the bars through
     * showActionBar.
     */
    public void onViewClick(View view){
        showActionBar();
    }

    /**
     * Despite its name, checks only the write-external-storage permission. Returns true when the
     * permission is held, and false after asking for it.
     */
    protected boolean verifyPermissionForCamera() {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request the storage permission
            String[] permissions = new String[1];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // The answer arrives asynchronously in onRequestPermissionsResult under this request
            // code.
            requestPermissions(permissions, AppConstants.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }
}
