/*
 * Queues preload downloads for the names the page passes in, and acts as their DownLoadHandler. A
 * task counts as done when ResCacheControl already holds its relative path, and a finished body is
 * renamed into the cache. The page hears the result through a JavaScript call when the task asks
 * for it. setActivity must come before begin: begin reads the application context from it, and
 * without it begin only logs the exception.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadHandler;
import com.dorverio.sdk.wrapper.runtime.download.DownLoadTask;
import com.dorverio.sdk.wrapper.utils.LogUtils;

import java.io.File;

/**
 * Preloads the files the page asks for (StartPreLoad) into the ResCacheControl cache through
 * DownLoadControl, and wakes the download threads when Wi-Fi comes or goes.
 */
public class PreloadResControl implements DownLoadHandler {
    public static PreloadResControl sControl = null;
    public RuntimeActivity activity = null;
    private ConnectivityManager.NetworkCallback wifiCallback = null;

    public static PreloadResControl getInstance() {
        if (sControl == null) {
            sControl = new PreloadResControl();
        }
        return sControl;
    }

    public void setActivity(RuntimeActivity activity) {
        this.activity = activity;
    }

    private void sendLog(String msg) {
        LogUtils.log("PreloadResControl --> " + msg);
    }

    /**
     * Registers the Wi-Fi listener once, so Wi-Fi-limited tasks start when Wi-Fi connects.
     */
    public void begin() {
        // wifiCallback doubles as the registered flag, so repeat calls add no second callback.
        if (wifiCallback != null) {
            return;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return;
            }
            wifiCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    DownLoadControl.getInstance().onWifiConnect();
                }

                @Override
                public void onLost(Network network) {
                    DownLoadControl.getInstance().onWifiLossConnect();
                }
            };
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            cm.registerNetworkCallback(request, wifiCallback);
        } catch (Exception e) {
            sendLog("begin error " + e);
        }
    }

    /**
     * Queues host + name for every name; each lands in the cache under name. Returns the number
     * of files queued.
     */
    public int startDownLoad(String host, String[] fileNames, boolean isWifiLimit, int limitSpeed, boolean callJs) {
        for (String fileName : fileNames) {
            // No separator is added between the two parts. Example: host "h/" and name "img/a.png"
            // fetch h/img/a.png into relative path img/a.png.
            DownLoadTask task = new DownLoadTask(host + fileName, fileName, isWifiLimit, limitSpeed);
            task.callJS = callJs;
            task.setHandler(this);
            DownLoadControl.getInstance().startDownLoad(task);
        }
        // Counts queued names, not finished downloads; an empty array queues nothing and returns
        // 0.
        return fileNames.length;
    }

    @Override
    public boolean isDownLoaded(DownLoadTask task) {
        return ResCacheControl.getInstance().isExistRelativePath(task.relativePath);
    }

    @Override
    public void onDownLoaded(DownLoadTask task) {
        // DownLoadHandler also routes 404/204/304 replies here, so those report success to the
        // page too.
        callJS(task, true);
    }

    @Override
    public void onStart(DownLoadTask task) {
        sendLog("start " + task.url);
    }

    @Override
    public void onError(DownLoadTask task, Exception e) {
        sendLog("error " + task.url + " : " + e);
        callJS(task, false);
    }

    /**
     * Moves the download to its cache path (cacheDir and filesDir share one file system) and
     * removes the older versions of the file.
     */
    @Override
    public void onComplete(DownLoadTask task, File tmpFile) {
        String cachePath = ResCacheControl.getInstance().getCachePath(task.relativePath);
        File cacheFile = new File(cachePath);
        // The rename fails when the target folder is missing, so the parent folders are made
        // first.
        cacheFile.getParentFile().mkdirs();
        // On failure the task takes the onError path, and the page gets 0 for this name.
        if (!tmpFile.renameTo(cacheFile)) {
            onError(task, new Exception("rename fail " + cachePath));
            return;
        }
        // Reached only after a successful rename; a failed move returns earlier and leaves the
        // existing entries alone.
        ResCacheControl.removeSimilarNameCache(cachePath);
        sendLog("cached " + cachePath);
        callJS(task, true);
    }

    /**
     * Tells the page, when the task asks for it, that the file is in the cache (or failed).
     */
    private void callJS(DownLoadTask task, boolean ok) {
        if (!task.callJS || activity == null) {
            return;
        }
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just put in front of each quote. Example: a'b becomes a\'b inside the
        // single-quoted literal.
        String name = task.relativePath.replace("\\", "\\\\").replace("'", "\\'");
        activity.onCallJsFunction("mx.PreLoadJSCall.onPreLoadResult('" + name + "'," + (ok ? 1 : 0) + ")");
    }
}
