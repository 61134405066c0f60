/*
 * Reports the result of a message-delete request as a toast. A response body that contains "ok" in
 * any letter case counts as success, and any other body or a network error shows the error text.
 */
package com.ixrovex.android.fragments;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ixrovex.android.R;
import com.ixrovex.android.utils.HttpHelper;

class MessageDeleteResponseListener implements HttpHelper.OnHttpResponseListener {
    private final BaseMessagesFragment fragment;

    MessageDeleteResponseListener(BaseMessagesFragment chatActivity) {
        fragment = chatActivity;
    }

    @Override
    public void onSuccess(String response) {
        // Once the fragment is detached there is no activity left to show the toast on.
        if (fragment.getActivity() == null) return;
        if (response.toLowerCase().contains("ok")) {
            Toast.makeText(fragment.getActivity(), R.string.message_is_deleted, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.error_in_deleting_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (fragment.getActivity() == null) return;
        Toast.makeText(fragment.getActivity(), R.string.error_in_deleting_message, Toast.LENGTH_SHORT).show();

    }

}
