/*
 * Loads a group's categories and creates new ones over HTTP through HttpHelper, parsing the JSON
 * responses into Category objects and reporting them to listener callbacks. Network errors and
 * unparseable responses both reach the listener as null. The class builds its own token header
 * instead of extending BaseWS, and parseJsonCategory is public, so other code can reuse the same
 * field mapping.
 */
package com.ixrovex.android.webservices;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ixrovex.android.model.Category;
import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryWS{

    private Context mContext;

    /**
     * loadCategories fills the %s placeholder with the group id, e.g. group 7 gives
     * .../group/7/categories.
     */
    private final String GET_CATEGORY_URL = "https://www.chat-service.example/group/%s/categories";
    private final String CREATE_CATEGORY_URL = "https://www.chat-service.example/category/create";

    private final String X_ACCESS_TOKEN = "x-access-token";

    private final String   GROUP_ID   = "groupID";
    private final String   ID         = "id";
    private final String   TITLE      = "title";
    private final String   CREATED_AT = "createdAt";
    private final String   UPDATED_AT = "updatedAt";
    private final String   ROW        = "row";
    private final String   ORDER      = "order";

    /**
     * The context is kept for every HttpHelper call this instance makes.
     */
    public CategoryWS(Context context){
        this.mContext = context;
    }

    public void loadCategories(String token, String groupId, final OnLoadCategoryListener listener){
        String url = String.format(GET_CATEGORY_URL, groupId);
        HashMap<String, String> headers = new HashMap<>();
        headers.put(X_ACCESS_TOKEN, token);


        HttpHelper.callGetWebService(url, null, headers, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onLoadCategorySuccess(response, listener);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onLoadCategoriesResponse(null);
            }
        }, mContext);
    }

    /**
     * Each array element is parsed in its own try block, so a bad element is skipped and the rest
     * still load; only a body that is not a JSON array yields null.
     */
    private void onLoadCategorySuccess(String response, OnLoadCategoryListener listener){
        try{

            JSONArray categories = new JSONArray(response);
            HashMap<String, Category> categoriesList = new HashMap<>();

            for (int i=0; i<categories.length(); i++){
                try{
                    JSONObject jsonObject = categories.getJSONObject(i);
                    Category category = parseJsonCategory(jsonObject);
                    // Keying by id means a later element with a repeated id replaces the earlier
                    // one, and the map keeps no order from the response.
                    categoriesList.put(category.getId(), category);
                }catch(JSONException je){
                    je.printStackTrace();
                }
            }
            listener.onLoadCategoriesResponse(categoriesList);

        }catch(JSONException je){
            je.printStackTrace();
            listener.onLoadCategoriesResponse(null);
        }
    }

    /**
     * Sends title, groupID and row as string form parameters; the created category comes back as
     * the response body and is parsed with the same mapping as loaded ones.
     */
    public void createNewCategory(String token, String groupId, String name, String row, final OnCreateCategoryListener listener){

        HashMap<String, String> params = new HashMap<>();

        params.put(TITLE, name);
        params.put(GROUP_ID, groupId);
        params.put(ROW, row);

        HashMap<String, String> headers = new HashMap<>();
        headers.put(X_ACCESS_TOKEN, token);

        HttpHelper.callPostWebService(CREATE_CATEGORY_URL, params, headers, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onCreateCategorySuccess(response, listener);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onCategoryCreated(null);
            }
        }, mContext);
    }

    private void onCreateCategorySuccess(String response, OnCreateCategoryListener listener){
        try {
            JSONObject jsonObject = new JSONObject(response);
            Category category = parseJsonCategory(jsonObject);
            listener.onCategoryCreated(category);

        }catch(JSONException e){
            e.printStackTrace();
            listener.onCategoryCreated(null);
        }
    }

    /**
     * Copies only the keys present, read as strings, and leaves other fields at whatever the
     * Category constructor sets. One try block covers all the fields, so a failure on one skips
     * the fields after it, but the partly filled object is still returned, never null.
     */
    public Category parseJsonCategory(JSONObject jsonObject){

        Category category = new Category();

        try {

            if (jsonObject.has(ID)) {
                category.setId(jsonObject.getString(ID));
            }
            if (jsonObject.has(TITLE)) {
                category.setTitle(jsonObject.getString(TITLE));
            }
            if (jsonObject.has(CREATED_AT)) {
                category.setCreatedAt(jsonObject.getString(CREATED_AT));
            }
            if (jsonObject.has(UPDATED_AT)) {
                category.setUpdatedAt(jsonObject.getString(UPDATED_AT));
            }
            if (jsonObject.has(ROW)) {
                category.setRow(jsonObject.getString(ROW));
            }
            if (jsonObject.has(ORDER)) {
                category.setOrder(jsonObject.getString(ORDER));
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

        return category;
    }

    public interface OnLoadCategoryListener{
        void onLoadCategoriesResponse(HashMap<String, Category> categoriesList);
    }

    public interface OnCreateCategoryListener{
        void onCategoryCreated(Category category);
    }
}
