/*
 * Runs Runnables on one background looper thread held in static fields. Class loading calls init,
 * which starts the thread, waits for its looper and builds the Handler; destroy quits the thread
 * and clears both fields, so posts are ignored until init runs again.
 */
package com.solrotra.sdk.oversea.na.framework.webwrapper;

import android.os.Handler;
import android.os.HandlerThread;

public class WebViewHandler {

    /**
     * Its initializer runs before the static block because it appears first, so the first init
     * starts this instance.
     */
    private static HandlerThread handlerThread = new HandlerThread("HandlerThread");


    private static Handler handler;

    static {
        init();
    }

    public static void destroy() {
        try {
            if (handlerThread != null) {
                // quitSafely still runs messages already due but discards delayed ones not yet
                // due.
                handlerThread.quitSafely();
                handlerThread = null;
                handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init() {
        // destroy() drops the thread, and a quit thread cannot start again: a new one is made.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("HandlerThread");
        }
        synchronized (handlerThread) {
            handlerThread.start();
            try {
                // The started thread notifies once its looper is prepared
                handlerThread.wait();
                handler = new Handler(handlerThread.getLooper());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void post(Runnable runnable) {
        // Copied to a local so a concurrent destroy cannot null it between the check and the call.
        Handler current = handler;
        if (current != null) {
            current.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delay) {
        Handler current = handler;
        if (current != null) {
            current.postDelayed(runnable, delay);
        }
    }

    public static void removeCallbacks(Runnable runnable) {
        Handler current = handler;
        if (current != null) {
            // Removes only pending posts of this same instance; one already running finishes.
            current.removeCallbacks(runnable);
        }
    }



}
