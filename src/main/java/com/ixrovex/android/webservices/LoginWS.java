/*
 * Sends account requests to the backend as POST calls through HttpHelper and reports each outcome
 * to an onLoginResponseListener: email/password login, email sign-up, Facebook sign-up, account
 * activation and clearing a device's login. Success bodies from login, sign-up, Facebook and
 * activation all go through onLoginSuccess, which turns the JSON into a Login with an optional
 * InviteMember user. A transport error, an exception while building the request or a parse failure
 * hands the listener null. clearLogin does not read the body and passes an empty Login on success.
 * The Context given to the constructor goes with every request, and only clearLogin sends the
 * token header.
 */
package com.ixrovex.android.webservices;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.model.Login;
import com.ixrovex.android.model.SocialMedia;
import com.ixrovex.android.utils.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginWS {

    /**
     * Backend endpoints; each public method posts to exactly one of them.
     */
    private final String LOGIN_URL = "https://www.backend.example/login";
    private final String LOGIN_FACEBOOK_URL = "https://www.backend.example/signup/facebook";
    private final String SIGN_UP_URL = "https://www.backend.example/signup/email";
    private final String CLEAR_LOGIN_URL = "https://www.backend.example/device/clearlogin";
    private final String ACTIVATE_ACCOUNT_URL = "https://www.backend.example/signup/mobile/android/activate";

    private final String EMAIL = "email";
    private final String PASSWORD = "password";
    private final String FACEBOOK_ID = "facebookID";
    private final String PICTURE = "picture";
    private final String ACCESS_TOKEN = "access_token";
    private final String REFCODE = "refcode";

    /**
     * Keys read from the response JSON in onLoginSuccess; FIRST_NAME, LAST_NAME and ID also name
     * fields in the Facebook and activation request bodies, so renaming one changes both the
     * request and the parsing.
     */
    private final String RESPONSE_PARAM_SUCCESS = "success";
    private final String RESPONSE_PARAM_TOKEN = "token";
    private final String RESPONSE_PARAM_NEW_USER = "newUser";
    private final String RESPONSE_PARAM_MESSAGE = "message";
    private final String RESPONSE_PARAM_USER = "user";
    private final String ID = "id";
    private final String FIRST_NAME = "firstname";
    private final String LAST_NAME = "lastname";
    private final String AVATAR = "avatar";
    private final String AVATAR_COLOR = "avatarColor";
    private final String PRE_LINK_FILE = "preLinkFile";
    private final String SOUND_NOTIFICATION = "soundNotification";
    private final String EMAIL_NOTIFICATION = "emailNotification";
    private final String MARKETING_NOTIFICATION = "marketingNotification";
    private final String PHONE_NUMBER = "phoneNumber";

    /**
     * Header that carries the session token for clearLogin; the keys below it name the clear-login
     * and activation body fields and the user timestamps in the response.
     */
    private final String REQUEST_PARAM_TOKEN = "x-access-token";
    private final String DEVICE_ID = "deviceID";
    private final String CREATED_AT = "createdAt";
    private final String UPDATED_AT = "updatedAt";
    private final String SIGN_UP_CODE = "signupCode";

    /**
     * Forwarded to HttpHelper with every request made by this object.
     */
    private Context mContext;

    public LoginWS(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The one callback for every method here: null means the request failed or could not be built
     * or parsed; otherwise it receives a Login, which is empty for clearLogin.
     */
    public interface onLoginResponseListener {
        void onLoginResponse(Login login);
    }

    /**
     * Posts email and password as a JSON body with no extra headers; if anything in the try block
     * throws, the listener gets null right away on the calling thread instead of through the HTTP
     * callbacks.
     */
    public void login(final String email,
            final String password,
            final onLoginResponseListener onLoginResponseListener) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EMAIL, email);
            jsonObject.put(PASSWORD, password);

            HttpHelper.callPostWebService(LOGIN_URL, jsonObject, null,
                    new HttpHelper.OnHttpResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            onLoginSuccess(response, onLoginResponseListener);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            onLoginResponseListener.onLoginResponse(null);
                        }
                    }, mContext);
        } catch (Exception e) {
            onLoginResponseListener.onLoginResponse(null);
        }
    }

    /**
     * Sends the email as a string map rather than JSON, with refcode always "android"; there is no
     * try block, so an exception thrown while starting the call reaches the caller instead of the
     * listener.
     */
    public void signUp(final String email, final onLoginResponseListener onLoginResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EMAIL, email);
        params.put(REFCODE, "android");
        HttpHelper.callPostWebService(SIGN_UP_URL, params, null,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onLoginSuccess(response, onLoginResponseListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onLoginResponseListener.onLoginResponse(null);
                    }
                }, mContext);
    }

    /**
     * Copies six SocialMedia getters into a form map, so socialMedia must be non-null; the reply
     * is parsed exactly like an email login.
     */
    public void loginWithFacebook(final SocialMedia socialMedia,
            final onLoginResponseListener onLoginResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(EMAIL, socialMedia.getEmail());
        params.put(FIRST_NAME, socialMedia.getFirstName());
        params.put(LAST_NAME, socialMedia.getLastName());
        params.put(FACEBOOK_ID, socialMedia.getId());
        params.put(PICTURE, socialMedia.getProfilePicUrl());
        params.put(ACCESS_TOKEN, socialMedia.getAccessToken());

        HttpHelper.callPostWebService(LOGIN_FACEBOOK_URL,
                params,
                null,
                new HttpHelper.OnHttpResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        onLoginSuccess(response, onLoginResponseListener);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        onLoginResponseListener.onLoginResponse(null);
                    }
                }, mContext);
    }

    /**
     * Authenticates with the token header. deviceID must be a decimal integer string:
     * Integer.parseInt runs before the request, so "42" is sent as the JSON number 42, while "abc"
     * or null throws, is caught, and the listener gets null with no network call.
     */
    public void clearLogin(String mToken, String deviceID,
            final onLoginResponseListener onLoginResponseListener) {

        try {

            HashMap<String, String> headers = new HashMap<>();
            headers.put(REQUEST_PARAM_TOKEN, mToken);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(DEVICE_ID, Integer.parseInt(deviceID));

            HttpHelper.callPostWebService(CLEAR_LOGIN_URL,
                    jsonObject,
                    headers,
                    new HttpHelper.OnHttpResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            // The body is never read; the empty Login only signals success, and
                            // its fields keep their defaults.
                            onLoginResponseListener.onLoginResponse(new Login());
                        }

                        @Override
                        public void onError(VolleyError error) {
                            onLoginResponseListener.onLoginResponse(null);
                        }
                    }, mContext);
        } catch (Exception e) {
            onLoginResponseListener.onLoginResponse(null);
        }

    }

    /**
     * Posts id, sign-up code, names and password as JSON; the reply goes through the same parser
     * as a login, so a successful activation can carry a token and a user.
     */
    public void activateAccount(final String userId,
            final String signupCode,
            final String fName,
            final String lName,
            final String password,
            final onLoginResponseListener onLoginResponseListener) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ID, userId);
            jsonObject.put(SIGN_UP_CODE, signupCode);
            jsonObject.put(FIRST_NAME, fName);
            jsonObject.put(LAST_NAME, lName);
            jsonObject.put(PASSWORD, password);

            HttpHelper.callPostWebService(ACTIVATE_ACCOUNT_URL,
                    jsonObject,
                    null,
                    new HttpHelper.OnHttpResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            onLoginSuccess(response, onLoginResponseListener);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            onLoginResponseListener.onLoginResponse(null);
                        }
                    },
                    mContext);
        } catch (Exception e) {
            onLoginResponseListener.onLoginResponse(null);
        }
    }

    /**
     * Gets the login response and parses it
     */
    private void onLoginSuccess(String response, onLoginResponseListener onLoginResponseListener) {
        // Fields are set only for keys that are present, so a missing key leaves the Login's
        // default value rather than failing the parse.
        Login login = new Login();
        try {
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has(RESPONSE_PARAM_SUCCESS)) {
                // getString turns a JSON boolean into its text, so both true and "TRUE" give true;
                // any other value, such as 1 or "yes", gives false.
                login.setSuccess(jsonObject.getString(RESPONSE_PARAM_SUCCESS).equalsIgnoreCase("true"));
            }
            if (jsonObject.has(RESPONSE_PARAM_TOKEN)) {
                login.setToken(jsonObject.getString(RESPONSE_PARAM_TOKEN));
            }
            if (jsonObject.has(RESPONSE_PARAM_NEW_USER)) {
                // newUser is stored as the raw string, not tested against "true" like success.
                login.setNewUser(jsonObject.getString(RESPONSE_PARAM_NEW_USER));
            }
            if (jsonObject.has(RESPONSE_PARAM_MESSAGE)) {
                login.setMessage(jsonObject.getString(RESPONSE_PARAM_MESSAGE));
            }
            if (jsonObject.has(PRE_LINK_FILE)) {
                login.setPreLinkFile(jsonObject.getString(PRE_LINK_FILE));
            }
            // getJSONObject throws if user is not an object, and any exception in this block
            // discards the whole result so the listener gets null.
            if (jsonObject.has(RESPONSE_PARAM_USER)) {
                JSONObject userObject = jsonObject.getJSONObject(RESPONSE_PARAM_USER);
                InviteMember inviteMember = new InviteMember();

                // The name is built in two steps: firstname sets it, and the lastname step below
                // appends a space and the last name, so "Ana" then "Lee" gives "Ana Lee"; this
                // check has to stay before the lastname one.
                if (userObject.has(FIRST_NAME)) {
                    String fName = userObject.getString(FIRST_NAME);
                    inviteMember.setFirstName(fName);
                    inviteMember.setName(fName);
                }
                if (userObject.has(CREATED_AT)) {
                    inviteMember.setCreatedAt(userObject.getString(CREATED_AT));
                }
                if (userObject.has(UPDATED_AT)) {
                    inviteMember.setUpdatedAt(userObject.getString(UPDATED_AT));
                }
                if (userObject.has(LAST_NAME)) {
                    String lName = userObject.getString(LAST_NAME);
                    inviteMember.setLastName(lName);
                    inviteMember.setName(inviteMember.getName() + " " + lName);
                }
                if (userObject.has(ID)) {
                    inviteMember.setUserId(userObject.getString(ID));
                }
                if (userObject.has(AVATAR)) {
                    inviteMember.setPhotoUrl(userObject.getString(AVATAR));
                }
                if (userObject.has(AVATAR_COLOR)) {
                    inviteMember.setAvtarColor(userObject.getString(AVATAR_COLOR));
                }
                // The three notification flags come from the user object but are stored on the
                // Login, not the InviteMember, using the same "true" test as success.
                if (userObject.has(SOUND_NOTIFICATION)) {
                    login.setSoundNotification(
                            userObject.getString(SOUND_NOTIFICATION).equalsIgnoreCase("true"));
                }
                if (userObject.has(EMAIL_NOTIFICATION)) {
                    login.setEmailNotification(
                            userObject.getString(EMAIL_NOTIFICATION).equalsIgnoreCase("true"));
                }
                if (userObject.has(MARKETING_NOTIFICATION)) {
                    login.setMarketingNotification(
                            userObject.getString(MARKETING_NOTIFICATION).equalsIgnoreCase("true"));
                }
                if (userObject.has(PHONE_NUMBER)) {
                    inviteMember.setPhoneNumber(userObject.getString(PHONE_NUMBER));
                }
                // A user is attached only when the response has a user key.
                login.setUser(inviteMember);
            }
            // Success path: the filled Login goes to the caller; parse errors fall to the catch
            // below, which passes null.
            onLoginResponseListener.onLoginResponse(login);
        } catch (Exception e) {
            e.printStackTrace();
            onLoginResponseListener.onLoginResponse(null);
        }
    }
}
