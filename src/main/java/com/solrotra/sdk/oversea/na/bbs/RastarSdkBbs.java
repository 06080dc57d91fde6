/*
 * Wraps the Glink community SDK behind a singleton: the methods pass straight to Glink. The
 * constructor registers Glink's start, stop, screenshot and record listeners once, on the first
 * getInstance. Each listener forwards its event to whatever callback is set at that moment, so
 * setNaverCallback works whether called before or after events begin. With no callback set, events
 * are dropped.
 */
package com.solrotra.sdk.oversea.na.bbs;

import android.app.Activity;
import android.content.Context;

import com.naver.glink.android.sdk.Glink;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;

/**
 * The game's Naver Cafe community. Cafe events go to the callback set with setNaverCallback:
 * 6004 cafe opened, 6005 closed, 6006 image (screenshot) attached to a post, 6007 video attached.
 */
public class RastarSdkBbs {

    private static volatile RastarSdkBbs instance;

    /**
     * Read by the listeners at event time; setting it again replaces the previous receiver.
     */
    private RastarCallback naverCallback;

    private RastarSdkBbs() {
        // Listeners are set only when getInstance first builds the instance; nothing here
        // registers them earlier.
        Glink.setOnSdkStartedListener(new Glink.OnSdkStartedListener() {
            @Override
            public void onSdkStarted() {
                RastarResult.onResult(naverCallback, 6004, "Naver cafe started", null);
            }
        });
        Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
            @Override
            public void onSdkStopped() {
                RastarResult.onResult(naverCallback, 6005, "Naver cafe stopped", null);
            }
        });
        Glink.setOnScreenshotListener(new Glink.OnScreenshotListener() {
            @Override
            public void onScreenshot(String imageUri) {
                // The image URI travels in the result's data field, while the message carries
                // fixed text.
                RastarResult.onResult(naverCallback, 6006, "Naver screenshot finished", imageUri);
            }
        });
        Glink.setOnRecordFinishListener(new Glink.OnRecordFinishListener() {
            @Override
            public void onRecordFinished(String videoUri) {
                // As with screenshots, the video URI is in data.
                RastarResult.onResult(naverCallback, 6007, "Naver record finished", videoUri);
            }
        });
    }

    public static RastarSdkBbs getInstance() {
        if (instance == null) {
            synchronized (RastarSdkBbs.class) {
                if (instance == null) {
                    instance = new RastarSdkBbs();
                }
            }
        }
        return instance;
    }

    public void setNaverCallback(RastarCallback callback) {
        this.naverCallback = callback;
    }

    public void startNaverHome(Activity activity) {
        LogUtils.d("startNaverHome");
        Glink.startHome(activity);
    }

    public void startNaverWidget(Context context) {
        Glink.showWidget(context);
    }

    public void stopNaverWidget(Context context) {
        Glink.stopWidget(context);
    }

    public void startNaverImageWrite(Context context, String imageUri) {
        Glink.startImageWrite(context, imageUri);
    }

    public void startNaverWrite(Context context) {
        Glink.startWrite(context);
    }

    public void startNaverVideoWrite(Context context, String videoUri) {
        Glink.startVideoWrite(context, videoUri);
    }

    public void stopNaver(Context context) {
        Glink.stop(context);
    }
}
