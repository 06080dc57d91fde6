/*
 * Callbacks through an interstitial ad's life, from load through display, click, close and info
 * change, each keyed by the ad unit id. Failures carry an error code and message instead of pt.
 */
package com.solrotra.sdk.oversea.na.ad;

/**
 * Subclasses must implement the load, load-failure and display callbacks; the other callbacks
 * default to doing nothing.
 */
public abstract class RSInterstitialAdListener {

  public abstract void onAdLoaded(String unitId, String pt);

  public abstract void onAdLoadFailed(String unitId, int errorCode, String error);

  public abstract void onAdDisplayed(String unitId, String pt);

  public void onAdDisplayFailed(String unitId, int errorCode, String error) {

  }

  public void onAdClicked(String unitId, String pt) {

  }

  public void onAdClosed(String unitId, String pt) {

  }

  public void onAdInfoChanged(String unitId, String pt) {

  }
}
