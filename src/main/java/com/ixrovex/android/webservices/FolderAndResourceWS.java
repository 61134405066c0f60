/*
 * Talks to a group's folder-and-resource web service through Volley: it loads the whole folder
 * tree with its resources, deletes and renames folders and resources, and creates link and
 * uploaded-file resources. Requests go either through the shared queue from VolleyHelper or
 * through HttpHelper, and each one carries the caller's token in the x-access-token header.
 * Loading is a two-step chain: the folder response handler builds the maps and only then queues
 * the resource request, which fills them and reports both maps to the caller. Load, delete and
 * folder-rename listeners are parked in fields that the matching response or error handler calls
 * and then clears.
 */
package com.ixrovex.android.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixrovex.android.model.Folder;
import com.ixrovex.android.model.Resource;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.volleywrappers.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FolderAndResourceWS {

    /**
     * Endpoint URLs; the two group URLs take the group ID through String.format's %s, so group
     * "g7" gives ".../group/g7/folders".
     */
    private static final String GET_FOLDERS_URL = "https://www.service.example/group/%s/folders";
    private static final String GET_RESOURCES_URL = "https://www.service.example/group/%s/resources";
    private static final String CREATE_LINK_URL = "https://www.service.example/resource/create/link";
    private static final String CREATE_RESOURCE_URL = "https://www.service.example/resource/upload/file";
    private static final String DELETE_RESOURCE_URL = "https://www.service.example/resource/delete";
    private static final String RENAME_RESOURCE_URL = "https://www.service.example/resource/update";
    private static final String RENAME_FOLDER_URL = "https://www.service.example/folder/update";
    private static final String DELETE_FOLDER_URL = "https://www.service.example/folder/single/delete";
    public static final String UPLOAD_PRESIGN_CHAT_RESOURCE = "https://www.service.example/resource/presigned";


    /**
     * Key names sent to the server in request bodies and headers; they differ in case from the
     * response keys below, e.g. "groupID" here versus "GroupId" in a parsed resource.
     */
    private static final String REQUEST_PARAM_GROUP_ID = "groupID";
    private static final String REQUEST_PARAM_NAME = "name";
    public static final String REQUEST_PARAM_FILE_NAME = "filename";
    public static final String REQUEST_PARAM_FILE_TYPE = "filetype";
    private static final String REQUEST_PARAM_PARENT_FOLDER_ID = "parentFolderID";
    private static final String REQUEST_PARAM_FOLDER_ID = "folderID";
    private static final String REQUEST_PARAM_LINK = "link";
    private static final String REQUEST_PARAM_TOKEN = "x-access-token";
    private static final String REQUEST_PARAM_RESOURCE_ID = "resourceID";
    private static final String REQUEST_PARAM_RESOURCE_TYPE = "resourceType";


    /**
     * Key names read from server JSON in the two parse methods; a key absent from a response
     * leaves the matching model field unset.
     */
    private final String ID = "id";
    private final String GROUP_ID = "GroupId";
    private final String NAME = "name";
    private final String PARENT_FOLDER_ID = "ParentFolderId";
    private final String FILE_NAME = "filename";
    private final String FOLDER_ID = "FolderId";
    private final String FILE_TYPE = "fileType";
    private final String SIZE = "size";
    private final String CREATED_AT = "createdAt";
    private final String UPDATED_AT = "updatedAt";
    private final String LINK="link";
    private final String RESOURCE_TYPE="resourceType";
    private final String DATA="data";


    /**
     * Shared by deleteFolder and deleteResource, so a newer delete replaces whatever listener is
     * stored here.
     */
    private OnDeleteResponseListener mOnDeleteResponseListener;
    private Context mContext;
    /**
     * Token and group ID of the latest load; they are kept because the chained resource request is
     * built later, inside the folder response handler, and reads them from here.
     */
    private String mToken;
    private String mGroupID;
    private String mFolderID;
    private OnFoldersAndResourcesResponseListener mOnFoldersAndResourcesResponseListener;
    /**
     * Built fresh on each folder response; it maps a parent folder ID, or "null" for the top
     * level, to its child folders, and every folder also gets an entry, which is empty if it has
     * no children.
     */
    private HashMap<String, ArrayList<Folder>> folders;
    /**
     * Maps a folder ID, or "null", to the resources in that folder; it is seeded with an empty
     * list per folder before any resources arrive.
     */
    private HashMap<String, ArrayList<Resource>> resources;
    private OnResourceCreateListener mOnResourceCreateListener;
    private OnRenameResponseListener onRenameResponseListener;
    private String mResourceID;


    /**
     * The context is kept for reaching the shared request queue through getApplicationContext and
     * for the HttpHelper calls.
     */
    public FolderAndResourceWS(Context context) {
        this.mContext = context;
    }

    /**
     * First step of the load chain. The token, group and listener go into fields because the
     * second request is created later in loadFolderSuccessListener; a failure in either step
     * reaches the listener through createErrorListener.
     */
    public void getAllFoldersAndResources(final String token, String groupId,
                                          OnFoldersAndResourcesResponseListener listener) {
        this.mOnFoldersAndResourcesResponseListener = listener;
        this.mToken = token;
        this.mGroupID = groupId;
        String url = String.format(GET_FOLDERS_URL, groupId);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                loadFolderSuccessListener(), createErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put(REQUEST_PARAM_TOKEN, mToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(REQUEST_PARAM_GROUP_ID, mGroupID);
                return params;
            }
        };
        VolleyHelper.getInstance(mContext.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Posts the group and folder ID as a JSON body; the outcome reaches the listener through
     * createDeleteListener (true) or createDeleteErrorListener (false).
     */
    public void deleteFolder(final String token, String groupID, String folderID, OnDeleteResponseListener listener) {
        this.mOnDeleteResponseListener = listener;
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_GROUP_ID, groupID);
        params.put(REQUEST_PARAM_FOLDER_ID, folderID);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DELETE_FOLDER_URL,
                new JSONObject(params),
                createDeleteListener(), createDeleteErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Uses the final token parameter captured by the anonymous class, so unlike the
                // load requests this header does not depend on shared fields.
                headers.put(REQUEST_PARAM_TOKEN, token);
                return headers;
            }
        };
        VolleyHelper.getInstance(mContext.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Same flow as deleteFolder, but the target is identified by resource.getResourceID(), so
     * resource must not be null.
     */
    public void deleteResource(final String token, String groupID, Resource resource, OnDeleteResponseListener listener) {
        this.mOnDeleteResponseListener = listener;
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_RESOURCE_ID, resource.getResourceID());
        params.put(REQUEST_PARAM_GROUP_ID, groupID);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, DELETE_RESOURCE_URL,
                new JSONObject(params),
                createDeleteListener(), createDeleteErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(REQUEST_PARAM_TOKEN, token);
                return headers;
            }
        };
        VolleyHelper.getInstance(mContext.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Stores the listener in the onRenameResponseListener field, where createRenameListener or
     * createRenameErrorListener later reads it.
     */
    public void renameFolder(String token, String name, Folder folder, String groupID,
                             OnRenameResponseListener listener){
        this.onRenameResponseListener=listener;
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_NAME, name);
        params.put(REQUEST_PARAM_FOLDER_ID, folder.getFolderID());
        params.put(REQUEST_PARAM_GROUP_ID,groupID);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, RENAME_FOLDER_URL,
                new JSONObject(params),
                createRenameListener(), createRenameErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(REQUEST_PARAM_TOKEN, token);
                return headers;
            }
        };
        VolleyHelper.getInstance(mContext.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Unlike renameFolder, this sends through HttpHelper, and the listener parameter shadows the
     * field of the same name. The callbacks below therefore call this call's listener directly,
     * and the field is neither read nor cleared.
     */
    public void renameResource(String token, String name, Resource resource,
                               String groupID,OnRenameResponseListener onRenameResponseListener) {
        try{
            HashMap<String, String> headerParams = new HashMap<>();
            headerParams.put(REQUEST_PARAM_TOKEN, token);
            JSONObject object=new JSONObject();
            object.put(REQUEST_PARAM_NAME,name);
            object.put(REQUEST_PARAM_GROUP_ID, groupID);
            object.put(REQUEST_PARAM_RESOURCE_ID, resource.getResourceID());

            HttpHelper.callPostWebService(RENAME_RESOURCE_URL,
                    object,headerParams, new HttpHelper.OnHttpResponseListener() {
                @Override
                public void onSuccess(String response) {
                    // Any HTTP success counts as a rename; the response text is not inspected.
                    onRenameResponseListener.onRename(true);
                }

                @Override
                public void onError(VolleyError error) {
                    onRenameResponseListener.onRename(false);
                }
            },mContext);
        }catch (Exception e){
            // Any exception while building or sending the body, such as a JSONException from put,
            // is reported as a failed rename.
            onRenameResponseListener.onRename(false);
        }
    }

    /**
     * Sends the name, group, link and optional parent folder as a map through HttpHelper; parentID
     * must not be null, since equalsIgnoreCase is called on it.
     */
    public void createLinkResource(String token, String groupID, String parentID,
                                   String linkName, String link, OnResourceCreateListener listener){
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_NAME, linkName);
        params.put(REQUEST_PARAM_GROUP_ID, groupID);
        // Both the text "null" in any case and the empty string mean no parent, so the
        // parentFolderID key is left out; parentID "NULL" sends only name, groupID and link.
        if(!parentID.equalsIgnoreCase("null") && !parentID.equalsIgnoreCase("")){
            params.put(REQUEST_PARAM_PARENT_FOLDER_ID,parentID);
        }
        params.put(REQUEST_PARAM_LINK, link);
        HttpHelper.callPostWebService(CREATE_LINK_URL, params, headerParams,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The success text is parsed into a Resource; a network error and an
                        // unparseable response both give the listener null.
                        onCreateResourceSuccess(response, listener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onResourceCreated(null);
                    }
                }, mContext);
    }

    /**
     * Only the JSONObject constructor can throw here, because parseResourceJsonObject catches its
     * own JSONException. A body that is not a JSON object yields null, while a JSON object with
     * none of the known keys yields an empty Resource.
     */
    private void onCreateResourceSuccess(String response, OnResourceCreateListener listener) {
        Resource resource = null;
        try {
            JSONObject resourceJsonObject = new JSONObject(response);
            resource = parseResourceJsonObject(resourceJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onResourceCreated(resource);
    }

    /**
     * The group and optional parent ID travel as a JSON string in the single form field "data",
     * while the bytes, file name and extension go separately to HttpHelper.uploadFile; groupID
     * "g1" with parentID "" gives data {"groupID":"g1"}.
     */
    public void createFileResource(String token, byte[] data, String groupID, String parentID,
                     String fileName, String fileExtension,
                                   OnResourceCreateListener listener){
        HashMap<String, String> headerParams = new HashMap<>();
        headerParams.put(REQUEST_PARAM_TOKEN, token);
        HashMap<String, String> params = new HashMap<>();
        params.put(REQUEST_PARAM_GROUP_ID, groupID);
        // Same rule as in createLinkResource: "null" or an empty ID leaves the parent key out of
        // the data JSON.
        if(!parentID.equalsIgnoreCase("null") && !parentID.equalsIgnoreCase("")){
            params.put(REQUEST_PARAM_PARENT_FOLDER_ID,parentID);
        }
        JSONObject object = new JSONObject(params);

        HashMap<String, String> formData = new HashMap<String, String>();
        formData.put(DATA, object.toString());

        HttpHelper.uploadFile(CREATE_RESOURCE_URL, formData,
                headerParams,
                fileName,fileExtension,
                data,
                null, new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e("response",response);
                        onCreateResourceSuccess(response, listener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e("response",error.toString());
                        listener.onResourceCreated(null);
                    }
                },mContext);
    }

    /**
     * Builds both maps from the folder array and then queues the resource request, so the listener
     * hears nothing until both responses have arrived.
     */
    private Response.Listener<JSONArray> loadFolderSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // New maps are made on each response, so a caller holding maps from an earlier
                // load does not see them change during this load.
                folders = new HashMap<>();
                resources = new HashMap<>();
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject object = response.getJSONObject(i);
                        Folder folder = parseFolderJsonObject(object);
                        ArrayList<Folder> mFolders;
                        // Appends the folder to its parent's list, creating that list on first
                        // sight. Folders A (parent null) then B (parent A) give folders
                        // {"null":[A], "A":[B], "B":[]} and resources {"A":[], "B":[]}.
                        if(folders.containsKey(folder.getParentFolderID())){
                            mFolders = folders.get(folder.getParentFolderID());
                        }else{
                            mFolders = new ArrayList<>();
                        }
                        mFolders.add(folder);
                        folders.put(folder.getParentFolderID(), mFolders);
                        resources.put(folder.getFolderID(), new ArrayList<Resource>());
                        // An empty child list is added only when none exists; if a child arrived
                        // before its parent, the parent's key already holds that child, and an
                        // unconditional put would drop it.
                        if(!folders.containsKey(folder.getFolderID())){
                            ArrayList<Folder> tempFolder = new ArrayList<>();
                            folders.put(folder.getFolderID(), tempFolder);
                        }
                    } catch (JSONException e) {
                        // A malformed entry is logged and skipped; the rest of the array is still
                        // processed.
                        e.printStackTrace();
                    }
                }
                // top-level entries are kept under the key "null"
                if(!folders.containsKey("null")){
                    // Guarantees the top-level key even when no folder sits at the top or the
                    // array is empty, so readers can look the key up without a null check.
                    ArrayList<Folder> tempFolder = new ArrayList<>();
                    folders.put("null", tempFolder);
                }
                // Gives top-level resources a list to join before the resource response is read.
                resources.put("null", new ArrayList<Resource>());
                // The second request reads the saved mGroupID and mToken, which hold the values of
                // the most recently started load.
                String url = String.format(GET_RESOURCES_URL, mGroupID);
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                        loadResourceSuccessListener(), createErrorListener()) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();

                        headers.put(REQUEST_PARAM_TOKEN, mToken);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put(REQUEST_PARAM_GROUP_ID, mGroupID);
                        return params;
                    }
                };
                VolleyHelper.getInstance(mContext.getApplicationContext()).addToRequestQueue(request);
            }
        };
    }

    /**
     * Second step of the load chain: each resource is filed under its FolderId in the map seeded
     * by the folder step, and then both maps are handed to the listener, which is cleared
     * afterwards.
     */
    private Response.Listener<JSONArray> loadResourceSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for(int i = 0; i < response.length(); i++){
                    try {
                        JSONObject object = response.getJSONObject(i);
                        Resource resource = parseResourceJsonObject(object);
                        ArrayList<Resource> mResources;
                        // A resource whose folder ID was not among the loaded folders still gets
                        // its own list, so it is kept, but its key has no entry in the folder map.
                        if(resources.containsKey(resource.getFolderID())){
                            mResources = resources.get(resource.getFolderID());
                        }else{
                            mResources = new ArrayList<>();
                        }
                        mResources.add(resource);
                        resources.put(resource.getFolderID(), mResources);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(mOnFoldersAndResourcesResponseListener != null) {
                    mOnFoldersAndResourcesResponseListener.onFolderAndResourcesResponse(folders, resources);
                }
                mOnFoldersAndResourcesResponseListener = null;
            }
        };
    }

    /**
     * Parses a JSONObject response into a Resource for mOnResourceCreateListener and then clears
     * that field.
     */
    private Response.Listener<JSONObject> createResourceSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Resource resource = parseResourceJsonObject(response);
                mOnResourceCreateListener.onResourceCreated(resource);
                mOnResourceCreateListener = null;
            }
        };
    }

    /**
     * Copies each known key that is present into a new Folder, and absent keys leave the Folder's
     * defaults. getString reads a JSON null as the text "null", so a null parent becomes the key
     * "null" in the folder map; a JSONException propagates to the caller's loop, which skips that
     * entry.
     */
    public Folder parseFolderJsonObject(JSONObject object) throws JSONException {
        Folder folder = new Folder();
        if (object.has(ID)) {
            folder.setFolderID(object.getString(ID));
        }

        if (object.has(NAME)) {
            folder.setName(object.getString(NAME));
        }
        if (object.has(PARENT_FOLDER_ID)) {
            folder.setParentFolderID(object.getString(PARENT_FOLDER_ID));
        }

        if (object.has(CREATED_AT)) {
            folder.setCreatedAt(object.getString(CREATED_AT));
        }
        if (object.has(UPDATED_AT)) {
            folder.setUpdatedAt(object.getString(UPDATED_AT));
        }
        return folder;
    }

    /**
     * Same pattern as parseFolderJsonObject, but it catches JSONException itself, so it always
     * returns a Resource, possibly only partly filled if reading a later key fails.
     */
    public Resource parseResourceJsonObject(JSONObject object) {
        Resource resource = new Resource();
        try {
            if (object.has(ID)) {
                resource.setResourceID(object.getString(ID));
            }
            if (object.has(GROUP_ID)) {
                resource.setGroupId(object.getString(GROUP_ID));
            }
            if (object.has(NAME)) {
                resource.setName(object.getString(NAME));
            }
            if (object.has(FILE_NAME)) {
                resource.setFileName(object.getString(FILE_NAME));
            }

            if (object.has(FOLDER_ID)) {
                resource.setFolderID(object.getString(FOLDER_ID));
            }
            // The raw fileType text is not stored as is; it passes through
            // AppUtilityMethods.checkTheTypeOfFile first.
            if (object.has(FILE_TYPE)) {
                resource.setFileType(AppUtilityMethods.
                        checkTheTypeOfFile(object.getString(FILE_TYPE)));
            }
            if (object.has(SIZE)) {
                resource.setSize(object.getString(SIZE));
            }
            if (object.has(CREATED_AT)) {
                resource.setCreatedAt(object.getString(CREATED_AT));
            }
            if (object.has(UPDATED_AT)) {
                resource.setUpdatedAt(object.getString(UPDATED_AT));
            }
            if (object.has(LINK)) {
                resource.setLink(object.getString(LINK));
            }
            if (object.has(RESOURCE_TYPE)) {
                resource.setResourceType(object.getString(RESOURCE_TYPE));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resource;
    }

    /**
     * Any successful JSON object response counts as a deletion; the field is cleared afterwards,
     * so a later error handler finds nothing to call.
     */
    private Response.Listener<JSONObject> createDeleteListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("delete", response.toString());
                mOnDeleteResponseListener.onDelete(true);
                mOnDeleteResponseListener = null;
            }
        };
    }

    /**
     * Mirrors createDeleteListener for renameFolder: any JSON object response means success, and
     * the field is cleared after the call.
     */
    private Response.Listener<JSONObject> createRenameListener(){
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("rename", response.toString());
                onRenameResponseListener.onRename(true);
                onRenameResponseListener = null;
            }
        };
    }


    /**
     * Reports failure only while a delete listener is still stored and then clears it, so that
     * listener receives at most one result from this path.
     */
    private Response.ErrorListener createDeleteErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(mOnDeleteResponseListener != null){
                    mOnDeleteResponseListener.onDelete(false);
                    mOnDeleteResponseListener = null;
                }
            }
        };
    }

    /**
     * Same rule as createDeleteErrorListener, applied to the rename listener field.
     */
    private Response.ErrorListener createRenameErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(onRenameResponseListener != null){
                    onRenameResponseListener.onRename(false);
                    onRenameResponseListener = null;
                }
            }
        };
    }

    /**
     * One error listener serves the folder and resource loads here; delete and rename requests
     * use their own. It reports to the first
     * non-null listener field in this order. This only works because each success path sets its
     * own field back to null after calling it.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Delete and rename requests report their errors through their own error
                // listeners.
                if(mOnFoldersAndResourcesResponseListener != null) {
                    // Both maps are null on failure, whether the folder step or the resource step
                    // failed; folders already built in the first step are not passed on.
                    mOnFoldersAndResourcesResponseListener.onFolderAndResourcesResponse(null, null);
                    mOnFoldersAndResourcesResponseListener = null;
                }
                else if(mOnDeleteResponseListener != null){
                    mOnDeleteResponseListener.onDelete(false);
                    mOnDeleteResponseListener = null;
                }
                else if(onRenameResponseListener != null){
                    onRenameResponseListener.onRename(false);
                    onRenameResponseListener = null;
                }
                else if(mOnResourceCreateListener != null){
                    mOnResourceCreateListener.onResourceCreated(null);
                    mOnResourceCreateListener = null;
                }
            }
        };
    }

    /**
     * Receives the folder map keyed by parent folder ID and the resource map keyed by folder ID,
     * both using "null" for the top level, or two nulls when loading failed.
     */
    public interface OnFoldersAndResourcesResponseListener {
        void onFolderAndResourcesResponse(HashMap<String, ArrayList<Folder>> allFolders,
                                          HashMap<String, ArrayList<Resource>> allResources);
    }

    /**
     * Called with true after a JSON object response and with false after a Volley error.
     */
    public interface OnDeleteResponseListener {
        void onDelete(boolean success);
    }

    /**
     * Called with true on any successful response and with false on an error, or for
     * renameResource also on an exception while sending.
     */
    public interface OnRenameResponseListener{
        void onRename(boolean success);
    }

    /**
     * Receives the parsed Resource, or null when the request failed or the response was not a JSON
     * object.
     */
    public interface OnResourceCreateListener {
        void onResourceCreated(Resource resource);
    }
}
