/*
 * Stand-in for Unity LevelPlay's banner view: a FrameLayout for one ad unit. loadAd, once
 * LevelPlay is initialised, fills it with a plain "Ad" label of the configured size and tells the
 * listener; before init the load fails. destroy empties it and drops the listener.
 */
package com.unity3d.mediation.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {

    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Each call fills the view once, whereas the real banner also refreshes itself on the interval
     * set for the ad unit.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!LevelPlay.isInitialized()) {
                if (listener != null) {
                    listener.onAdLoadFailed(new LevelPlayAdError(adUnitId, 626, "LevelPlay is not initialized"));
                }
                return;
            }
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.BLACK);
            ad.setBackgroundColor(Color.LTGRAY);
            float density = getResources().getDisplayMetrics().density;
            addView(ad, new LayoutParams((int) (config.adSize.getWidth() * density),
                    (int) (config.adSize.getHeight() * density), Gravity.CENTER));
            if (listener != null) {
                listener.onAdLoaded(new LevelPlayAdInfo(adUnitId, config.placementName));
            }
        });
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }

    public static class Config {
        final LevelPlayAdSize adSize;
        final String placementName;

        private Config(Builder builder) {
            adSize = builder.adSize;
            placementName = builder.placementName;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.MEDIUM_RECTANGLE;
            private String placementName;

            public Builder setAdSize(LevelPlayAdSize size) {
                adSize = size;
                return this;
            }

            public Builder setPlacementName(String name) {
                placementName = name;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
