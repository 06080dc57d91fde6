/*
 * Stand-in for the Naver Cafe SDK (Glink): keeps whether the cafe is open, and calls the listeners
 * a caller set. Writing with an image reports it to the screenshot listener, writing with a video
 * to the record listener, on the main thread.
 */
package com.naver.glink.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Glink {

    public interface OnSdkStartedListener {
        void onSdkStarted();
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public interface OnScreenshotListener {
        void onScreenshot(String imageUri);
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String videoUri);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static OnSdkStartedListener startedListener;
    private static OnSdkStoppedListener stoppedListener;
    private static OnScreenshotListener screenshotListener;
    private static OnRecordFinishListener recordFinishListener;

    private static boolean started;

    private Glink() {
    }

    public static void setOnSdkStartedListener(OnSdkStartedListener listener) {
        startedListener = listener;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        stoppedListener = listener;
    }

    public static void setOnScreenshotListener(OnScreenshotListener listener) {
        screenshotListener = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        recordFinishListener = listener;
    }

    public static void startHome(Context context) {
        // No cafe screen opens here, and only the started flag and its listener react, whereas the
        // real call shows the cafe home.
        open();
    }

    public static void startWrite(Context context) {
        open();
    }

    public static void startImageWrite(Context context, final String imageUri) {
        open();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (screenshotListener != null) {
                    screenshotListener.onScreenshot(imageUri);
                }
            }
        });
    }

    public static void startVideoWrite(Context context, final String videoUri) {
        open();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recordFinishListener != null) {
                    recordFinishListener.onRecordFinished(videoUri);
                }
            }
        });
    }

    /**
     * This is empty here, while the real SDK shows its floating widget over the app.
     */
    public static void showWidget(Context context) {
    }

    public static void stopWidget(Context context) {
    }

    public static void stop(Context context) {
        if (!started) {
            return;
        }
        started = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stoppedListener != null) {
                    stoppedListener.onSdkStopped();
                }
            }
        });
    }

    private static void open() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (startedListener != null) {
                    startedListener.onSdkStarted();
                }
            }
        });
    }
}
