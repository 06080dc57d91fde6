/*
 * Implements the SDK's abstract ad interface on top of IronSourceManager and LevelPlay banner
 * views. Interstitial and rewarded calls go to the singleton manager, and their show calls first
 * send a tracking dot. Banners are handled here: createBannerView builds a LevelPlayBannerAdView,
 * loadBannerAd attaches a listener and loads it, and destroyBannerView releases it. initialize
 * must be called, and its LevelPlay init must succeed, before any load does more than report code
 * 625.
 */
package com.solrotra.sdk.oversea.ironsource.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.ad.RSAbsAd;
import com.solrotra.sdk.oversea.na.ad.RSBannerAdListener;
import com.solrotra.sdk.oversea.na.ad.RSInterstitialAdListener;
import com.solrotra.sdk.oversea.na.ad.RSRewardedAdListener;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;

public class RSIronSourceAd extends RSAbsAd {


    @Override
    public void LoadInterstitialAd(String adUnitId, final RSInterstitialAdListener adListener) {
        IronSourceManager.getInstance().loadInterstitialAd(adUnitId, adListener);
    }

    @Override
    public void LoadRewardedAd(String adUnitId, final RSRewardedAdListener adListener) {
        IronSourceManager.getInstance().loadRewardedAd(adUnitId, adListener);
    }

    public void initialize(Activity activity) {
        IronSourceManager.getInstance().init(activity);
    }

    /**
     * The adaptive size is computed from the activity; when that yields null, the medium rectangle
     * size is used instead. A placement name is set only when it is non-empty, so the banner
     * otherwise uses LevelPlay's default placement.
     */
    @Override
    public View createBannerView(Activity activity, String adUnitId, String placementName) {
        LevelPlayAdSize adSize = LevelPlayAdSize.createAdaptiveAdSize(activity);
        if (adSize == null) {
            adSize = LevelPlayAdSize.MEDIUM_RECTANGLE;
        }
        LevelPlayBannerAdView.Config.Builder builder = new LevelPlayBannerAdView.Config.Builder().setAdSize(adSize);
        if (!StringUtils.isEmpty(placementName)) {
            builder.setPlacementName(placementName);
        }
        LevelPlayBannerAdView.Config config = builder.build();
        return new LevelPlayBannerAdView(activity, adUnitId, config);
    }

    /**
     * Views that are not LevelPlay banners are ignored.
     */
    @Override
    public void destroyBannerView(View view) {
        if (view instanceof LevelPlayBannerAdView) {
            ((LevelPlayBannerAdView) view).destroy();
        }
    }

    @Override
    public boolean isInterstitialAdReady(String adUnitId) {
        return IronSourceManager.getInstance().isInterstitialAdReady(adUnitId);
    }

    /**
     * The argument is passed as the placement name to LevelPlay's static cap check.
     */
    @Override
    public boolean isInterstitialPlacementCapped(String adUnitId) {
        return LevelPlayInterstitialAd.isPlacementCapped(adUnitId);
    }

    @Override
    public boolean isRewardedAdReady(String adUnitId) {
        return IronSourceManager.getInstance().isRewardedAdReady(adUnitId);
    }

    @Override
    public boolean isRewardedPlacementCapped(String placementName) {
        return IronSourceManager.getInstance().isRewardedPlacementCapped(placementName);
    }

    @Override
    public void launchTestSuite(Activity activity) {
        IronSourceManager.getInstance().launchTestSuite(activity);
    }

    /**
     * Only load and load-failure events are passed on to adListener. Before init succeeds, failure
     * code 625 is reported with the view's unit id and no listener is attached.
     */
    @Override
    public void loadBannerAd(View view, final RSBannerAdListener adListener) {
        if (view instanceof LevelPlayBannerAdView) {
            final LevelPlayBannerAdView ironSourceBannerLayout = ((LevelPlayBannerAdView) view);
            if (!IronSourceManager.getInstance().isInitialized()) {
                if (adListener != null) {
                    adListener.onAdLoadFailed(ironSourceBannerLayout.getAdUnitId(), 625, "Please wait for Ad SDK initialize finish");
                }
                return;
            }
            ironSourceBannerLayout.setBannerListener(new LevelPlayBannerAdViewListener() {
                @Override
                public void onAdLoadFailed(LevelPlayAdError adError) {
                    if (adListener != null) {
                        adListener.onAdLoadFailed(adError.getAdUnitId(), adError.getErrorCode(), adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdLoaded(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }
            });
            // 数据上报
            InternalAPI.trackSdkDot("show_bannerad_index");
            ironSourceBannerLayout.loadAd();
        } else {
            // A view that is not a LevelPlay banner is reported as failure code -1 with an empty
            // unit id, posted to the UI thread.
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onAdLoadFailed("", -1, "Invalid banner view object");
                    }
                }
            });
        }
    }

    @Override
    public void showInterstitialAd(Activity activity, String adUnitId, String placementName) {
        // 数据上报
        InternalAPI.trackSdkDot("show_interstitialad_index");
        IronSourceManager.getInstance().showInterstitialAd(activity, adUnitId, placementName);
    }

    @Override
    public void showRewardedAd(Activity activity, String adUnitId, String placementName) {
        // 数据上报
        InternalAPI.trackSdkDot("show_videoad_index");
        IronSourceManager.getInstance().showRewardedAd(activity, adUnitId, placementName);
    }

    /**
     * Runs LevelPlay's integration check only after init has succeeded; otherwise it just logs an
     * error.
     */
    @Override
    public void validateIntegration(Context context) {
        if (IronSourceManager.getInstance().isInitialized()) {
            IntegrationHelper.validateIntegration(context);
        } else {
            LogUtils.e("ValidateIntegration failed: You need to init IronSource first");
        }
    }
}
