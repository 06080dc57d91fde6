/*
 * Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions opens the stand-in
 * FacebookActivity for a result under the Login request code; the result, handed back through the
 * CallbackManager, becomes: a new current AccessToken (a random token, a user id fixed by the
 * entered name, 60 days of validity) and onSuccess, then, posted to
 * the main thread as the real profile fetch is, the current Profile built from that name.
 * RESULT_CANCELED gives onCancel; a result without a name gives onError. logOut clears both.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static final int LOGIN_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * A CallbackManager that is not a CallbackManagerImpl fails here with ClassCastException; the
     * SDK throws FacebookException instead.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_MODE, FacebookActivity.MODE_LOGIN)
                .putExtra(FacebookActivity.EXTRA_DETAILS, "Requested permissions: " + TextUtils.join(", ", permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        // Every code other than RESULT_OK gives onCancel here; the SDK cancels only on
        // RESULT_CANCELED and reports other codes through onError.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        String name = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_NAME);
        if (TextUtils.isEmpty(name)) {
            callback.onError(new FacebookException("Login failed: no account was chosen"));
            return true;
        }
        String userId = String.valueOf(UUID.nameUUIDFromBytes(name.toLowerCase(Locale.ROOT)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        StringBuilder token = new StringBuilder("EAA");
        for (byte b : random) {
            token.append(String.format("%02x", b));
        }
        AccessToken accessToken = new AccessToken(token.toString(), userId,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));

        String[] parts = name.trim().split("\\s+");
        String middle = parts.length > 2 ? TextUtils.join(" ", Arrays.copyOfRange(parts, 1, parts.length - 1)) : null;
        final Profile profile = new Profile(parts[0], middle, parts.length > 1 ? parts[parts.length - 1] : null,
                name.trim(), Uri.parse("fb://profile/" + userId));
        new Handler(Looper.getMainLooper()).post(() -> Profile.setCurrentProfile(profile));
        return true;
    }
}
