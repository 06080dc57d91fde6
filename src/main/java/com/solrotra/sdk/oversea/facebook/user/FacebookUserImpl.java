/*
 * Signs a user in with Facebook and reports the outcome to a RastarCallback. A single shared
 * instance, made on the first getInstance call, hooks Facebook's login request code into
 * RSCallbackManager so that activity results reach the inherited callbackManager. login registers
 * a FacebookCallback on that manager, ends any current session, then starts the read-permission
 * login on the UI thread. The callback receives code 2001 with a JSON map of token, user id and
 * profile names, 2002 on error, or 2003 on cancel.
 */
package com.solrotra.sdk.oversea.facebook.user;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.facebook.core.FacebookAbsUser;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class FacebookUserImpl extends FacebookAbsUser {

    private static final String LOG_TAG = "RSFBUserImpl : ";
    private static FacebookUserImpl instance = null;
    /**
     * Request code that Facebook's login activity result carries; the constructor keys its
     * forwarding hook on it.
     */
    private static final int LOGIN_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    /**
     * Builds the instance lazily under a class lock, so two threads calling at once cannot create
     * two instances and register the hook twice.
     */
    static FacebookUserImpl getInstance() {
        synchronized (FacebookUserImpl.class) {
            if (instance == null) {
                instance = new FacebookUserImpl();
            }
            return instance;
        }
    }

    /**
     * Runs only from getInstance, so the hook is registered once while the instance lives. Each
     * activity result with the login request code goes to callbackManager, which hands it to the
     * FacebookCallback registered by login. The returned boolean says whether callbackManager
     * handled the result.
     */
    private FacebookUserImpl() {
        //注册回调
        RSCallbackManager.getInstance().registerCallbackImpl(LOGIN_REQUEST_CODE, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return callbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
            }
        });
    }

    public void login(final Activity activity, final RastarCallback callback) {
        // Registered again on every login call against the inherited callbackManager; the activity
        // and callback captured here are the ones used for this login's result.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null result, or one without an access token, goes to the 2002 branch. With a
                // token but a null callback, nothing is sent and no profile is read.
                if (loginResult != null && loginResult.getAccessToken() != null) {
                    if (callback != null) {
                        final AccessToken accessToken = loginResult.getAccessToken();
                        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                                LogUtils.e(jsonObject.toString());
                                LogUtils.e(graphResponse.toString());
                            }
                        });
                        // The map reaches the caller as JSON through Gson, which leaves out null
                        // values by default. A profile with no middle name or link therefore
                        // yields no middle_name or link_uri key.
                        final Map<String, String> map = new HashMap<String, String>();
                        map.put("access_token", accessToken.getToken());
                        map.put("id", accessToken.getUserId());
                        // If the SDK already holds the profile, the result is sent at once;
                        // otherwise the tracker below sends it when a profile change arrives.
                        Profile profile = Profile.getCurrentProfile();
                        if (profile != null) {
                            LogUtils.d(LOG_TAG + "updateCallback. profile != null");
                            LogUtils.d(LOG_TAG + "updateCallback. accessToken != null");
                            map.put("first_name", profile.getFirstName());
                            map.put("last_name", profile.getLastName());
                            map.put("middle_name", profile.getMiddleName());
                            map.put("name", profile.getName());
                            map.put("link_uri", profile.getLinkUri() != null ? profile.getLinkUri().toString() : null);

                            callback.onResult(new RastarResult(2001, new Gson().toJson(map), "Login facebook error: result data is null"));
                        } else {
                            // The tracker fills the map when the profile change arrives, then
                            // stops itself so that later changes send no second result.
                            ProfileTracker profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    if (currentProfile != null) {
                                        LogUtils.d(LOG_TAG + "updateCallback. profile != null");
                                        LogUtils.d(LOG_TAG + "updateCallback. accessToken != null");
                                        map.put("first_name", currentProfile.getFirstName());
                                        map.put("last_name", currentProfile.getLastName());
                                        map.put("middle_name", currentProfile.getMiddleName());
                                        map.put("name", currentProfile.getName());
                                        map.put("link_uri", currentProfile.getLinkUri() != null ? currentProfile.getLinkUri().toString() : null);
                                    }
                                    // Sent even when currentProfile is null, with only access_token and
                                    // id in the map.
                                    callback.onResult(new RastarResult(2001, new Gson().toJson(map), "Login facebook error: result data is null"));
                                    if (this.isTracking()) {
                                        this.stopTracking();
                                    }
                                }
                            };
                        }
                    }
                } else {
                    // Even with a null callback, the debug dialog and the error tracking below
                    // still run.
                    if (callback != null) {
                        callback.onResult(new RastarResult(2002, null, "Login facebook error: result data is null"));
                    }
                    InternalAPI.showDebugDialog(activity, "error_login", "Login facebook error: result data is null");
                    InternalAPI.trackingError("login", "third-account", "login-third-account-auth", "Login facebook error: result data is null", "respdata-platform-error", null, null, null, null);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onResult(new RastarResult(2003, null, "Login facebook user canceled."));
                }
            }

            @Override
            public void onError(FacebookException e) {
                // The debug dialog appears only when a callback is given, but the error is tracked
                // either way.
                if (callback != null) {
                    String errorStr = String.format("Login facebook error: %s", e.toString());
                    callback.onResult(new RastarResult(2002, null, errorStr));
                    InternalAPI.showDebugDialog(activity, "error_login", errorStr);
                }
                InternalAPI.trackingError("login", "third-account", "login-third-account-auth", String.format("Login to facebook error: %s", e.toString()), "respdata-platform-error", null, null, null, null);
            }
        });
        // Ends any current Facebook session so that the login below starts with no user signed in.
        LoginManager.getInstance().logOut();
        // The login call opens Facebook's login screen, so it is posted to the UI thread;
        // permissions is the inherited list.
        InternalAPI.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
            }
        });
    }

    /**
     * Only signs out of Facebook; the registered callbacks stay in place.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void dispose() {

    }

}
