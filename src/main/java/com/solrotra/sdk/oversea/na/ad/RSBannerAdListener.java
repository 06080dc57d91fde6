/*
 * Callbacks for a banner ad's load; both are abstract, so subclasses must handle each.
 */
package com.solrotra.sdk.oversea.na.ad;

/**
 * Banner load results.
 */
public abstract class RSBannerAdListener {

  public abstract void onAdLoaded(String unitId, String pt);

  public abstract void onAdLoadFailed(String unitId, int errorCode, String error);
}
