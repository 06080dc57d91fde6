/*
 * Base type for pluggable push components; RastarSdkPush gets these from ComponentLoader and casts
 * them to this type. Only init and dispose must be implemented. Every other operation has an empty
 * default body, so a component overrides just what it supports. Any call it doesn't override does
 * nothing, and the supplied callback is never invoked.
 */
package com.solrotra.sdk.oversea.na.push;

import android.app.Activity;
import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarCallback;

public abstract class RSAbsPush {

    public abstract void init(Activity activity);

    public abstract void dispose();

    public void setUserId(String mUserId) {
    }

    public void subscribeToTopic(String mTopic, RastarCallback callback) {
    }

    public void setNormalClientPushEvent(int mEventId, String mTitle, String mMsg, int mDelayTime, boolean mIsShowForeground) {
    }

    public void cancelNormalClientPushEvent(int mEventId) {
    }

    public void enableLiveOpsService(Context mContext, boolean mEnable) {
    }

    public void setLiveOpsTargetUserDate(Context mContext, String mUserKey, String mUserDate) {
    }

    public void setLiveOpsNotificationOption(Context mContext, int mPriority, int mVisibility) {
    }

    public void setLiveOpsNormalClientPushEvent(Context mContext, int mTime, String mMsg, int mEventId, boolean mIsShowForeground) {
    }

    public void setLiveOpsNotificationIconStyle(Context mContext, String mSmallIconResName, String mLargeIconResName, int mIconBgArgb) {
    }

    public void requestLiveOpsPopupResources(Context mContext, RastarCallback mCallback) {
    }

}
