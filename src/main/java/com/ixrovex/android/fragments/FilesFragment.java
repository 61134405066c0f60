/*
 * Shows the contents of one folder of a group's file board in a RecyclerView, subfolders first and
 * then resources, and lets the user add links, camera or gallery images, and rename, delete or
 * download entries. The data lives in two maps on the host GroupBoardActivity. The folders map is
 * keyed by parent folder id and holds child folders. The resources map is keyed by folder id and
 * holds that folder's resources. Socket broadcasts received while the view exists update those
 * maps first, and the adapter is refreshed only when the change touches the folder on screen. A
 * folder id of "null" or empty marks the root, whose maps are fetched through the activity on
 * first display; server calls for delete, rename and link creation only dismiss the progress
 * dialog in their callbacks.
 */
package com.ixrovex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.AddLinkActivity;
import com.ixrovex.android.activities.FilePreviewActivity;
import com.ixrovex.android.activities.GroupBoardActivity;
import com.ixrovex.android.adapter.FileListAdapter;
import com.ixrovex.android.comparators.FoldersListComparator;
import com.ixrovex.android.comparators.ResourceListComparator;
import com.ixrovex.android.customviews.Fab;
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.model.SocketData;
import com.ixrovex.android.services.UploadFileResourceService;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.PlaceHolderForEmptyList;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.utils.SocketEventParser;
import com.ixrovex.android.webservices.FolderAndResourceWS;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a GroupBoardActivity that also implements OnFilesSelectedListener:
 * initComponents casts getActivity() to that class, and onAttach throws for any host without the
 * interface.
 */
public class FilesFragment extends BaseImageResourceFragment {
    /**
     * Request codes for startActivityForResult, handled in onActivityResult next to the camera and
     * gallery codes inherited from the superclass, so all four must stay distinct.
     */
    private static final int REQUEST_CODE_LINK = 113;
    private static final int REQUEST_CODE_PREVIEW = 114;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_FOLDER_ID = "key_folder_id";
    private static final String KEY_FOLDER_NAME = "key_folder_name";
    private static final String KEY_TRAVERSED_FOLDER_IDS = "KEY_TRAVERSED_FOLDER_IDS";

    private OnFilesSelectedListener mListener;

    private View view;

    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Id of the folder shown; "null" or "" (compared case-insensitively) means the root. It is
     * used as the receiver of equalsIgnoreCase in prepareViews, so the fragment must be built with
     * a non-null id.
     */
    private String selected_folder_id;
    private String selected_folder_name;
    /**
     * Comma-separated ids of the folders opened above this one, built in the item click handler of
     * setData; deleteFolderFromSocket splits it to tell whether an ancestor of this folder was
     * deleted.
     */
    private String traversedFolderIds;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private SocketBroadcastReceiver socketBroadcastReceiver;
    private FileListAdapter fileListAdapter;

    private PlaceHolderForEmptyList placeHolderForEmptyList;
    private AppProgressDialog appProgressDialog;
    private FolderAndResourceWS folderAndResourceWS;

    /**
     * The same list objects held in the activity's maps under selected_folder_id, so sorting them
     * reorders the shared lists; the adapter shows folders first and then resources, and positions
     * are mapped back into these two lists.
     */
    private ArrayList<Folder> mFolders;
    private ArrayList<Resource> mResources;

    private GroupBoardActivity parentActivity;

    private MaterialSheetFab materialSheetFab;

    @BindView(R.id.fab)
    Fab fab;

    @BindView(R.id.overlay)
    View overlay;

    @BindView(R.id.fab_sheet)
    View sheetView;

    @BindView(R.id.fab_sheet_item_link)
    LinearLayout fab_sheet_item_link;

    @BindView(R.id.fab_sheet_item_camera)
    LinearLayout fab_sheet_item_camera;

    @BindView(R.id.fab_sheet_item_gallery)
    LinearLayout fab_sheet_item_gallery;

    @BindView(R.id.rv_file_list)
    RecyclerView rv_file_list;

    /**
     * Close the FAB sheet shortly after one of its items is tapped; see hideSheetAfterDelay.
     */
    private Handler handlerHideSheet;
    private Runnable runnableHideSheet;

    private final int HIDE_SHEET_DELAYED_MILLIS = 500;
    /**
     * Absolute path of the last captured or picked image, set in onActivityResult before the
     * preview opens.
     */
    private String path = "";
    /**
     * Set on the first view creation of this instance; any later onViewCreated on the same
     * instance finds it true and reloads the lists from the activity's maps.
     */
    private boolean mAlreadyLoaded = false;

    /**
     * Arguments go into the bundle so they survive the system recreating the fragment; onCreate
     * reads them back.
     */
    public static FilesFragment newInstance(String folderId, String folderName, String traversedFolderIds) {
        FilesFragment fragment = new FilesFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FOLDER_ID, folderId);
        args.putString(KEY_FOLDER_NAME, folderName);
        args.putString(KEY_TRAVERSED_FOLDER_IDS, traversedFolderIds);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all input must
     * come through the arguments bundle.
     */
    public FilesFragment() {
    }

    /**
     * Only RESULT_OK results are handled here, and only for the four listed codes. Non-OK results
     * go to the superclass, while an OK result with any other code is dropped. Camera and gallery
     * results open the preview, and the preview's OK result starts the upload with the title it
     * returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // photoFile is the superclass field the camera wrote into; keeping its path
                    // lets the preview and the later upload refer to the same file.
                    path = photoFile.getAbsolutePath();

                    startPreviewActivity(path);
                    break;
                case REQUEST_CODE_GALLERY:
                    // The gallery Uri is turned into a filesystem path, and photoFile is replaced
                    // because uploadFile reads photoFile. A null or empty path shows a toast and
                    // skips the preview.
                    path = AppUtilityMethods.getPath(parentActivity, data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        photoFile = new File(path);

                        startPreviewActivity(path);
                    } else {
                        Toast.makeText(getContext(), R.string.unable_to_process_image, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_CODE_LINK:
                    // AddLinkActivity returns the title and address in these extras; the link is
                    // created in the folder shown.
                    addLinkResource(data.getStringExtra("key_title"), data.getStringExtra("key_address"));
                    break;
                case REQUEST_CODE_PREVIEW:
                    uploadFile(data.getStringExtra("key_title"));
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time, before any view is built, so a wrong host fails immediately
        // rather than on first use.
        if (context instanceof OnFilesSelectedListener) {
            mListener = (OnFilesSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null, which is why instances should come from
        // newInstance.
        if (getArguments() != null) {
            selected_folder_id = getArguments().getString(KEY_FOLDER_ID);
            selected_folder_name = getArguments().getString(KEY_FOLDER_NAME);
            traversedFolderIds = getArguments().getString(KEY_TRAVERSED_FOLDER_IDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_files, container, false);
        // Order matters: initComponents binds the views and creates the receiver, sheet, handler
        // and placeholder that prepareViews and setListeners use.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();

        // Registered here and unregistered in onDestroyView, so socket events reach this fragment
        // only while its view exists. The receiver's listener was attached by setListeners just
        // above.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(socketBroadcastReceiver,
                new IntentFilter("broadcast_socket_data"));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first creation of this instance only sets the flag, because prepareViews has already
        // bound the data.
        if (savedInstanceState == null && !mAlreadyLoaded) {
            mAlreadyLoaded = true;
        } else {
            // On a later view creation, this folder's lists are re-read from the activity's maps,
            // re-sorted and handed to the adapter. This picks up changes made to the maps while
            // the view was gone and this fragment's receiver was unregistered.
            if (parentActivity.folders != null && parentActivity.resources != null) {
                mFolders = parentActivity.folders.get(selected_folder_id);
                mResources = parentActivity.resources.get(selected_folder_id);
                sortFolders(mFolders);
                sortResources(mResources);

                fileListAdapter.setmFolders(mFolders);
                fileListAdapter.setmResources(mResources);
                fileListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume so it is correct again after returning from a child
        // folder's fragment.
        parentActivity.setToolbarTitle(selected_folder_name);
        setViewsForAdminUser();
    }

    /**
     * Only ever makes the FAB visible, when the group grants resource permission; it never hides
     * it, so otherwise the visibility is left as it was.
     */
    private void setViewsForAdminUser() {
        if (parentActivity.selected_group.isResourcePermissionGranted()) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, tying the receiver to
        // the view's lifetime rather than the fragment's.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is no longer referenced.
        mListener = null;
    }

    @Override
    protected void initComponents() {
        // Binding must come first: every @BindView field, including fab, sheetView and overlay
        // used below, is null until this runs.
        ButterKnife.bind(this, view);

        // The cast assumes a GroupBoardActivity host. Its maps, token, selected group and progress
        // dialog are used throughout this class.
        parentActivity = (GroupBoardActivity) getActivity();
        folderAndResourceWS = new FolderAndResourceWS(parentActivity);

        // The dialog is shared with the activity, so show and dismiss calls here act on the
        // activity's own dialog.
        appProgressDialog = parentActivity.appProgressDialog;

        // Both colour arguments given to MaterialSheetFab resolve to the same white resource.
        int color1 = ContextCompat.getColor(parentActivity, R.color.colorWhite);
        int color2 = ContextCompat.getColor(parentActivity, R.color.colorWhite);

        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, color1, color2);

        // Created on the thread running onCreateView, the main thread, so the posted runnable
        // hides the sheet on the UI thread.
        handlerHideSheet = new Handler();
        runnableHideSheet = new Runnable() {
            @Override
            public void run() {
                // Removing pending posts of this same runnable first means several quick taps that
                // each posted it lead to one hide when the first fires.
                handlerHideSheet.removeCallbacks(runnableHideSheet);
                materialSheetFab.hideSheet();
            }
        };

        // Loaded once and shared by the placeholder and the adapter built in setData.
        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", parentActivity);
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", parentActivity);

        // Created here, given its listener in setListeners and registered in onCreateView, in that
        // order.
        socketBroadcastReceiver = new SocketBroadcastReceiver();

        // Empty-state view shown or hidden by checkIfFileListisEmpty.
        placeHolderForEmptyList = new PlaceHolderForEmptyList(parentActivity, view.findViewById(R.id.placeholder), R.string.share_files_links,
                R.string.share_files_links_with_groups, R.string.take_eg_photo, R.drawable.placeholder_no_files,
                regularTypeface, boldTypeface);

        // Records the resource board as the last one opened for the selected group.
        AppUtilityMethods.updateLastOpenedBoardInGroup(parentActivity.selected_group.getId(), "resource", parentActivity);
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {
        // Declares that the RecyclerView's own size may change when its contents change.
        rv_file_list.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getActivity());
        rv_file_list.setLayoutManager(mLayoutManager);

        // A real folder id is bound at once from the maps the activity already holds. The root
        // instead asks the activity to load both maps behind the progress dialog and binds them
        // when the listener receives them.
        if (!selected_folder_id.equalsIgnoreCase("null") && !selected_folder_id.equalsIgnoreCase("")) {
            setData();
        } else {
            appProgressDialog.show();

            parentActivity.getFolderAndResources(new FolderAndResourceWS.OnFoldersAndResourcesResponseListener() {
                @Override
                public void onFolderAndResourcesResponse(HashMap<String, ArrayList<Folder>> folders, HashMap<String, ArrayList<Resource>> resources) {
                    appProgressDialog.dismiss();
                    // setData runs only when both maps arrived. The empty-state check runs either
                    // way, so a failed load leaves the placeholder visible because no adapter
                    // exists.
                    if (folders != null && resources != null) {
                        setData();
                    }
                    checkIfFileListisEmpty();
                }
            });
        }
    }

    @Override
    protected void setListeners() {
        // Each socket event for the current group first updates the activity's shared maps. If the
        // change touches the folder on screen, the handler then re-reads that folder's lists and
        // notifies the adapter. Folder and resource events are handled here, and other types go to
        // SocketEventParser. Events for other groups are ignored.
        socketBroadcastReceiver.setOnSocketDataListener(new SocketBroadcastReceiver.OnSocketDataListener() {
            @Override
            public synchronized void onSocketDataReceived(SocketData socketData) {
                Log.d("TAG", "onSocketDataReceived() called with: socketData = [" + socketData + "]");

                if (socketData.getGroupID().equalsIgnoreCase(parentActivity.selected_group.getId())) {

                    if (socketData.getType().equalsIgnoreCase("folder")) {
                        if (socketData.getAction().equalsIgnoreCase("create")) {
                            try {
                                // A payload that is not valid JSON only prints its stack trace,
                                // and the event is skipped.
                                JSONObject jsonObject = new JSONObject(socketData.getData());
                                Folder newFolder = folderAndResourceWS.parseFolderJsonObject(jsonObject);

                                addNewFolder(newFolder);

                                // The lists are fetched again because addNewFolder may have
                                // created the list now stored under this key.
                                if (newFolder.getParentFolderID().equalsIgnoreCase(selected_folder_id)) {
                                    mFolders = parentActivity.folders.get(selected_folder_id);
                                    mResources = parentActivity.resources.get(selected_folder_id);

                                    // Only folders are re-sorted, since only the folder list
                                    // changed.
                                    sortFolders(mFolders);

                                    fileListAdapter.setmFolders(mFolders);
                                    fileListAdapter.setmResources(mResources);
                                    fileListAdapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (socketData.getAction().equalsIgnoreCase("update")) {
                            try {
                                JSONObject jsonObject = new JSONObject(socketData.getData());
                                Folder updatedFolder = folderAndResourceWS.parseFolderJsonObject(jsonObject);

                                // Applied before the check so the maps already reflect the update;
                                // the result is the old parent id, or "-1" when the folder was not
                                // found. Testing both parents refreshes the view when a folder
                                // moves in or out. For example, with folder "a" on screen, a
                                // folder moved from "a" to "b" matches the old parent and
                                // disappears from the list.
                                String previousParentId = updatedFolderFromSocket(updatedFolder);

                                if (updatedFolder.getParentFolderID().equalsIgnoreCase(selected_folder_id) ||
                                        previousParentId.equalsIgnoreCase(selected_folder_id)) {
                                    mFolders = parentActivity.folders.get(selected_folder_id);
                                    mResources = parentActivity.resources.get(selected_folder_id);

                                    sortFolders(mFolders);

                                    fileListAdapter.setmFolders(mFolders);
                                    fileListAdapter.setmResources(mResources);
                                    fileListAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (socketData.getAction().equalsIgnoreCase("delete")) {
                            try {
                                JSONObject jsonObject = new JSONObject(socketData.getData());
                                Folder deletedFolder = folderAndResourceWS.parseFolderJsonObject(jsonObject);

                                // true also drops the deleted folder's own entries from both maps.
                                // This call may pop the back stack when the folder on screen or
                                // one of its ancestors is the one deleted.
                                deleteFolderFromSocket(deletedFolder, true);

                                if (deletedFolder.getParentFolderID().equalsIgnoreCase(selected_folder_id)) {
                                    mFolders = parentActivity.folders.get(selected_folder_id);
                                    mResources = parentActivity.resources.get(selected_folder_id);

                                    // No sort is needed, since removing an item keeps the
                                    // remaining order.
                                    fileListAdapter.setmFolders(mFolders);
                                    fileListAdapter.setmResources(mResources);
                                    fileListAdapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (socketData.getType().equalsIgnoreCase("resource")) {
                        if (socketData.getAction().equalsIgnoreCase("create")) {
                            try {
                                JSONObject jsonObject = new JSONObject(socketData.getData());
                                Resource newResource = folderAndResourceWS.parseResourceJsonObject(jsonObject);

                                // Appended to its folder's list, which is created if missing; the
                                // refresh below happens only when that folder is the one shown.
                                addNewResourceFromSocket(newResource);

                                if (newResource.getFolderID().equalsIgnoreCase(selected_folder_id)) {
                                    mFolders = parentActivity.folders.get(selected_folder_id);
                                    mResources = parentActivity.resources.get(selected_folder_id);

                                    sortResources(mResources);

                                    fileListAdapter.setmFolders(mFolders);
                                    fileListAdapter.setmResources(mResources);
                                    fileListAdapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (socketData.getAction().equalsIgnoreCase("update")) {
                            try {
                                JSONObject jsonObject = new JSONObject(socketData.getData());
                                Resource updatedResource = folderAndResourceWS.parseResourceJsonObject(jsonObject);

                                // Returns the resource's previous folder id, or "-1" if it was not
                                // found. The view refreshes if either the old or the new folder is
                                // the one shown, so moves in both directions are reflected.
                                String previousFolderId = updatedResourceFromSocket(updatedResource);

                                if (updatedResource.getFolderID().equalsIgnoreCase(selected_folder_id) ||
                                        previousFolderId.equalsIgnoreCase(selected_folder_id)) {
                                    mFolders = parentActivity.folders.get(selected_folder_id);
                                    mResources = parentActivity.resources.get(selected_folder_id);

                                    sortResources(mResources);

                                    fileListAdapter.setmFolders(mFolders);
                                    fileListAdapter.setmResources(mResources);
                                    fileListAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (socketData.getAction().equalsIgnoreCase("delete")) {
                            try {
                                JSONObject jsonObject = new JSONObject(socketData.getData());
                                Resource deletedResource = folderAndResourceWS.parseResourceJsonObject(jsonObject);

                                // Nothing changes if no resource with that id exists in its
                                // folder's list.
                                deleteResourceFromSocket(deletedResource);

                                if (deletedResource.getFolderID().equalsIgnoreCase(selected_folder_id)) {
                                    mFolders = parentActivity.folders.get(selected_folder_id);
                                    mResources = parentActivity.resources.get(selected_folder_id);

                                    fileListAdapter.setmFolders(mFolders);
                                    fileListAdapter.setmResources(mResources);
                                    fileListAdapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Event types other than "folder" and "resource" are left to
                        // SocketEventParser together with the activity.
                        SocketEventParser.parseSocketEvent(socketData, parentActivity);
                    }
                }
            }
        });

        // Both sheet callbacks are empty; the sheet opens and closes through MaterialSheetFab's
        // own handling and hideSheetAfterDelay.
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {

            }

            @Override
            public void onHideSheet() {

            }
        });

        fab_sheet_item_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parentActivity, AddLinkActivity.class);
                // The result returns to onActivityResult under REQUEST_CODE_LINK.
                startActivityForResult(intent, REQUEST_CODE_LINK);
                hideSheetAfterDelay();
            }
        });

        fab_sheet_item_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission check comes from the superclass. The sheet is hidden even when
                // permission is not yet granted and the camera does not open.
                if (verifyPermissionForCamera())
                    openCamera();

                hideSheetAfterDelay();
            }
        });

        fab_sheet_item_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyPermissionForGallery())
                    openGallery();

                hideSheetAfterDelay();
            }
        });
    }

    /**
     * Creates either map if absent and appends the folder to its parent's child list, creating
     * that list when needed. It then gives the new folder empty entries of its own in both maps,
     * so opening it later finds lists rather than null. There is no duplicate check, so adding the
     * same folder twice lists it twice. Existing entries under the folder's own id are kept, which
     * preserves a moved folder's contents when updatedFolderFromSocket re-adds it.
     */
    private void addNewFolder(Folder folder) {
        if (parentActivity.folders == null) {
            parentActivity.folders = new HashMap<>();
        }

        if (parentActivity.resources == null) {
            parentActivity.resources = new HashMap<>();
        }

        ArrayList<Folder> folders;
        if (parentActivity.folders.containsKey(folder.getParentFolderID())) {
            folders = parentActivity.folders.get(folder.getParentFolderID());
        } else {
            folders = new ArrayList<>();
        }
        folders.add(folder);
        // The put matters when the list was just created; for an existing key it stores the same
        // list again.
        parentActivity.folders.put(folder.getParentFolderID(), folders);

        if (!parentActivity.resources.containsKey(folder.getFolderID())) {
            parentActivity.resources.put(folder.getFolderID(), new ArrayList<>());
        }

        if (!parentActivity.folders.containsKey(folder.getFolderID())) {
            ArrayList<Folder> nestedFolders = new ArrayList<>();
            parentActivity.folders.put(folder.getFolderID(), nestedFolders);
        }
    }

    /**
     * Returns at once if either map is missing. Otherwise it removes the first child of the
     * parent's list whose id matches case-insensitively. When the folder shown, or one of its
     * ancestors, is the one removed, the back stack is popped, because this view would show a
     * folder that no longer exists.
     */
    private void deleteFolderFromSocket(Folder deletedFolder, boolean needToDeleteFromMap) {
        if (parentActivity.folders == null || parentActivity.resources == null) {
            return;
        }

        boolean needToGoBack = false;
        boolean isCurrentFolderBeingDeleted = deletedFolder.getFolderID().equalsIgnoreCase(selected_folder_id);

        if (!isCurrentFolderBeingDeleted) {
            // Example: opening "a" from the root "null" gives "a" the traversed ids "null";
            // opening "b" from "a" gives "null,a". In "b" the split is ["null", "a"], size 2, so
            // deleting "a" sets needToGoBack. The size check skips first-level folders, whose list
            // holds only the root marker.
            List<String> traversedFolderIdList = new ArrayList<>(Arrays.asList(TextUtils.split(traversedFolderIds, ",")));
            if (traversedFolderIdList.size() > 1 && traversedFolderIdList.contains(deletedFolder.getFolderID())) {
                needToGoBack = true;
            }
        } else {
            needToGoBack = true;
        }

        // The parent's list is looked up by the deleted folder's parent id, so that id has to be a
        // key of the folders map.
        ArrayList<Folder> folders = parentActivity.folders.get(deletedFolder.getParentFolderID());

        for (int i = 0; i < folders.size(); i++) {
            if (deletedFolder.getFolderID().equalsIgnoreCase(folders.get(i).getFolderID())) {
                folders.remove(i);
                break;
            }
        }

        // updatedFolderFromSocket passes false when moving a folder, so the folder's own children
        // and resources survive the move.
        if (needToDeleteFromMap) {
            parentActivity.folders.remove(deletedFolder.getFolderID());
            parentActivity.resources.remove(deletedFolder.getFolderID());
        }

        if (needToGoBack) {
            // POP_BACK_STACK_INCLUSIVE pops the entry named "GroupBoard" together with every entry
            // above it.
            parentActivity.getSupportFragmentManager().popBackStack("GroupBoard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    // Returns the parent folder id the folder had before the update
    private String updatedFolderFromSocket(Folder updatedFolder) {
        // "-1" is the not-found result. It never equals a real folder id, so callers skip the
        // refresh.
        if (parentActivity.folders == null || parentActivity.resources == null) {
            return "-1";
        }

        String oldParent = "";
        int oldIndex = -1;
        Folder previousFolder = null;

        // The keys are copied into a list so the map can be walked by index. The break leaves only
        // the inner loop, so the scan goes on through the remaining parents, and a later match
        // overwrites an earlier one.
        List<String> listKeys = new ArrayList<>(parentActivity.folders.keySet());

        for (int key = 0; key < listKeys.size(); key++) {
            ArrayList<Folder> folders = parentActivity.folders.get(listKeys.get(key));
            for (int i = 0; i < folders.size(); i++) {
                Folder tempFolder = folders.get(i);
                if (tempFolder.getFolderID().equalsIgnoreCase(updatedFolder.getFolderID())) {
                    oldParent = listKeys.get(key);
                    oldIndex = i;
                    previousFolder = tempFolder;
                    break;
                }
            }
        }

        // With the same parent, the entry is replaced in place at its old index and moves only on
        // the next sort. With a different parent, it is removed from the old parent's list without
        // dropping its own entries and appended under the new parent. That removal may also pop
        // the back stack, as for a delete.
        if (previousFolder == null) {
            return "-1";
        } else if (previousFolder.getParentFolderID().equalsIgnoreCase(updatedFolder.getParentFolderID())) {
            parentActivity.folders.get(oldParent).set(oldIndex, updatedFolder);
        } else {
            deleteFolderFromSocket(previousFolder, false);
            addNewFolder(updatedFolder);
        }

        return previousFolder.getParentFolderID();
    }

    /**
     * Creates either map if absent and appends the resource to its folder's list, creating the
     * list when needed. There is no duplicate check, so repeated create events list the resource
     * more than once.
     */
    private void addNewResourceFromSocket(Resource newResource) {
        if (parentActivity.folders == null) {
            parentActivity.folders = new HashMap<>();
        }

        if (parentActivity.resources == null) {
            parentActivity.resources = new HashMap<>();
        }

        ArrayList<Resource> resources;

        if (parentActivity.resources.containsKey(newResource.getFolderID())) {
            resources = parentActivity.resources.get(newResource.getFolderID());
        } else {
            resources = new ArrayList<>();
        }

        resources.add(newResource);
        parentActivity.resources.put(newResource.getFolderID(), resources);
    }

    /**
     * Does nothing when either map is missing, the folder has no entry, or no resource id matches
     * case-insensitively; otherwise it removes the first match.
     */
    private void deleteResourceFromSocket(Resource deletedResource) {

        if (parentActivity.folders == null || parentActivity.resources == null) {
            return;
        }

        if (parentActivity.resources.containsKey(deletedResource.getFolderID())) {
            ArrayList<Resource> resources = parentActivity.resources.get(deletedResource.getFolderID());
            int removeIndex = -1;
            for (int i = 0; i < resources.size(); i++) {
                if (resources.get(i).getResourceID().equalsIgnoreCase(deletedResource.getResourceID())) {
                    removeIndex = i;
                    break;
                }
            }

            if (removeIndex != -1) {
                resources.remove(removeIndex);
                parentActivity.resources.put(deletedResource.getFolderID(), resources);
            }
        }
    }

    // Returns the folder id the resource had before the update
    private String updatedResourceFromSocket(Resource updatedResource) {

        // "-1" is the not-found result, so callers never treat it as a real folder id.
        if (parentActivity.folders == null || parentActivity.resources == null) {
            return "-1";
        }

        String oldParent = "";
        int oldIndex = -1;
        Resource previousResource = null;

        // The search goes through every folder's resource list. As in updatedFolderFromSocket, the
        // break stops only the inner loop, so the last match found wins.
        List<String> listKeys = new ArrayList<>(parentActivity.resources.keySet());

        for (int key = 0; key < listKeys.size(); key++) {
            ArrayList<Resource> resources = parentActivity.resources.get(listKeys.get(key));
            for (int i = 0; i < resources.size(); i++) {
                Resource tempResource = resources.get(i);
                if (tempResource.getResourceID().equalsIgnoreCase(updatedResource.getResourceID())) {
                    oldParent = listKeys.get(key);
                    oldIndex = i;
                    previousResource = tempResource;
                    break;
                }
            }
        }

        // A resource in the same folder is replaced at its old index. A resource moved to another
        // folder is deleted from the old list and appended to the new one, whose list is created
        // if missing.
        if (previousResource == null) {
            return "-1";
        } else if (previousResource.getFolderID().equalsIgnoreCase(updatedResource.getFolderID())) {
            parentActivity.resources.get(oldParent).set(oldIndex, updatedResource);
        } else {
            deleteResourceFromSocket(previousResource);
            addNewResourceFromSocket(updatedResource);
        }

        return previousResource.getFolderID();
    }

    private void startPreviewActivity(String path) {
        // Null or empty paths open nothing. Otherwise the preview receives the path as a file URL
        // in key_url, and its OK result returns under REQUEST_CODE_PREVIEW.
        if (path != null && !path.equalsIgnoreCase("")) {
            Intent intent = new Intent(parentActivity, FilePreviewActivity.class);
            intent.putExtra("key_url", "file:///" + path);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        }
    }

    private void hideSheetAfterDelay() {
        // The sheet hides half a second after the tap rather than at once; when the runnable runs,
        // it also clears any other pending posts of itself.
        handlerHideSheet.postDelayed(runnableHideSheet, HIDE_SHEET_DELAYED_MILLIS);
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface OnFilesSelectedListener {
        void onFragmentInteraction(Uri uri);
    }

    private void setData() {
        // Both maps are required. Otherwise this returns without creating an adapter, and any
        // earlier adapter stays in place.
        if (parentActivity.folders == null || parentActivity.resources == null) {
            return;
        }

        // Either list is null when its map has no entry for this id.
        mFolders = parentActivity.folders.get(selected_folder_id);
        mResources = parentActivity.resources.get(selected_folder_id);

        sortFolders(mFolders);
        sortResources(mResources);

        // A new adapter is built on every call, over the same lists as the activity's maps.
        fileListAdapter = new FileListAdapter(mFolders, mResources, regularTypeface);

        rv_file_list.setAdapter(fileListAdapter);
        fileListAdapter.setOnFileItemClickListener(new FileListAdapter.OnFileItemClickListener() {
            @Override
            public void onFileItemClick(View view, int position) {

                // Positions run through the folders first and then the resources. Example: with 3
                // folders, positions 0 to 2 are folders and position 4 is mResources index 1.
                if (position > mFolders.size() - 1) {
                    parentActivity.loadFragmentBasedOnResource(mResources.get(position - mFolders.size()));
                } else {

                    Folder folder = mFolders.get(position);

                    String traversedFolderIdList;

                    // At the root the child receives only the root marker; deeper down the current
                    // id is appended. Example: traversed "null" in folder "a" gives "null,a" for
                    // its child.
                    if (selected_folder_id.equalsIgnoreCase("") || selected_folder_id.equalsIgnoreCase("null")) {
                        traversedFolderIdList = selected_folder_id;
                    } else {
                        traversedFolderIdList = traversedFolderIds + "," + selected_folder_id;
                    }

                    parentActivity.loadFilesFragment(folder.getFolderID(), folder, traversedFolderIdList);
                }
            }

            @Override
            public void onMoreClick(View view, int position) {
                openPopupMenu(view, position);
            }
        });

        // Only the root fragment watches adapter changes to toggle the placeholder. onChanged
        // fires on notifyDataSetChanged, which is what the socket handlers call.
        if (selected_folder_id.equalsIgnoreCase("null") || selected_folder_id.equalsIgnoreCase("")) {
            fileListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();

                    checkIfFileListisEmpty();
                }
            });
        }
    }

    private void checkIfFileListisEmpty() {
        // A null adapter counts as empty, so the placeholder shows when no data was ever bound.
        if (fileListAdapter != null && fileListAdapter.getItemCount() > 0) {
            placeHolderForEmptyList.hide();
        } else {
            placeHolderForEmptyList.show();
        }
    }

    private void openPopupMenu(View view, final int position) {
        // Every row inflates the same menu. The download item is dropped for folders and for
        // resources whose file type is "link" (case-insensitive), so only other resources can be
        // downloaded.
        final PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        if (position > mFolders.size() - 1) {
            int index = position - mFolders.size();
            Resource resource = mResources.get(index);

            if (resource.getFileType().equalsIgnoreCase("link")) {
                popupMenu.getMenuInflater().inflate(R.menu.group_file_list_more, popupMenu.getMenu());
                popupMenu.getMenu().removeItem(R.id.item_files_download);
            } else {
                popupMenu.getMenuInflater().inflate(R.menu.group_file_list_more, popupMenu.getMenu());
            }
        } else {
            popupMenu.getMenuInflater().inflate(R.menu.group_file_list_more, popupMenu.getMenu());
            popupMenu.getMenu().removeItem(R.id.item_files_download);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Rename and download convert the row position into an index into mResources by
                // subtracting the folder count; delete receives the raw position and splits it
                // itself.
                switch (item.getItemId()) {
                    case R.id.item_files_rename:
                        if (position > mFolders.size() - 1) {
                            showRenameDialog(parentActivity, false, position - mFolders.size());
                        } else {
                            showRenameDialog(parentActivity, true, position);
                        }
                        return true;
                    case R.id.item_files_delete:
                        showDeleteConfirmationDialog(position);
                        return true;
                    case R.id.item_files_download:
                        downloadResource(mResources.get(position - mFolders.size()));
                        return true;
                }
                return onMenuItemClick(item);
            }
        });

        popupMenu.show();
    }

    private void downloadResource(Resource resource) {
        // The URL is the stored preference value (empty by default) with the resource's link
        // appended. The system DownloadManager then runs the download, showing a notification
        // during the transfer and after completion, allowing metered networks and letting the
        // media scanner index the file.
        DownloadManager downloadManager = (DownloadManager) parentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri Download_Uri = Uri.parse(AppPreferences.getString("prefs_logged_in_user_pre_link_file", "", parentActivity) + resource.getLink());
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(resource.getFileName());

        request.setAllowedOverMetered(true);

        request.allowScanningByMediaScanner();
        downloadManager.enqueue(request);
    }

    private void showDeleteConfirmationDialog(final int position) {
        // The message fills the delete_filename format with the name of the folder or resource in
        // that row.
        String message = "";

        if (position > mFolders.size() - 1) {
            int index = position - mFolders.size();
            Resource resource = mResources.get(index);
            message = String.format(getString(R.string.delete_filename), resource.getName());
        } else {
            Folder folder = mFolders.get(position);
            message = String.format(getString(R.string.delete_filename), folder.getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The folder/resource split is recomputed with the list size at the moment
                        // Yes is tapped.
                        if (position > mFolders.size() - 1) {
                            deleteResource(position - mFolders.size());
                        } else {
                            deleteFolder(position);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void deleteFolder(int position) {
        // position indexes mFolders directly. The callback only dismisses the progress dialog and
        // does not read isDeleted; this method does not touch the local lists.
        Folder folder = mFolders.get(position);

        appProgressDialog.show();
        folderAndResourceWS.deleteFolder(parentActivity.token, parentActivity.selected_group.getId(), folder.getFolderID(), new FolderAndResourceWS.OnDeleteResponseListener() {
            @Override
            public void onDelete(boolean isDeleted) {
                appProgressDialog.dismiss();
            }
        });
    }

    private void deleteResource(int position) {
        // position is already an index into mResources, offset by the caller. As with folders, the
        // callback only dismisses the progress dialog.
        Resource resource = mResources.get(position);

        appProgressDialog.show();
        folderAndResourceWS.deleteResource(parentActivity.token, parentActivity.selected_group.getId(), resource, new FolderAndResourceWS.OnDeleteResponseListener() {
            @Override
            public void onDelete(boolean isDeleted) {
                appProgressDialog.dismiss();
            }
        });
    }

    private void renameFolder(int position, String folderName) {
        // Sends the new name with the activity's token and group id. The result flag is not read,
        // and the local lists are not changed here.
        Folder folder = mFolders.get(position);

        appProgressDialog.show();
        folderAndResourceWS.renameFolder(parentActivity.token, folderName, folder, parentActivity.selected_group.getId(),
                new FolderAndResourceWS.OnRenameResponseListener() {
                    @Override
                    public void onRename(boolean isRenamed) {
                        appProgressDialog.dismiss();
                    }
                });
    }

    private void renameResource(int position, String resourceName) {
        // position indexes mResources. The callback only dismisses the progress dialog.
        Resource resource = mResources.get(position);

        appProgressDialog.show();
        folderAndResourceWS.renameResource(parentActivity.token, resourceName, resource, parentActivity.selected_group.getId(),
                new FolderAndResourceWS.OnRenameResponseListener() {
                    @Override
                    public void onRename(boolean isRenamed) {
                        appProgressDialog.dismiss();
                    }
                });
    }

    /**
     * position indexes mFolders when isFolder is true, otherwise mResources. The field is
     * prefilled with the current name and the cursor is placed at its end. The dialog is not
     * cancelable, so it closes only through its buttons. The trimmed text is sent as is, including
     * an empty string.
     */
    public final void showRenameDialog(Activity activity, final boolean isFolder, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogLayout = LayoutInflater.from(parentActivity).inflate(R.layout.dialog_rename, null);
        builder.setView(dialogLayout);

        final EditText edt_dialog = dialogLayout.findViewById(R.id.edt_dialog);

        String text = "";

        if(isFolder) {
            text = mFolders.get(position).getName();
        } else {
            text = mResources.get(position).getName();
        }

        edt_dialog.setText(text);
        edt_dialog.setSelection((text.length()));

        builder.setCancelable(false)
                .setPositiveButton(activity.getString(R.string.rename), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String folderName = edt_dialog.getText().toString().trim();

                        if (isFolder) {
                            renameFolder(position, folderName);
                        } else {
                            renameResource(position, folderName);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    private void addLinkResource(String title, String address) {
        // The link is created in the folder shown, with the activity's token and group id; the
        // callback only dismisses the progress dialog.
        appProgressDialog.show();
        folderAndResourceWS.createLinkResource(parentActivity.token, parentActivity.selected_group.getId(), selected_folder_id,
                title, address, new FolderAndResourceWS.OnResourceCreateListener() {
                    @Override
                    public void onResourceCreated(Resource resource) {
                        appProgressDialog.dismiss();
                    }
                });
    }

    private void uploadFile(String title) {
        // Hands the upload to UploadFileResourceService without waiting for it. The file is
        // photoFile, set by the camera or gallery branch of onActivityResult before the preview
        // opened. The title is the one the preview returned, and the target is the folder shown.
        Intent intent = new Intent(parentActivity, UploadFileResourceService.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_selected_group", parentActivity.selected_group.getId());
        intent.putExtra("key_url", photoFile.getAbsolutePath());
        intent.putExtra("key_selected_folder", selected_folder_id);
        parentActivity.startService(intent);
    }

    /**
     * Sorts in place, which reorders the list held in the activity's map. Null lists and lists of
     * fewer than two items are left untouched.
     */
    private void sortFolders(ArrayList<Folder> folders) {
        if (folders == null) {
            return;
        }

        if (folders.size() > 1) {
            Collections.sort(folders, new FoldersListComparator());
        }
    }

    /**
     * Same in-place sort for resources, so the shared list in the activity's map is reordered as
     * well.
     */
    private void sortResources(ArrayList<Resource> resources) {
        if (resources == null) {
            return;
        }

        if (resources.size() > 1) {
            Collections.sort(resources, new ResourceListComparator());
        }
    }
}
