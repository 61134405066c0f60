/*
 * Posts onboarding steps to the backend: choosing a template, starting onboarding for a group, and
 * replying within it. Each is a form map sent with the session token in the x-access-token header.
 * The caller's HttpHelper listener is passed straight through, so it receives the raw response
 * text or the Volley error with no parsing here. If building or sending the request throws, the
 * stack trace is printed and the listener is never called, so a caller waiting on it gets no
 * answer.
 */
package com.ixrovex.android.webservices;

import android.content.Context;

import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;

public class OnboardingWS {

    private final String CHOOSE_TEMPLATE_URL = "https://www.backend.example/signup/settemplate";
    private final String INITIATE_ONBOARDING_URL = "https://www.backend.example/onboarding/initiate";
    private final String ONBOARDING_REPLY_URL = "https://www.backend.example/onboarding/reply";

    private final String REQUEST_PARAM_TOKEN = "x-access-token";
    private final String REQUEST_PARAM_TEMPLATE = "template";
    private final String REQUEST_PARAM_GROUP_ID = "groupID";
    private final String REQUEST_PARAM_COMMENT = "comment";

    private Context mContext;

    public OnboardingWS(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The template value is the only body field.
     */
    public void chooseTemplate(String mToken, String template,
            HttpHelper.OnHttpResponseListener onHttpResponseListener) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(REQUEST_PARAM_TOKEN, mToken);

            HashMap<String, String> params = new HashMap<>();
            params.put(REQUEST_PARAM_TEMPLATE, template);
            HttpHelper.callPostWebService(CHOOSE_TEMPLATE_URL, params, headers,
                    onHttpResponseListener, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The group id is the only body field.
     */
    public void initaiteOnboarding(String mToken, String mGroupId,
            final HttpHelper.OnHttpResponseListener onHttpResponseListener) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(REQUEST_PARAM_TOKEN, mToken);

            HashMap<String, String> params = new HashMap<>();
            params.put(REQUEST_PARAM_GROUP_ID, mGroupId);
            HttpHelper.callPostWebService(INITIATE_ONBOARDING_URL, params, headers,
                    onHttpResponseListener, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group id and comment go in the same form body; a null comment is put into the map as null
     * and passed on to HttpHelper unchanged.
     */
    public void replyOnboarding(String mToken, String mGroupId, String comment,
            final HttpHelper.OnHttpResponseListener onHttpResponseListener) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put(REQUEST_PARAM_TOKEN, mToken);

            HashMap<String, String> params = new HashMap<>();
            params.put(REQUEST_PARAM_GROUP_ID, mGroupId);
            params.put(REQUEST_PARAM_COMMENT, comment);
            HttpHelper.callPostWebService(ONBOARDING_REPLY_URL, params, headers,
                    onHttpResponseListener, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
