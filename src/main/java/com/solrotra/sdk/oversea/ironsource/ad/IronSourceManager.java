/*
 * Wraps the LevelPlay (ironSource) mediation SDK in a lazily created, process-wide singleton. It
 * starts the SDK, keeps one interstitial and one rewarded ad object per ad unit id, and passes the
 * SDK's ad events on to the RS listener types. The initialized flag is set only by init's success
 * callback. Until that callback runs, both load methods report code 625 to their listener and
 * create nothing. A load call for a new unit id creates the ad object and stores it, together with
 * its listener, in parallel maps. Show calls look that object up again, check that it is ready and
 * that its placement is not capped, and report failures to the stored listener before calling
 * showAd.
 */
package com.solrotra.sdk.oversea.ironsource.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ironsource.mediationsdk.IronSource;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.StringUtils;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.ad.RSInterstitialAdListener;
import com.solrotra.sdk.oversea.na.ad.RSRewardedAdListener;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKDeviceUtils;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class IronSourceManager {

    private static IronSourceManager instance;

    /**
     * Written only inside init and its LevelPlay callbacks, and read before any load. It stays
     * false after init returns until the SDK reports success.
     */
    private boolean initialized = false;

    /**
     * All four maps are keyed by ad unit id. An id gets entries in its ad map and listener map
     * together, on its first load. Later loads for the same id leave both entries as they are, so
     * only the first listener ever receives events for that id.
     */
    private final Map<String, LevelPlayRewardedAd> rewardedAds = new HashMap<>(1);
    private final Map<String, RSRewardedAdListener> rewardedListeners = new HashMap<>(1);
    private final Map<String, LevelPlayInterstitialAd> interstitialAds = new HashMap<>(1);
    private final Map<String, RSInterstitialAdListener> interstitialListeners = new HashMap<>(1);

    private IronSourceManager() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Capping is checked by placement name through LevelPlay's static check, not through any
     * cached ad object, so it works before a load.
     */
    public boolean isRewardedPlacementCapped(String placementName) {
        return LevelPlayRewardedAd.isPlacementCapped(placementName);
    }

    /**
     * Creates the instance on first use under the class lock, so concurrent first calls share one
     * instance and its maps.
     */
    public static IronSourceManager getInstance() {
        synchronized (IronSourceManager.class) {
            if (instance == null) {
                instance = new IronSourceManager();
            }
            return instance;
        }
    }

    /**
     * Returns false for a unit id that was never loaded, because no ad object exists for it yet.
     */
    boolean isInterstitialAdReady(String adUnitId) {
        //获取对应广告位的前先调LoadAd
        LevelPlayInterstitialAd ironSourceAd = interstitialAds.get(adUnitId);
        return ironSourceAd != null && ironSourceAd.isAdReady();
    }

    public boolean isRewardedAdReady(String adUnitId) {
        //获取对应广告位的前先调LoadAd
        LevelPlayRewardedAd ironSourceAd = rewardedAds.get(adUnitId);
        return ironSourceAd != null && ironSourceAd.isAdReady();
    }

    /**
     * Checks run in this order: unknown unit id, not ready, capped placement. The first failing
     * check returns, and only the last two reach the listener.
     */
    void showInterstitialAd(Activity activity, String adUnitId, String placementName) {
        LevelPlayInterstitialAd ironSourceAd = interstitialAds.get(adUnitId);
        // An unknown id is only logged, because no listener has been stored for it either.
        if (ironSourceAd == null) {
            LogUtils.e("InterstitialAd not found with adUnitId = " + adUnitId);
            return;
        }

        RSInterstitialAdListener adListener = interstitialListeners.get(adUnitId);

        if (!ironSourceAd.isAdReady()) {
            if (adListener != null) {
                adListener.onAdDisplayFailed(adUnitId, 1069, "Interstitial ad not ready");
            }
            return;
        }

        // placementName可以为空
        if (!StringUtils.isEmpty(placementName) && LevelPlayInterstitialAd.isPlacementCapped(placementName)) {
            if (adListener != null) {
                adListener.onAdDisplayFailed(adUnitId, 524, "Interstitial ad placement is capped");
            }
            return;
        }

        ironSourceAd.showAd(activity, placementName);
    }

    /**
     * An empty unit id throws instead of reaching the listener, whereas an early call before
     * initialization is reported as code 625.
     */
    void loadInterstitialAd(String adUnitId, RSInterstitialAdListener adListener) {
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("Param adUnitId should not be empty");
        }

        if (!initialized) {
            if (adListener != null) {
                adListener.onAdLoadFailed(adUnitId, 625, "Please wait for Ad SDK initialize finish");
            }
            return;
        }

        LevelPlayInterstitialAd interstitialAd = interstitialAds.get(adUnitId);
        // On the first load for this id, the wrapper listener captures adListener, so every later
        // SDK event for this ad object goes to it.
        if (interstitialAd == null) {
            // 创建广告对象 需要加载的 adUnitId 传入
            interstitialAd = new LevelPlayInterstitialAd(adUnitId);
            interstitialAd.setListener(new LevelPlayInterstitialAdListener() {
                @Override
                public void onAdLoaded(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdLoaded(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdLoadFailed(LevelPlayAdError error) {
                    if (adListener != null) {
                        adListener.onAdLoadFailed(error.getAdUnitId(), error.getErrorCode(), error.getErrorMessage());
                    }
                }

                @Override
                public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdDisplayed(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
                    // The unit id for a display failure is taken from adInfo, while a load failure
                    // takes it from the error.
                    if (adListener != null) {
                        adListener.onAdDisplayFailed(adInfo.getAdUnitId(), error.getErrorCode(), error.getErrorMessage());
                    }
                }

                @Override
                public void onAdClicked(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdClicked(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdClosed(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdClosed(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdInfoChanged(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }
            });
            interstitialAds.put(adUnitId, interstitialAd);
            interstitialListeners.put(adUnitId, adListener);
        }

        // Runs on every call, so loading an id again reloads the cached ad object.
        interstitialAd.loadAd();
    }

    /**
     * Opening the test suite needs both a finished init and the string resource
     * rastar_ironsource_is_test_suite set to "enable". Otherwise it only shows a toast.
     */
    public void launchTestSuite(Activity activity) {
        if (isInitialized()) {
            String isTestEnabled = ResourcesUtils.getString("rastar_ironsource_is_test_suite", activity);
            if ("enable".equals(isTestEnabled)) {
                IronSource.launchTestSuite(activity);
            } else {
                showToast(activity, "IronSource test suite not enable!", Toast.LENGTH_SHORT);
            }
        } else {
            showToast(activity, "IronSource not init.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows a centred toast whose view is a custom styled TextView. Any exception while building
     * or showing it is swallowed, so a toast failure never reaches the caller.
     */
    protected void showToast(Context activity, CharSequence text, int duration) {
        try {
            Toast toast = Toast.makeText(activity, text, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView tv = new TextView(activity);
            tv.setPadding(25, 25, 25, 25);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(Color.WHITE);
            tv.setBackgroundResource(R.drawable.rastar_sdk_snackbar_bg);
            tv.setText(text);
            toast.setView(tv);
            toast.show();
        } catch (Exception ignore) {
        }
    }

    /**
     * A missing app key leaves initialized false and returns without calling LevelPlay, so every
     * load then reports 625.
     */
    public void init(Activity activity) {
        String appKey = ResourcesUtils.getString("rastar_ironsource_app_key", activity);
        if (TextUtils.isEmpty(appKey)) {
            initialized = false;
            LogUtils.e("IronSource appKey not found! You need put IronSource appKey into strings.xml which named `rastar_ironsource_app_key`");
            return;
        }
        String isTestEnabled = ResourcesUtils.getString("rastar_ironsource_is_test_suite", activity);
        // Sets the test-suite metadata before LevelPlay.init so that it applies to this session.
        if ("enable".equals(isTestEnabled)) {
            IronSource.setMetaData("is_test_suite", "enable");
        }

        // Only the REWARDED format is passed to LevelPlay as a legacy ad format.
        List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED);

        LevelPlay.init(activity, new LevelPlayInitRequest.Builder(appKey)
                        .withLegacyAdFormats(legacyAdFormats)
                        .withUserId(SDKDeviceUtils.getSDKDeviceId(activity))
                        .build(),
                new LevelPlayInitListener() {
                    @Override
                    public void onInitSuccess(LevelPlayConfiguration configuration) {
                        LogUtils.d("IronSource init success");
                        // Runs asynchronously after init returns. Loads made before this point
                        // fail with 625 and are not retried here.
                        initialized = true;
                    }

                    @Override
                    public void onInitFailed(LevelPlayInitError error) {
                        LogUtils.e("IronSource init failed: " + error);
                        // A failure is also shown to the user as a toast, and the flag is reset so
                        // that loads keep reporting 625.
                        showToast(activity, "IronSource init failed: " + error, Toast.LENGTH_SHORT);
                        initialized = false;
                    }
                }
        );
    }

    /**
     * Follows the same rules as loadInterstitialAd: an empty id throws, code 625 is reported
     * before init succeeds, and one ad object and one listener are kept per unit id.
     */
    public void loadRewardedAd(String adUnitId, RSRewardedAdListener adListener) {

        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("Param adUnitId should not be empty");
        }

        if (!initialized) {
            if (adListener != null) {
                adListener.onAdLoadFailed(adUnitId, 625, "Please wait for Ad SDK initialize finish");
            }
            return;
        }

        LevelPlayRewardedAd rewardedAd = rewardedAds.get(adUnitId);
        if (rewardedAd == null) {
            // 创建广告对象 需要加载的 adUnitId 传入
            rewardedAd = new LevelPlayRewardedAd(adUnitId);
            rewardedAd.setListener(new LevelPlayRewardedAdListener() {
                @Override
                public void onAdLoaded(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdLoaded(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdLoadFailed(LevelPlayAdError error) {
                    if (adListener != null) {
                        adListener.onAdLoadFailed(error.getAdUnitId(), error.getErrorCode(), error.getErrorMessage());
                    }
                }

                @Override
                public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdDisplayed(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdDisplayFailed(LevelPlayAdError adError, LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdDisplayFailed(adInfo.getAdUnitId(), adError.getErrorCode(), adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdRewarded(adInfo.getAdUnitId(), adInfo.getPlacementName(), reward.getName(), reward.getAmount());
                    }
                }

                @Override
                public void onAdClicked(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdClicked(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdClosed(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdClosed(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }

                @Override
                public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
                    if (adListener != null) {
                        adListener.onAdInfoChanged(adInfo.getAdUnitId(), adInfo.getPlacementName());
                    }
                }
            });
            rewardedAds.put(adUnitId, rewardedAd);
            rewardedListeners.put(adUnitId, adListener);
        }

        // Runs for both new and cached ad objects, so each call starts a fresh load.
        rewardedAd.loadAd();
    }

    /**
     * Uses the same check order and codes as showInterstitialAd: 1069 when the ad is not ready,
     * 524 when the placement is capped, and a log entry only when the unit id is unknown.
     */
    public void showRewardedAd(Activity activity, String adUnitId, String placementName) {
        LevelPlayRewardedAd ironSourceRewardedAd = rewardedAds.get(adUnitId);

        if (ironSourceRewardedAd == null) {
            LogUtils.e("RewardAd not found with adUnitId = " + adUnitId);
            return;
        }

        RSRewardedAdListener adListener = rewardedListeners.get(adUnitId);

        if (!ironSourceRewardedAd.isAdReady()) {
            if (adListener != null) {
                adListener.onAdDisplayFailed(adUnitId, 1069, "Reward ad not ready");
            }
            return;
        }

        // placementName可以为空
        if (!StringUtils.isEmpty(placementName) && LevelPlayRewardedAd.isPlacementCapped(placementName)) {
            if (adListener != null) {
                adListener.onAdDisplayFailed(adUnitId, 524, "Reward ad placement is capped");
            }
            return;
        }

        ironSourceRewardedAd.showAd(activity, placementName);
    }
}
