/*
 * Keeps a connected flag and a self-rescheduling heartbeat on the main looper's Handler. connect
 * sets the flag, reports "online" and schedules the first heartbeat a minute later. Each heartbeat
 * reports and schedules the next one until disconnect clears the flag and removes the pending run.
 * All reports go through send, which builds the request and only logs the reply.
 */
package com.solrotra.sdk.oversea.na.module.online;

import android.os.Handler;
import android.os.Looper;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiHttpClient;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.model.http.callback.ApiCallback;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.HashMap;

/**
 * The player's online presence on the SDK server: connect reports "online" and keeps a heartbeat
 * every minute, disconnect stops it and (when asked) reports "offline".
 */
public class WSServiceManager {

    private static final long HEARTBEAT_INTERVAL_MS = 60 * 1000;

    private static volatile WSServiceManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Volatile, so a change made on any thread is seen by the heartbeat running on the main
     * looper.
     */
    private volatile boolean connected = false;

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // Checked before sending, so a run already dequeued when disconnect ran stops without
            // sending or rescheduling.
            if (!connected) {
                return;
            }
            send("heartbeat");
            handler.postDelayed(this, HEARTBEAT_INTERVAL_MS);
        }
    };

    private WSServiceManager() {
    }

    public static WSServiceManager getInstance() {
        if (instance == null) {
            synchronized (WSServiceManager.class) {
                if (instance == null) {
                    instance = new WSServiceManager();
                }
            }
        }
        return instance;
    }

    public void connect() {
        // A second connect is ignored, so it neither resends "online" nor doubles the heartbeat.
        if (connected) {
            return;
        }
        connected = true;
        send("online");
        // Clears any leftover heartbeat so that only one chain runs. E.g. a connect at 0 s sends
        // heartbeats at 60 s and 120 s, and a disconnect at 90 s removes the 120 s run.
        handler.removeCallbacks(heartbeat);
        handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL_MS);
    }

    /**
     * @param reportOffline true to tell the server the player left
     */
    public void disconnect(boolean reportOffline) {
        // Read before clearing, so only the call that ends a connection sends "offline"; a
        // repeated disconnect sends nothing.
        boolean wasConnected = connected;
        connected = false;
        handler.removeCallbacks(heartbeat);
        if (wasConnected && reportOffline) {
            send("offline");
        }
    }

    private void send(final String action) {
        RastarSdkCore core = RastarSdkCore.getInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("app_id", core.getAppID());
        params.put("cch_id", core.getCCHID());
        params.put("device_id", core.getSDKDeviceId());
        params.put("tm", String.valueOf(SDKUtils.getTimeStamp()));
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        if (accountInfo != null) {
            // uid is added only when there is a user detail, while access_token is put even when
            // null once an account exists.
            if (accountInfo.getUserDetail() != null) {
                params.put("uid", accountInfo.getUserDetail().getUid());
            }
            params.put("access_token", accountInfo.getAccess_token());
        }
        ApiHttpClient.getInstance().sendRequest(ApiUrl.API_ONLINE, params, new ApiCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, ResponseData responseData) {
                LogUtils.d("Online " + action + ": " + responseData);
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e("Online " + action + " failed: " + throwable.getMessage());
            }
        });
    }
}
