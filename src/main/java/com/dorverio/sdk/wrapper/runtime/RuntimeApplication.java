/*
 * Forwards process start to SDKProxy after super.onCreate; Android calls this before it creates
 * any activity of the app.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.app.Application;

import com.dorverio.sdk.wrapper.sdk.SDKProxy;

/**
 * The app's Application: lets the SDK set up what it needs when the process starts.
 */
public class RuntimeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKProxy.getInstance().onApplicationCreate(this);
    }
}
