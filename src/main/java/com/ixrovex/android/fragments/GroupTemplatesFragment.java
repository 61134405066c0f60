/*
 * Lets the user pick one onboarding template from a grid and then, from a menu action, start
 * onboarding with it. Tapping a row stores the string at the same position in the onboarding
 * string array. The select action posts that string with chooseTemplate, reads "groupID" from the
 * reply and calls initaiteOnboarding with it. On success, HomeActivity opens as a new task. The
 * auth token is read from preferences when the view is created.
 */
package com.ixrovex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.ixrovex.android.R;
import com.ixrovex.android.activities.HomeActivity;
import com.ixrovex.android.adapter.GroupTemplateAdapter;
import com.ixrovex.android.model.GroupTemplate;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.HttpHelper;
import com.ixrovex.android.webservices.OnboardingWS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class GroupTemplatesFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    /**
     * Column count for the GridLayoutManager; at 1, the grid behaves as a plain vertical list.
     */
    private int mColumnCount = 1;
    public String token="";
    private OnboardingWS onboardingWS;
    /**
     * Template string chosen by the last tap. It stays null until the user taps a row.
     */
    private String template;
    private GroupTemplateAdapter adapter;
    private ProgressBar progressBar;


    /**
     * Mandatory constructor for instantiating the Fragment.
     */
    public GroupTemplatesFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that this fragment's onOptionsItemSelected receives the select-template
        // action.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        onboardingWS = new OnboardingWS(getActivity());

        View view = inflater.inflate(R.layout.fragment_group_templates, container, false);
        // An empty string is used when no token is stored under prefs_token.
        token = AppPreferences.getString("prefs_token", "", getActivity());

        // Set the adapter
        if (view instanceof RelativeLayout) {
            // The list, progress bar and adapter are set up only when the inflated root is a
            // RelativeLayout.
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_list_template);
            progressBar = (ProgressBar)view.findViewById(R.id.progressbar);

            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            // Rows come from GroupTemplate.ITEMS, while the chosen text comes from
            // R.array.onboarding at the same index. Both must therefore list the templates in the
            // same order.
            adapter = new GroupTemplateAdapter(getActivity(), GroupTemplate.ITEMS, new GroupTemplateAdapter.OnAdapterInteractionListener() {
                @Override
                public void onAdapterInteraction(int templatePosition) {

                    // The old position is read before setSelectedItem so that both the previous
                    // and the new row are redrawn. For example, moving from row 0 to row 2
                    // refreshes rows 0 and 2.
                    int oldPosition=adapter.getSelectedItem();
                    adapter.setSelectedItem(templatePosition);
                    adapter.notifyItemChanged(oldPosition);
                    adapter.notifyItemChanged(templatePosition);

                    String[] strings=getActivity().getResources().getStringArray(R.array.onboarding);
                    template=strings[templatePosition];
                }
            });

            recyclerView.setAdapter(adapter);
        }
        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public interface OnListFragmentInteractionListener {
         void onListFragmentInteraction(int position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_template:

                // A selected index of -1 means no row was tapped. A toast is shown and the event
                // still counts as handled.
                if(adapter.getSelectedItem()==-1) {
                    Toast.makeText(getActivity(), getString(R.string.select_atleast_one_item), Toast.LENGTH_SHORT).show();
                    return true;
                }
                initiateChooseTemplateServerRequest(template);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initiateChooseTemplateServerRequest(String template) {

        progressBar.setVisibility(View.VISIBLE);
        // The bar is hidden again on error. On success, the reply is passed on to start
        // onboarding.
        onboardingWS.chooseTemplate(token, template, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.d("", "onSuccess() called with: response = [" + response + "]");
                initiateOnboardingServiceRequest(response);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(VolleyError error) {
                Log.d("", "onSuccess() called with: response = [" + error + "]");
                progressBar.setVisibility(View.GONE);
            }

        });

    }

    private void initiateOnboardingServiceRequest(String response) {

        progressBar.setVisibility(View.VISIBLE);
        String groupId = null;
        if (response != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);

                // groupID is read with get and toString, so either a numeric or a string value
                // works. If the key is missing, JSONException is thrown and onboarding is not
                // started.
                groupId = jsonObject.get("groupID").toString();

                onboardingWS.initaiteOnboarding(token, groupId, new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d("", "onSuccess() called with: response = [" + response + "]");
                        progressBar.setVisibility(View.GONE);

                        openGroupListActivity();


                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("", "onError() called with: error = [" + error + "]");
                    }

                });


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    private void openGroupListActivity() {

        // The reply may arrive after the fragment has left its activity, when getActivity would be
        // null. isAdded skips the preference write and navigation in that case.
        if (isAdded()) {
            // Stores the home value under prefs_login_sign_up before leaving this screen.
            AppPreferences.set("prefs_login_sign_up", AppConstants.PROGRESS_HOME_VALUE, getActivity());

            Intent intent = new Intent(getActivity(), HomeActivity.class);
            // CLEAR_TASK combined with NEW_TASK makes HomeActivity the only activity in a fresh
            // task. finish and finishAffinity also close this activity and the activities below it
            // that share its affinity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            getActivity().finish();
            getActivity().finishAffinity();
        }

    }


}
