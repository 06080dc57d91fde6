/*
 * A main-thread singleton that lowers the activity window's brightness when a countdown runs out
 * and restores it whenever activity is reported. startTimer creates the handler, and no countdown
 * can be posted before it runs. updateBrightness and updateTimeFlag record focus and resume state,
 * undim, and restart the countdown, which is posted only while both flags are true. isResumed
 * starts false, so nothing dims until updateTimeFlag(true) arrives. closeTimer cancels the
 * countdown and drops the handler, so later updates undim but post nothing until startTimer runs
 * again.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dims the game window after the player has been idle for DIM_DELAY_MS while the activity is
 * resumed and focused; a touch, regained focus or a resume restores the brightness. All calls come
 * from the main thread.
 */
public class BrightnessTimer {
    public static BrightnessTimer sTimer = null;
    public static final long DIM_DELAY_MS = 60 * 1000;
    public static final float DIM_BRIGHTNESS = 0.1f;

    private RuntimeActivity activity = null;
    private Handler handler = null;
    private boolean isResumed = false;
    private boolean isActive = true;
    private boolean isDimmed = false;

    private final Runnable dimRunnable = new Runnable() {
        @Override
        public void run() {
            setDimmed(true);
        }
    };

    public static BrightnessTimer getInstance() {
        if (sTimer == null) {
            sTimer = new BrightnessTimer();
        }
        return sTimer;
    }

    public void setActivity(RuntimeActivity activity) {
        this.activity = activity;
    }

    public void startTimer() {
        // Until this runs, restartCountdown returns without posting, so setActivity and the flags
        // can safely be set first.
        handler = new Handler(Looper.getMainLooper());
        restartCountdown();
    }

    /**
     * true: the player touched the screen or the window got focus; false: the window lost focus.
     */
    public void updateBrightness(boolean active) {
        isActive = active;
        setDimmed(false);
        restartCountdown();
    }

    /**
     * true on resume, false on pause and stop.
     */
    public void updateTimeFlag(boolean resumed) {
        isResumed = resumed;
        setDimmed(false);
        restartCountdown();
    }

    public void closeTimer() {
        if (handler != null) {
            handler.removeCallbacks(dimRunnable);
            handler = null;
        }
        setDimmed(false);
    }

    private void restartCountdown() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(dimRunnable);
        if (isResumed && isActive) {
            handler.postDelayed(dimRunnable, DIM_DELAY_MS);
        }
    }

    private void setDimmed(boolean dimmed) {
        // Skips when the state would not change, so the repeated undim calls from touches don't
        // rewrite the window attributes each time.
        if (activity == null || isDimmed == dimmed) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting rather than fixing
        // a level.
        lp.screenBrightness = dimmed ? DIM_BRIGHTNESS : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
        isDimmed = dimmed;
    }
}
