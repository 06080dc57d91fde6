/*
 * Google sign-in, with the result routed back through RSCallbackManager under a fixed request
 * code. login registers its handler before it starts the sign-in screen. onSignInResult takes and
 * clears the stored callback, so each result answers one caller.
 */
package com.solrotra.sdk.oversea.google.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.user.RSAbsUser;

import java.util.HashMap;
import java.util.Map;

/**
 * The USER "GOOGLE" component: Google sign-in. login opens the sign-in screen for a result (an id
 * token is asked for when "rastar_google_server_client_id" is set); the result, handed on by
 * RSCallbackManager, answers 2001 with the account's id, id_token, email and name, 2003 when the
 * user cancels and 2002 on any other failure. The pending callback is static because RSGGCore
 * works on fresh instances.
 */
public class RSGGUser extends RSAbsUser {

    /**
     * The same code is registered with RSCallbackManager and passed to startActivityForResult; the
     * two must match, or the result never reaches onSignInResult.
     */
    private static final int SIGN_IN_REQUEST_CODE = 9001;

    private static RastarCallback pendingCallback;

    @Override
    public void login(Activity activity, String extInfo, RastarCallback callback) {
        // A second login before the first result replaces the callback, so only the latest caller
        // is answered.
        pendingCallback = callback;
        RSCallbackManager.getInstance().registerCallbackImpl(SIGN_IN_REQUEST_CODE, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                onSignInResult(data);
                return true;
            }
        });
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        String clientId = ResourcesUtils.getString("rastar_google_server_client_id", activity);
        // Without the resource no id token is asked for, so getIdToken returns null; Gson by
        // default drops null map entries, so the JSON then has no id_token key.
        if (!TextUtils.isEmpty(clientId)) {
            builder.requestIdToken(clientId);
        }
        activity.startActivityForResult(GoogleSignIn.getClient(activity, builder.build()).getSignInIntent(), SIGN_IN_REQUEST_CODE);
    }

    private static void onSignInResult(Intent data) {
        RastarCallback callback = pendingCallback;
        // Cleared before answering, so a repeated result answers a null callback.
        pendingCallback = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            Map<String, String> map = new HashMap<>();
            map.put("id", account.getId());
            map.put("id_token", account.getIdToken());
            map.put("email", account.getEmail());
            map.put("name", account.getDisplayName());
            RastarResult.onResult(callback, 2001, "Login google success", new Gson().toJson(map));
            return;
        }
        Exception e = task.getException();
        // Only an ApiException with SIGN_IN_CANCELLED counts as a cancel; any other status, or an
        // exception of another type, is an error.
        if (e instanceof ApiException && ((ApiException) e).getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            RastarResult.onResult(callback, 2003, "Login google user canceled.", null);
        } else {
            LogUtils.e("Login google error: " + e);
            RastarResult.onResult(callback, 2002, "Login google error: " + e, null);
        }
    }

    @Override
    public void dispose() {
        // With the callback dropped, a result arriving after dispose answers null.
        pendingCallback = null;
    }
}
