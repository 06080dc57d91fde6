/*
 * Times how long the player takes to reach the game after the pay module starts. init stamps the
 * start, and the first onEnterGame after it reports the elapsed time once. release disarms the
 * timer without reporting.
 */
package com.solrotra.sdk.oversea.na.pay.analyze;

import android.os.SystemClock;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.track.RastarSdkTrack;

/**
 * Measures the time from the pay module's start to the player entering the game, reported once
 * per start as the "enter-game" action.
 */
public class AnalyzeManager {

    private static volatile AnalyzeManager instance;

    /**
     * Milliseconds since boot at init; -1 means not armed, so onEnterGame reports nothing.
     */
    private long startTime = -1;

    private AnalyzeManager() {
    }

    public static AnalyzeManager getInstance() {
        if (instance == null) {
            synchronized (AnalyzeManager.class) {
                if (instance == null) {
                    instance = new AnalyzeManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void release() {
        startTime = -1;
    }

    public void onEnterGame() {
        long elapsed;
        // The time is read and cleared under one lock, so only the first caller after init
        // reports. For example, init at 1000 ms and entry at 3500 ms report "2500". Logging and
        // tracking run outside the lock.
        synchronized (this) {
            if (startTime < 0) {
                return;
            }
            elapsed = SystemClock.elapsedRealtime() - startTime;
            startTime = -1;
        }
        LogUtils.d("AnalyzeManager : enter game " + elapsed + " ms after start");
        RastarSdkTrack.getInstance().trackingAction("analyze", null, "enter-game", String.valueOf(elapsed));
    }
}
