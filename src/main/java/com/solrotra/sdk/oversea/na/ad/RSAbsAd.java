/*
 * Defines an advertising service whose every method is an empty default, so a subclass overrides
 * only the calls its ad network supports. Banner views are created per activity and unit id,
 * loaded with an RSBannerAdListener, and destroyed; interstitial and rewarded ads are loaded by
 * unit id with their listener, queried for readiness and capping, then shown with a placement
 * string.
 */
package com.solrotra.sdk.oversea.na.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 广告服务
 */
public abstract class RSAbsAd {

  /**
   * 初始化广告SDK
   */
  public void initialize(Activity activity) {

  }

  /**
   * 创建bannerView
   */
  public View createBannerView(Activity activity, String unitId, String pt) {
    // Returns null here, so a caller of the base class gets no view to attach or load.
    return null;
  }

  /**
   * 销毁bannerView
   */
  public void destroyBannerView(View view) {

  }

  /**
   * 加载横幅广告
   *
   * @param view banner视图
   */
  public void loadBannerAd(View view, RSBannerAdListener listener) {

  }

  /**
   * 加载Interstitial广告
   *
   * @param adUnitId 广告单元id
   */
  public void LoadInterstitialAd(String adUnitId, RSInterstitialAdListener listener) {

  }

  /**
   * 加载Rewarded广告
   *
   * @param adUnitId 广告单元id
   */
  public void LoadRewardedAd(String adUnitId, RSRewardedAdListener listener) {

  }

  /**
   * 广告状态是否准备好
   */
  public boolean isRewardedAdReady(String adUnitId) {
    // False by default, so any readiness check before showing fails.
    return false;
  }

  /**
   * 广告状态是否准备好
   */
  public boolean isInterstitialAdReady(String adUnitId) {
    // False by default, so any readiness check before showing fails.
    return false;
  }

  /**
   * 展示Rewarded广告
   */
  public void showRewardedAd(Activity activity, String adUnitId, String pt) {

  }

  /**
   * 展示Interstitial广告
   */
  public void showInterstitialAd(Activity activity, String adUnitId, String pt) {

  }

  /**
   * 返回给定广告位是否已达上限
   */
  public boolean isRewardedPlacementCapped(final String pt) {
    // False by default, so no placement counts as capped.
    return false;
  }

  /**
   * 返回给定广告位是否已达上限
   */
  public boolean isInterstitialPlacementCapped(final String pt) {
    // False by default, so no placement counts as capped.
    return false;
  }

  /**
   * 启动测试工具
   */
  public void launchTestSuite(Activity activity) {

  }

  /**
   * 校验集成
   */
  public void validateIntegration(Context context) {

  }
}
