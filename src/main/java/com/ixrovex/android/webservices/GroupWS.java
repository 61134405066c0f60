/*
 * Wraps the group web service for an Android client: each public method builds a header map
 * carrying the access token, sends a GET or POST through HttpHelper, and hands the reply, turned
 * into model objects, to a listener the caller supplies. Successful replies pass through private
 * parsers that copy only the JSON keys present, so other fields keep the model's defaults. Request
 * errors and most parse errors are reported by calling the same listener with null, so callers
 * treat null as failure. Actions with no data to return (invite, remove, leave and some invitation
 * responses) reuse OnCreateGroupResponseListener and signal success with an empty Group. The only
 * state held is the Context given at construction, which is passed to every HttpHelper call.
 */
package com.ixrovex.android.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.PushNotificationSettings;
import com.ixrovex.android.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep no per-request state; each call builds fresh header and parameter maps, so one
 * instance can issue several requests.
 */
public class GroupWS {

    final private String CREATE_GROUPS_URL = "https://www.groupservice.example/group/create";
    final private String GROUPS_URL = "https://www.groupservice.example/user/groupsandinvitations";
    /**
     * The %s is filled with a group id through String.format, so the id travels in the path rather
     * than as a parameter; GET_INVITE_MEMBERS_URL and GROUP_PRIVATE_SETTINGS_URL work the same
     * way.
     */
    final private String USERS_IN_GROUP_URL = "https://www.groupservice.example/group/%s/users";
    final private String RESPOND_TO_INVITATION = "https://www.groupservice.example/user/respondtoinvitation";
    final private String INVITE_MEMBERS_URL = "https://www.groupservice.example/group/invite";
    final private String REMOVE_INVITED_MEMBER_URL = "https://www.groupservice.example/group/invited/remove";
    final private String GET_INVITE_MEMBERS_URL = "https://www.groupservice.example/group/%s/invited";
    final private String LEAVE_GROUP_URL = "https://www.groupservice.example/group/leave";
    final private String GROUP_PRIVATE_SETTINGS_URL= "https://www.groupservice.example/group/%s/privatesettings";
    final private String GROUP_UPDATE_PRIVATE_SETTINGS_URL= "https://www.groupservice.example/group/update/privatesettings";



    /**
     * Header name under which every request in this class sends the caller's access token.
     */
    final private String REQUEST_HEADER_TOKEN = "x-access-token";
    /**
     * Base name for the indexed invitee keys in createGroup, giving members[0], members[1] and so
     * on; inviteMembersToGroup uses INVITED the same way.
     */
    final private String REQUEST_PARAM_MEMBERS = "members";
    final private String ID = "id";
    final private String ICON = "icon";
    final private String NAME = "name";
    final private String LABEL = "label";
    final private String GROUPS = "groups";
    final private String INVITATIONS = "invitations";
    /**
     * Key of a nested invitation object, read by parseGroupObject for invitedBy and by
     * parseInvitedUserInGroupJsonObject for userID and timestamps.
     */
    final private String USER_INVITED_TO_GROUP = "UserInvitedToGroup";
    final private String RESPONDS = "responds";
    final private String INVITED_GROUP_ID = "invitedGroupID";
    final private String INVITED_BY = "invitedBy";
    final private String ORDER = "order";
    final private String BOT_ACTIVE = "botActive";
    final private String GROUP_ID = "groupID";
    final private String MEMBER_ID = "memberID";
    final private String INVITED = "invited";
    final private String ADMIN_PERMISSIONS = "adminPermissions";
    final private String MESSAGE_PERMISSIONS = "messagePermissions";
    final private String RESOURCE_PERMISSIONS = "resourcePermissions";
    final private String TODO_PERMISSIONS = "todoPermissions";
    final private String USER_ID = "userID";
    final private String FIRST_NAME = "firstname";
    final private String LAST_NAME = "lastname";
    final private String EMAIL = "email";
    final private String AVATAR = "avatar";
    final private String AVATAR_COLOR = "avatarColor";
    final private String CREATED_AT = "createdAt";
    final private String UPDATED_AT = "updatedAt";
    /**
     * Key of the nested membership object, which carries order and permission values for a group,
     * and userID and timestamps for a member.
     */
    final private String USER_IN_GROUP = "UserInGroup";
    final private String PUSH_NOTIFICATIONS="pushNotifications";
    final private String MESSAGE="message";
    final private String RESOURCE="resource";
    final private String TODO="todo";
    final private String PUSH_NOTIFICATION_SETTINGS="pushNotificationSettings";




    /**
     * Only passed along to HttpHelper with each request; it is not read otherwise here.
     */
    private Context mContext;

    public GroupWS(Context context) {
        mContext = context;
    }

    /**
     * Posts the new group's name, label and icon plus one email per invitee, then parses the reply
     * as a group object with the invitation flag false. A null or empty list sends no member keys.
     * The listener gets the parsed Group, or null on a request error or an unparseable reply.
     */
    public void createGroup(String accessToken, String groupName, String groupLabel, String groupIcon, List<InviteMember> membersToInvite,
                            final OnCreateGroupResponseListener onCreateGroupResponseListener) {

        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);

        HashMap<String, String> params = new HashMap<>();
        params.put(NAME, groupName);
        params.put(LABEL, groupLabel);
        params.put(ICON, groupIcon);

        if (membersToInvite != null) {

            // The counter gives each email its own key, because a HashMap cannot hold repeated
            // keys; with two invitees the params hold members[0] and members[1].
            int i = 0;
            for (InviteMember member : membersToInvite) {
                String emailText = REQUEST_PARAM_MEMBERS + "[" + i + "]";

                params.put(emailText, member.getEmail());
                i++;
            }
        }

        // Each callback path ends in exactly one listener call, so the caller gets one response
        // per request.
        HttpHelper.callPostWebService(CREATE_GROUPS_URL, params, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onCreateGroupSuccess(response, onCreateGroupResponseListener);
            }

            @Override
            public void onError(VolleyError error) {
                onCreateGroupResponseListener.onCreateGroupsResponse(null);
            }
        }, mContext);
    }

    /**
     * Posts the group id and the invitee emails as invited[0], invited[1] and so on.
     * membersToInvite must not be null, since it is iterated without a check, unlike in
     * createGroup. The reply body is ignored: success is reported with an empty Group and failure
     * with null.
     */
    public void inviteMembersToGroup(String accessToken, String groupId, List<InviteMember> membersToInvite,
                                     final OnCreateGroupResponseListener onCreateGroupResponseListener) {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);
        HashMap<String, String> params = new HashMap<>();
        params.put(GROUP_ID, groupId);
        int i = 0;
        for (InviteMember member : membersToInvite) {
            String invitedText = INVITED + "[" + i + "]";
            params.put(invitedText, member.getEmail());
            i++;
        }

        HttpHelper.callPostWebService(INVITE_MEMBERS_URL, params, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onCreateGroupResponseListener.onCreateGroupsResponse(new Group());
            }

            @Override
            public void onError(VolleyError error) {
                onCreateGroupResponseListener.onCreateGroupsResponse(null);
            }
        }, mContext);

    }
    /**
     * Posts the group id and the given id as memberID to withdraw an invitation. Both outcomes are
     * logged, then reported as an empty Group on success or null on error.
     */
    public void removeInviteMembersToGroup(String accessToken, String groupId, String id,
            final OnCreateGroupResponseListener onCreateGroupResponseListener) {

        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);
        HashMap<String, String> params = new HashMap<>();
        params.put(GROUP_ID, groupId);
        params.put(MEMBER_ID, id);

        HttpHelper.callPostWebService(REMOVE_INVITED_MEMBER_URL, params, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                 Log.d("response_remove_member",
                                "onSuccess() called with: response = [" + response + "]");
                onCreateGroupResponseListener.onCreateGroupsResponse(new Group());
            }

            @Override
            public void onError(VolleyError error) {
                    Log.d("error_member_remove",
                                "onError() called with: error = [" + error + "]");
                onCreateGroupResponseListener.onCreateGroupsResponse(null);
            }
        }, mContext);

    }

    /**
     * Shared by createGroup and respondToInvitation to turn a JSON object reply into a Group. A
     * reply that is not a JSON object, such as a bare string or an array, raises JSONException and
     * is reported as null.
     */
    private void onCreateGroupSuccess(String response, OnCreateGroupResponseListener onCreateGroupResponseListener) {
        try {
            JSONObject object = new JSONObject(response);
            Group createdGroup = parseGroupObject(object, false);
            onCreateGroupResponseListener.onCreateGroupsResponse(createdGroup);
        } catch (JSONException e) {
            e.printStackTrace();
            onCreateGroupResponseListener.onCreateGroupsResponse(null);
        }
    }


    /**
     * Posts responds as yes or no, together with the invited group's id.
     */
    public void respondToInvitation(String accessToken, String invitationGroupID, boolean accepted,
                                    final OnCreateGroupResponseListener onCreateGroupResponseListener) {

        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);
        HashMap<String, String> params = new HashMap<>();

        if (accepted) {
            params.put(RESPONDS, "yes");
        } else {
            params.put(RESPONDS, "no");
        }
        params.put(INVITED_GROUP_ID, invitationGroupID);

        HttpHelper.callPostWebService(RESPOND_TO_INVITATION, params, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The reply is compared with a quoted JSON string, so a body of "ok" or "OK"
                // including the quotes matches. An unquoted ok does not match; it falls through to
                // object parsing, which fails and yields null.
                if (response.equalsIgnoreCase("\"ok\"")) {
                    onCreateGroupResponseListener.onCreateGroupsResponse(new Group());
                } else {
                    onCreateGroupSuccess(response, onCreateGroupResponseListener);
                }
            }

            @Override
            public void onError(VolleyError error) {
                onCreateGroupResponseListener.onCreateGroupsResponse(null);
            }
        }, mContext);
    }


    /**
     * Fetches the pending invitations of one group and hands the reply to
     * onGetInvitedMembersResponce.
     */
    public void getInvitedMembersList(String accessToken, String groupId,
                                      final onInvitedUsersInGroupResponseListener onInvitedUsersInGroupResponseListener) {

        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);

        HttpHelper.callGetWebService(String.format(GET_INVITE_MEMBERS_URL, groupId), null, header,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onGetInvitedMembersResponce(response, onInvitedUsersInGroupResponseListener);
                    }

                    @Override
                public void onError(VolleyError error) {
                        onInvitedUsersInGroupResponseListener.onUsersInGroupResponse(null);
                    }
                },
                mContext);
    }


    /**
     * Fetches the user's groups and open invitations in one request; the listener receives a map
     * keyed by group id, or null on error.
     */
    public void loadGroups(String accessToken, final onLoadGroupsResponseListener onLoadGroupsResponseListener) {

        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);


        HttpHelper.callGetWebService(GROUPS_URL, null, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onLoadGroupsSuccess(response, onLoadGroupsResponseListener);
            }

            @Override
            public void onError(VolleyError error) {
                onLoadGroupsResponseListener.onLoadGroupsResponse(null);
            }
        }, mContext);
    }

    /**
     * Parses both optional arrays into one map. A missing array is skipped, so a reply of {}
     * yields an empty map rather than null. One element that fails to parse discards the whole
     * result, and null is reported.
     */
    private void onLoadGroupsSuccess(String response, onLoadGroupsResponseListener onLoadGroupsResponseListener) {
        try {
            HashMap<String, Group> resultGroups = new HashMap<>();
            JSONObject responseObject = new JSONObject(response);
            // parsing invitations

            if (responseObject.has(INVITATIONS)) {
                JSONArray invitationsArray = responseObject.getJSONArray(INVITATIONS);

                // Invitations are added first, with the invitation flag set.
                for (int i = 0; i < invitationsArray.length(); i++) {
                    Group group = parseGroupObject(invitationsArray.getJSONObject(i), true);

                    resultGroups.put(group.getId(), group);
                }
            }
            // parsing groups
            if (responseObject.has(GROUPS)) {
                JSONArray groupsArray = responseObject.getJSONArray(GROUPS);

                // Groups are added after invitations, so when the same id appears in both arrays
                // the group entry replaces the invitation and the flag ends up false. The HashMap
                // does not keep the order of the reply.
                for (int i = 0; i < groupsArray.length(); i++) {
                    Group group = parseGroupObject(groupsArray.getJSONObject(i), false);
                    resultGroups.put(group.getId(), group);
                }
            }
            onLoadGroupsResponseListener.onLoadGroupsResponse(resultGroups);
        } catch (JSONException e) {
            e.printStackTrace();
            onLoadGroupsResponseListener.onLoadGroupsResponse(null);
        }

    }

    /**
     * Copies each known key only when it is present, so missing keys leave the Group's defaults. A
     * key that is present but of the wrong kind, for example botActive given as "maybe" or a
     * permission that is not numeric, throws JSONException to the caller. A numeric string such as
     * "3" is accepted for a permission.
     */
    public Group parseGroupObject(JSONObject groupJsonObject, boolean isInvitationGroup) throws JSONException {
        Group group = new Group();
        if (groupJsonObject.has(ID)) {
            group.setId(groupJsonObject.getString(ID));
        }
        if (groupJsonObject.has(NAME)) {
            group.setName(groupJsonObject.getString(NAME));
        }

        if (groupJsonObject.has(LABEL)) {
            group.setLabel(groupJsonObject.getString(LABEL));
        }

        if (groupJsonObject.has(ICON)) {
            group.setIcon(groupJsonObject.getString(ICON));
        }

        if (groupJsonObject.has(BOT_ACTIVE)) {
            group.setBotActive(groupJsonObject.getBoolean(BOT_ACTIVE));
        }

        // A top-level invitedBy is read first; a nested UserInvitedToGroup.invitedBy, read below,
        // overwrites it when both exist.
        if (groupJsonObject.has(INVITED_BY))
        {
            group.setInviteeUserName(groupJsonObject.getString(INVITED_BY));
        }

        //invitation
        group.setInvitation(isInvitationGroup);


        // if group has invitation
        if (groupJsonObject.has(USER_INVITED_TO_GROUP)) {
            JSONObject inviteObject = groupJsonObject.getJSONObject(USER_INVITED_TO_GROUP);

            if (inviteObject.has(INVITED_BY)) {

                // invitedBy from userinvitedtogroup object
                group.setInviteeUserName(inviteObject.getString(INVITED_BY));
            }
        }

        // Membership details are read only when the nested object is present; order stays a string
        // while the four permission values are read as ints.
        if (groupJsonObject.has(USER_IN_GROUP)) {
            JSONObject userInGroupObject = groupJsonObject.getJSONObject(USER_IN_GROUP);

            if (userInGroupObject.has(ORDER)) {
                group.setOrder(userInGroupObject.getString(ORDER));
            }

            if (userInGroupObject.has(ADMIN_PERMISSIONS)) {
                group.setAdminPermissions(userInGroupObject.getInt(ADMIN_PERMISSIONS));
            }

            if (userInGroupObject.has(TODO_PERMISSIONS)) {
                group.setTodoPermissions(userInGroupObject.getInt(TODO_PERMISSIONS));
            }
            if (userInGroupObject.has(MESSAGE_PERMISSIONS)) {
                group.setMessagePermissions(userInGroupObject.getInt(MESSAGE_PERMISSIONS));
            }
            if (userInGroupObject.has(RESOURCE_PERMISSIONS)) {
                group.setResourcePermissions(userInGroupObject.getInt(RESOURCE_PERMISSIONS));
            }
        }
        return group;
    }


    /**
     * Fetches a group's members and delivers them keyed by userID, or null on error.
     */
    public void loadUsersIngroup(String accessToken, String groupId, final onUsersInGroupResponseListener onUsersInGroupResponseListener) {
        String url = String.format(USERS_IN_GROUP_URL, groupId);

        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);

        HttpHelper.callGetWebService(url, null, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
                onLoadUsersInGroupSucess(response, onUsersInGroupResponseListener);
            }

            @Override
            public void onError(VolleyError error) {
                onUsersInGroupResponseListener.onUsersInGroupResponse(null);
            }
        }, mContext);
    }


    /**
     * Turns a JSON array reply into a list in reply order. When serverResponse is null, the
     * listener is not called. A reply that is not an array, or an element that is not an object,
     * gives null; a member field that fails to parse does not, since
     * parseInvitedUserInGroupJsonObject catches that itself.
     */
    private void onGetInvitedMembersResponce(String serverResponse,
                                             onInvitedUsersInGroupResponseListener onUsersInGroupResponseListener) {
        if (serverResponse != null) {

            try {
                JSONArray responseArray = new JSONArray(serverResponse);

                ArrayList<InviteMember> invitedMembers = new ArrayList<>();
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject memberObject = responseArray.getJSONObject(i);

                    InviteMember user = parseInvitedUserInGroupJsonObject(memberObject);
                    invitedMembers.add(user);
                }
                onUsersInGroupResponseListener.onUsersInGroupResponse(invitedMembers);
            } catch (JSONException e) {
                e.printStackTrace();
                onUsersInGroupResponseListener.onUsersInGroupResponse(null);
            }
        }
    }



    /**
     * Builds a map keyed by each member's userID from the nested UserInGroup object. Two entries
     * with the same userID leave only the later one, and entries without that key share whatever
     * key getUserId returns when it is unset. Unlike the invited list, reply order is lost.
     */
    private void onLoadUsersInGroupSucess(String response, onUsersInGroupResponseListener onUsersInGroupResponseListener) {
        try {
            JSONArray responseArray = new JSONArray(response);
            HashMap<String, InviteMember> users = new HashMap<>();
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject userObject = responseArray.getJSONObject(i);

                InviteMember user = parseUserInGroupJsonObject(userObject);
                users.put(user.getUserId(), user);
            }
            onUsersInGroupResponseListener.onUsersInGroupResponse(users);
        } catch (JSONException e) {
            e.printStackTrace();
            onUsersInGroupResponseListener.onUsersInGroupResponse(null);
        }
    }

    /**
     * Posts the group id. The reply is only logged; success is reported with an empty Group and
     * failure with null.
     */
    public void leaveGroup(String accessToken, String groupId,
                           final OnCreateGroupResponseListener onCreateGroupResponseListener) {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);

        HashMap<String, String> params = new HashMap<>();

        params.put(GROUP_ID, groupId);


        HttpHelper.callPostWebService(LEAVE_GROUP_URL, params, header, new HttpHelper.OnHttpResponseListener() {
            @Override
            public void onSuccess(String response) {
               Log.d("TAG", "onSuccess() called with: response = [" + response + "]");
                onCreateGroupResponseListener.onCreateGroupsResponse(new Group());


            }

            @Override
            public void onError(VolleyError error) {
                Log.d("TAG", "onError() called with: error = [" + error + "]");
                onCreateGroupResponseListener.onCreateGroupsResponse(null);
            }
        }, mContext);
    }

    /**
     * Reads the user's push-notification settings for one group; the reply goes through
     * onGroupPrivateSettingsSuccess.
     */
    public void getPrivateSettings(String accessToken,String groupID,
                                   final onGroupSettingsResponseListener onGroupSettingsResponseListener){
        HashMap<String, String> header = new HashMap<String, String>();
        header.put(REQUEST_HEADER_TOKEN, accessToken);


        HttpHelper.callGetWebService(String.format(GROUP_PRIVATE_SETTINGS_URL,groupID), null, header,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onGroupPrivateSettingsSuccess(response, onGroupSettingsResponseListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onGroupSettingsResponseListener.onGroupSettingsResponse(null);
                    }
                },
                mContext);

    }

    /**
     * Shared by the read and update calls. Each flag is read as text and compared with true
     * ignoring case, so a JSON true, the string "true" or "TRUE" enables it, while "1" or "yes"
     * sets it false. A missing pushNotifications object or a missing flag keeps the
     * PushNotificationSettings defaults, and the object is still delivered.
     */
    private void onGroupPrivateSettingsSuccess(String response,final onGroupSettingsResponseListener onGroupSettingsResponseListener){
        try {

            JSONObject groupSettingsObject = new JSONObject(response);
            PushNotificationSettings pushNotificationSettings=new PushNotificationSettings();
            if(groupSettingsObject.has(PUSH_NOTIFICATIONS)){
                JSONObject tempSettings=groupSettingsObject.getJSONObject(PUSH_NOTIFICATIONS);
                if (tempSettings.has(TODO)){
                    pushNotificationSettings.setTodoAndMeetingEnabled(tempSettings.getString(TODO).equalsIgnoreCase("true"));

                }
                if(tempSettings.has(RESOURCE)){
                    pushNotificationSettings.setFilesAndLinksEnabled(tempSettings.getString(RESOURCE).equalsIgnoreCase("true"));
                }
                if(tempSettings.has(MESSAGE)){
                    pushNotificationSettings.setMessagesEnabled(tempSettings.getString(MESSAGE).equalsIgnoreCase("true"));
                }

            }
            onGroupSettingsResponseListener.onGroupSettingsResponse(pushNotificationSettings);

        } catch (JSONException e) {
            onGroupSettingsResponseListener.onGroupSettingsResponse(null);
            e.printStackTrace();
        }
    }

    /**
     * Sends the three flags as a JSON body and reports the settings parsed from the reply.
     */
    public void updateGroupPrivateSettings(String accessToken,String groupID,PushNotificationSettings pushNotificationSettings,
                                           final onGroupSettingsResponseListener onGroupSettingsResponseListener){

        try {
            HashMap<String, String> header = new HashMap<>();
            header.put(REQUEST_HEADER_TOKEN, accessToken);

            JSONObject notificationObject=new JSONObject();
            // The flags are stored as JSON booleans.
            notificationObject.put(TODO,pushNotificationSettings.isTodoAndMeetingEnabled());
            notificationObject.put(RESOURCE,pushNotificationSettings.isFilesAndLinksEnabled());
            notificationObject.put(MESSAGE,pushNotificationSettings.isMessagesEnabled());

            JSONObject paramsJson = new JSONObject();
            // groupID must be a decimal integer: "42" is sent as the number 42, while "abc" throws
            // NumberFormatException, which the catch below turns into a null response with no
            // request sent.
            paramsJson.put(GROUP_ID,Integer.parseInt(groupID));
            paramsJson.put(PUSH_NOTIFICATION_SETTINGS,notificationObject+"");

            HttpHelper.callPostWebService(GROUP_UPDATE_PRIVATE_SETTINGS_URL, paramsJson, header, new HttpHelper.OnHttpResponseListener() {
                @Override
                public void onSuccess(String response) {
                    // The reply is parsed by the same reader as getPrivateSettings, so the
                    // listener sees the values the reply contains, or defaults if it has no
                    // pushNotifications object.
                    onGroupPrivateSettingsSuccess(response,onGroupSettingsResponseListener);
                }

                @Override
                public void onError(VolleyError error) {
                    onGroupSettingsResponseListener.onGroupSettingsResponse(null);
                }
            }, mContext);
        } catch (Exception e) {
            // Catches any failure while building the body, including a null
            // pushNotificationSettings or a non-numeric groupID, and reports null.
            onGroupSettingsResponseListener.onGroupSettingsResponse(null);
        }

    }

    /**
     * Builds a member from a users-in-group entry: userID and timestamps come from the nested
     * UserInGroup object, profile fields from the top level. A JSONException stops parsing at that
     * key, and the partly filled member is still returned rather than failing the whole list.
     */
    private InviteMember parseUserInGroupJsonObject(JSONObject memberObject) {
        InviteMember inviteeUser = new InviteMember();

        try {
            if (memberObject.has(USER_IN_GROUP)) {
                JSONObject userInGroupObject = memberObject.getJSONObject(USER_IN_GROUP);
                if (userInGroupObject.has(USER_ID)) {
                    inviteeUser.setUserId(userInGroupObject.getString(USER_ID));
                }

                if (userInGroupObject.has(CREATED_AT)) {
                    inviteeUser.setCreatedAt(userInGroupObject.getString(CREATED_AT));
                }
                if (userInGroupObject.has(UPDATED_AT)) {
                    inviteeUser.setUpdatedAt(userInGroupObject.getString(UPDATED_AT));
                }
            }

            if (memberObject.has(FIRST_NAME)) {
                String firstName = memberObject.getString(FIRST_NAME);
                inviteeUser.setFirstName(firstName);
                inviteeUser.setName(firstName);
            }
            // firstname is read before lastname because the display name is built by appending:
            // firstname Ana and lastname Lee give the name Ana Lee.
            if (memberObject.has(LAST_NAME)) {
                String lastName = memberObject.getString(LAST_NAME);
                inviteeUser.setName(inviteeUser.getName() + " " + lastName);
                inviteeUser.setLastName(lastName);
            }

            if (memberObject.has(EMAIL)) {
                inviteeUser.setEmail(memberObject.getString(EMAIL));
            }

            if (memberObject.has(AVATAR)) {
                inviteeUser.setPhotoUrl(memberObject.getString(AVATAR));
            }

            if (memberObject.has(AVATAR_COLOR)) {
                inviteeUser.setAvtarColor(memberObject.getString(AVATAR_COLOR));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return inviteeUser;
    }


    /**
     * Same field mapping as parseUserInGroupJsonObject, except that userID and timestamps come
     * from the nested UserInvitedToGroup object.
     */
    private InviteMember parseInvitedUserInGroupJsonObject(JSONObject memberObject) {
        InviteMember inviteeUser = new InviteMember();

        try {
            if (memberObject.has(USER_INVITED_TO_GROUP)) {
                JSONObject userInGroupObject = memberObject.getJSONObject(USER_INVITED_TO_GROUP);
                if (userInGroupObject.has(USER_ID)) {
                    inviteeUser.setUserId(userInGroupObject.getString(USER_ID));
                }

                if (userInGroupObject.has(CREATED_AT)) {
                    inviteeUser.setCreatedAt(userInGroupObject.getString(CREATED_AT));
                }
                if (userInGroupObject.has(UPDATED_AT)) {
                    inviteeUser.setUpdatedAt(userInGroupObject.getString(UPDATED_AT));
                }
            }

            if (memberObject.has(FIRST_NAME)) {
                String firstName = memberObject.getString(FIRST_NAME);
                inviteeUser.setFirstName(firstName);
                inviteeUser.setName(firstName);
            }
            if (memberObject.has(LAST_NAME)) {
                String lastName = memberObject.getString(LAST_NAME);
                inviteeUser.setName(inviteeUser.getName() + " " + lastName);
                inviteeUser.setLastName(lastName);
            }

            if (memberObject.has(EMAIL)) {
                inviteeUser.setEmail(memberObject.getString(EMAIL));
            }

            if (memberObject.has(AVATAR)) {
                inviteeUser.setPhotoUrl(memberObject.getString(AVATAR));
            }

            if (memberObject.has(AVATAR_COLOR)) {
                inviteeUser.setAvtarColor(memberObject.getString(AVATAR_COLOR));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return inviteeUser;
    }

    /**
     * Receives group members keyed by userID, or null when the request or the reply parsing fails.
     */
    public interface onUsersInGroupResponseListener {
        public void onUsersInGroupResponse(HashMap<String, InviteMember> groupsUser);
    }

    /**
     * Receives invited members in reply order, or null on failure; its method has the same name as
     * in onUsersInGroupResponseListener but takes a list.
     */
    public interface onInvitedUsersInGroupResponseListener {
        public void onUsersInGroupResponse(ArrayList<InviteMember> invitedList);
    }

    /**
     * Used for group creation and for actions with no data to return: a non-null Group means
     * success, and only createGroup and non-ok respondToInvitation replies fill it with parsed
     * fields.
     */
    public interface OnCreateGroupResponseListener {
        public void onCreateGroupsResponse(Group group);
    }

    /**
     * Receives groups and invitations together, keyed by group id and told apart by the invitation
     * flag, or null on failure.
     */
    public interface onLoadGroupsResponseListener {
        public void onLoadGroupsResponse(HashMap<String, Group> groups);
    }

    /**
     * Receives the parsed settings from either a read or an update, or null on failure.
     */
    public interface onGroupSettingsResponseListener{
        public void onGroupSettingsResponse(PushNotificationSettings pushNotificationSettings);
    }
}
