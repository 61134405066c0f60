/*
 * Base class for the to-do screens. initComponents copies the stored token and the intent extras
 * into fields. getSelectedTodoGroup finds a group by id in GroupSingleton's map.
 * loadFragmentBasedOnResource opens a resource either in another app, chosen by MIME type, or in
 * FileOpenActivity. The header, skin, view and listener hooks are empty here.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixrovex.android.R;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.ToDo;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseAddTodoActivity extends BaseActivity {
    protected TextView txt_header_title;
    protected ImageView img_header_navigation;
    protected TextView txt_header_right;

    protected Toolbar header;

    public AppProgressDialog appProgressDialog;
    public Group selectedGroup;
    public ToDo toDoForEdit;
    public ToDo parentTodo;
    public String token = "";
    public String operationType = "";
    public String toDoTitle = "";
    protected ArrayList<Resource> listAllResources = new ArrayList<>();

    @Override
    protected void initComponents() {
        token = AppPreferences.getString("prefs_token", "", this);
        selectedGroup = getIntent().getParcelableExtra("key_selected_group");
        operationType = getIntent().getStringExtra("key_operation");
        // Replaces the empty default list, and becomes null when the intent has no "allResources"
        // extra.
        listAllResources = getIntent().getParcelableArrayListExtra("allResources");
        parentTodo = getIntent().getParcelableExtra("parent_todo");
        // The hasExtra check keeps the "" default when no title is passed.
        if (getIntent().hasExtra("key_title")) {
            toDoTitle = getIntent().getStringExtra("key_title");
        }
    }

    /**
     * Scans every group and compares ids ignoring case; returns the first match, or null when
     * there are no groups or none match.
     */
    protected Group getSelectedTodoGroup(String groupId) {

        if (GroupSingleton.getInstance().mGroups == null)
            return null;

        HashMap<String, Group> map = GroupSingleton.getInstance().mGroups;
        // gets hash map keys
        String[] keys = map.keySet().toArray(new String[map.size()]);

        for (int i = 0; i < keys.length; i++) {
            // Null map values are skipped before getId is called.
            if (map.get(keys[i]) != null && map.get(keys[i]).getId().equalsIgnoreCase(groupId))
                return map.get(keys[i]);
        }

        return null;
    }

    protected void setHeader() {

    }

    protected void setSkin() {
    }

    protected void prepareViews() {
    }

    protected void setListeners() {
    }

    public TextView getTxt_header_right() {
        return txt_header_right;
    }

    public void setToolbarTitle(String title) {
        txt_header_title.setText(title);
    }

    public void loadFragmentBasedOnResource(Resource resource)
    {
        // The download address is the stored file prefix followed by the resource's link.
        String downloadURL = AppPreferences.getString("prefs_logged_in_user_pre_link_file", "", this) + resource.getLink();
        // The file type is matched ignoring case: audio and video use wildcard MIME types,
        // "compressed" maps to zip, "other" shows an error, and any other type opens in
        // FileOpenActivity.
        if (resource.getFileType().equalsIgnoreCase("audio")) {
            startThirdPartyApp(downloadURL, "audio/*", resource.getName());
        } else if (resource.getFileType().equalsIgnoreCase("video")) {
            startThirdPartyApp(downloadURL, "video/*", resource.getName());
        } else if (resource.getFileType().equalsIgnoreCase("compressed")) {
            startThirdPartyApp(downloadURL, "application/zip", resource.getName());
        } else if (resource.getFileType().equalsIgnoreCase("other")) {
            Toast.makeText(this, getString(R.string.unknown_file_type_error), Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(this, FileOpenActivity.class);
            intent.putExtra("key_title", resource.getName());
            intent.putExtra("key_file_type", resource.getFileType());
            // Links are opened at their own address, while files use the prefixed download
            // address.
            if (resource.getFileType().equalsIgnoreCase("link"))
                intent.putExtra("key_url", resource.getLink());
            else
                intent.putExtra("key_url", downloadURL);
            startActivity(intent);
        }
    }

    protected void startThirdPartyApp(String downloadURL, String fileType, String title) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(downloadURL), fileType);
        // If no installed app handles the address and type, a toast is shown instead, because
        // startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, getString(R.string.file_open_error) + " " + title, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(intent);
        }
    }
}
