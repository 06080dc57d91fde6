/*
 * Stand-in for Unity LevelPlay's LevelPlayRewardedAd: loadAd makes the ad ready once LevelPlay
 * is initialised (else the load fails); showAd on a ready ad displays it, grants the placement's
 * reward (the default placement's "Virtual Item" x1) and closes it, using the ad up; showing an
 * ad that is not ready fails. Events reach the listener on the main thread. No placement is
 * capped here.
 */
package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayRewardedAd {

    private static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static boolean isPlacementCapped(String placementName) {
        return false;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (!LevelPlay.isInitialized()) {
                if (listener != null) {
                    listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, 626, "LevelPlay is not initialized"));
                }
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(new LevelPlayAdInfo(adUnitId, null));
            }
        });
    }

    /**
     * The activity is unused here, whereas the real ad plays full-screen over it.
     */
    public void showAd(Activity activity, String placementName) {
        final LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId,
                TextUtils.isEmpty(placementName) ? DEFAULT_PLACEMENT : placementName);
        mainHandler.post(() -> {
            if (!ready) {
                if (listener != null) {
                    listener.onAdDisplayFailed(new LevelPlayAdError(adUnitId, 509, "No ads to show"), info);
                }
                return;
            }
            ready = false;
            if (listener != null) {
                listener.onAdDisplayed(info);
                // Every placement gets the same reward here, whereas the real SDK grants the name
                // and amount configured for that placement.
                listener.onAdRewarded(new LevelPlayReward("Virtual Item", 1), info);
                listener.onAdClosed(info);
            }
        });
    }
}
