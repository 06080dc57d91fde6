/*
 * Stand-in for Google Sign-In's GoogleSignIn. getSignedInAccountFromIntent turns the chooser's
 * result into an account: an id fixed by the chosen e-mail, the e-mail (when asked for), the
 * part of it before '@' as display name and, when a server client id was given, an unsigned id
 * token whose claims name that client, the id and the e-mail. A result without an e-mail fails
 * with SIGN_IN_CANCELLED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        String id = String.valueOf(UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        // The display name is the part of the e-mail before '@' here, not the profile name Google
        // returns.
        String name = email.substring(0, email.indexOf('@') > 0 ? email.indexOf('@') : email.length());
        String clientId = data.getStringExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID);
        String idToken = null;
        if (!TextUtils.isEmpty(clientId)) {
            try {
                long now = System.currentTimeMillis() / 1000;
                JSONObject claims = new JSONObject().put("aud", clientId).put("sub", id).put("email", email)
                        .put("name", name).put("iat", now).put("exp", now + 3600);
                idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
            } catch (JSONException e) {
                return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED, e.getMessage()));
            }
        }
        boolean withEmail = data.getBooleanExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, false);
        return Tasks.forResult(new GoogleSignInAccount(id, idToken, withEmail ? email : null, name));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
