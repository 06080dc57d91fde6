/*
 * Holds the eagerly created singleton that, once init receives an Activity, starts a
 * GameDeviceWatcherThread to log this process's CPU and memory use.
 */
package com.dorverio.sdk.wrapper.runtime.gameWatcher;

import android.app.Activity;

public class GameDeviceWatcher {

    private static GameDeviceWatcher instance = new GameDeviceWatcher();
    private Activity activity = null;
    private GameDeviceWatcherThread deviceWatcher = null;
    public static GameDeviceWatcher getInstance(){
        return instance;
    }
    // 初始化
    public void init(Activity act){
        this.activity = act;
        deviceWatcher =  new GameDeviceWatcherThread(this.activity);
        deviceWatcher.start();
    }

}
