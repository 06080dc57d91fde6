/*
 * Process-wide manager that asks only for the permissions not yet granted and reports the outcome
 * to a RastarCallback. requestPermissions stores the callback and starts a system request tagged
 * with its own request code. The activity must pass its onRequestPermissionsResult on to this
 * manager, which matches the code, takes the stored callback and answers 200 or 400.
 */
package com.solrotra.sdk.oversea.na.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, and requests whose answer comes back through
 * onRequestPermissionsResult. The callback gets 200 when every permission is granted, else 400
 * with the denied ones as a JSON array.
 */
public class RSPermissionManager {

    /**
     * Tags this manager's requests, so results of other requests on the same activity are left
     * alone and answered with false.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x7a10;

    private static volatile RSPermissionManager instance;

    /**
     * Holds one request at a time: it is set just before the system request, then taken and
     * cleared when that request's result arrives.
     */
    private RastarCallback pendingCallback;

    private RSPermissionManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads.
     */
    public static RSPermissionManager getInstance() {
        if (instance == null) {
            synchronized (RSPermissionManager.class) {
                if (instance == null) {
                    instance = new RSPermissionManager();
                }
            }
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted; answers at once when all are granted.
     */
    public void requestPermissions(Activity activity, RastarCallback callback, RSPermissionWrapper... permissions) {
        List<String> missing = new ArrayList<>();
        // Null varargs and null wrappers are skipped; with camera granted and microphone not, only
        // microphone is requested.
        if (permissions != null) {
            for (RSPermissionWrapper wrapper : permissions) {
                if (wrapper != null && !hasPermission(activity, wrapper.getPermission())) {
                    missing.add(wrapper.getPermission());
                }
            }
        }
        // Also reached with no wrappers or only null ones, which then report 200 as well.
        if (missing.isEmpty()) {
            RastarResult.onResult(callback, 200, "Permissions granted", null);
            return;
        }
        LogUtils.d("Request permissions: " + missing);
        pendingCallback = callback;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * Returns true when the result answers a request of this manager.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return false;
        }
        RastarCallback callback = pendingCallback;
        pendingCallback = null;
        JSONArray denied = new JSONArray();
        // An entry also counts as denied when its grant result is missing: two permissions with an
        // empty grantResults report both, e.g. 400 with data ["p1","p2"].
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (grantResults == null || i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.put(permissions[i]);
            }
        }
        if (denied.length() == 0) {
            RastarResult.onResult(callback, 200, "Permissions granted", null);
        } else {
            RastarResult.onResult(callback, 400, "Permissions denied", denied.toString());
        }
        return true;
    }
}
