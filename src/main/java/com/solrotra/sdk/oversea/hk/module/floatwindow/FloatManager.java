/*
 * A single shared manager owns the floating ball, its menu view and an optional dialog, and ties
 * them to the host activity's lifecycle. init builds fresh views for an activity, starts an
 * orientation listener that moves the ball on rotation, and registers a customer-service notice
 * observer that updates the ball's red dot. showFloatBall and onResume show the ball only for a
 * logged-in user; onPause records whether the ball was visible so onResume can restore it. Tapping
 * the ball goes through openFlowWindow, which starts the float-window activity. release tears all
 * of this down and drops the instance, so the next getInstance call starts with a manager that has
 * no views until init runs again.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Display;
import android.view.OrientationEventListener;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.hk.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.hk.module.floatwindow.view.FloatBallView;
import com.solrotra.sdk.oversea.hk.module.floatwindow.view.FloatMenuView;
import com.solrotra.sdk.oversea.na.R;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.core.init.entity.SDKChannelConfig;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;

/**
 * 悬浮窗UI控制类，处理个生命周期的操作
 */

public class FloatManager
{
    private static FloatManager instance;

    /**
     * Request code for startActivityForResult, taken from the callback manager's offset for the
     * float-window feature.
     */
    private static final int requestCode = RSCallbackManagerImpl.RequestCodeOffset.RSFloatWindow.toRequestCode();

    private OrientationEventListener orientationListener;
    private int orientation;
    private FloatDialog dialog;

    /**
     * Set by onPause from the ball's visibility and read by onResume. It stays false until the
     * first onPause, so a resume before any pause never shows the ball.
     */
    private boolean wasShowing = false;
    private FloatBallView ballView;
    private FloatMenuView menuView;

    private FloatManager() {
    }

    /**
     * Locking on the class object means concurrent first calls create only one instance. release
     * clears the instance outside this lock, so a later call returns a new manager with null views
     * until init runs.
     */
    public static FloatManager getInstance() {
        synchronized (FloatManager.class)
        {
            if (null == instance)
            {
                instance = new FloatManager();
            }

            return instance;
        }
    }

    public void init(final Activity activity) {
        LogUtils.d("FloatManager : init().");

        // Hides a ball left by an earlier init before replacing it, so calling init again with
        // another activity does not leave the old ball on screen.
        if (ballView != null) {
            ballView.hide();
            ballView = null;
        }

        ballView = new FloatBallView(activity, new FloatBallView.OnBallClickListener() {
            @Override
            public void onBallClick() {
                // Passing null starts the activity on its default account page and skips the
                // bind-phone check in openFlowWindow.
                openFlowWindow(null);
            }
        });

        // The first dot state counts only unread customer-service messages; later shows use
        // shouldShowBadge, which also counts an unbound account.
        ballView.setRedDotVisible(RastarSdkUser.getInstance().hasCSNewMsg());

        orientation = activity.getResources().getConfiguration().orientation;

        // The listener is created only once and keeps the activity from the first init call. Later
        // init calls reuse it until release clears it, so its display and screen-height source
        // stay those of that first activity.
        if (null == orientationListener) {
            orientationListener = new OrientationEventListener(activity) {

                private final Display display;

                private int rotation;

                {
                    // Records the rotation at creation, so the first sensor callback does not
                    // count as a rotation.
                    display  = activity.getWindowManager().getDefaultDisplay();
                    rotation = display.getRotation();
                }

                @Override
                public void onOrientationChanged(int orientation) {

                    // The listener fires for small sensor angle changes. Comparing the display
                    // rotation instead means the ball moves only when the screen actually turns,
                    // for example from 0 to 90 degrees.
                    if (rotation == display.getRotation())
                    {
                        return;
                    }

                    rotation = display.getRotation();

                    if (ballView!=null && ballView.isShowing()) {
                        // Snaps the ball to x = 0 at half the new screen height, for example y =
                        // 540 on a screen 1080 pixels tall, and then refreshes the menu view.
                        ballView.moveTo(0, ScreenUtils.getScreenHeight(activity) / 2);
                        menuView.refresh();
                    }

                }
            };

        }

        // On a device that cannot detect orientation the listener is never enabled, so the ball is
        // not moved on rotation.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        menuView = new FloatMenuView(activity);

        //注册消息接受广播
        RastarSdkUser.getInstance().registerCSNoticeObserver(noticeObserver);
    }

    /**
     * Each call replaces the stored dialog, and release cancels only the latest one.
     */
    public void showDialog(Context context){
        dialog = new FloatDialog(context);
        dialog.show();
    }

    public void showFloatBall() {
        // A missing channel config does not block the ball; only a config whose isShowRsFlowBall
        // is false returns early.
        SDKChannelConfig sdkChannelConfig = RastarSdkCore.getInstance().getChannelConfig();
        if(sdkChannelConfig != null){
            if(!sdkChannelConfig.isShowRsFlowBall()){
                return;
            }
        }
        // All three must hold: init has created the ball, the user is logged in, and the user's
        // setting allows the icon.
        if (null != ballView && RastarSdkUser.getInstance().hadLogin() &&  RastarSdkUser.getInstance().isShowFloatIcon()) {
            LogUtils.d("FloatManager : showFloatBall()");
            // The badge is recomputed on each show, because login and message state may have
            // changed while the ball was hidden.
            ballView.setRedDotVisible(shouldShowBadge());
            ballView.show();
        }
    }

    public void hideFloatBall() {
        if (ballView != null && ballView.isShowing()) {
            LogUtils.d("FloatManager : hideFloatBall()");
            ballView.hide();
        }
    }

    public void setBallBadge(boolean hasNotice){
        // Must be called after init, because ballView is used here without a null check.
        ballView.setBadge(hasNotice);
    }

    //-----------------------------------------------------------------------------

    public boolean isFloatBallShowing() {
        return  ballView != null && ballView.isShowing();
    }

    public void setMenuVisible(boolean isVisible) {

        if (menuView == null)
            return;

        menuView.setVisible(isVisible);
    }

    public Rect getMenuBounds() {
        if (menuView == null) {
            // Before init there is no menu, so callers get an empty all-zero rect.
            return new Rect();
        }

        return menuView.getBounds();
    }

    public void hideMenu() {
        if (menuView == null)
            return;

        menuView.hide();
    }

    public void refreshMenu() {
        if (menuView == null)
            return;

        menuView.refresh();
    }

    //-----------------------------------------------------------------------------

    public void onResume() {
        //判断Float Ball 是否被显示过
        if(ballView != null &&  wasShowing && RastarSdkUser.getInstance().hadLogin()){
            LogUtils.d("FloatManager : handle OnResume -> showFloatBall");
            ballView.setRedDotVisible(shouldShowBadge());
            ballView.show();
        }
    }

    public void onPause() {
        if (null != ballView) {
            // Records visibility before hiding, so onResume brings the ball back only if it was on
            // screen when the pause began.
            wasShowing = ballView.isShowing();
            LogUtils.d("FloatManager : handle on pause -> hideFloatBall.");
            ballView.hide();
        }
    }

    public boolean wasShowingBeforePause() {
        return wasShowing;
    }

    //-----------------------------------------------------------------------------

    private boolean shouldShowBadge() {
        // The badge shows when the account is unbound or there are unread messages; for example, a
        // bound account with nothing unread shows no dot.
        return !RastarSdkUser.getInstance().hadBoundAccount() || RastarSdkUser.getInstance().hasCSNewMsg();
    }

    //-----------------------------------------------------------------------------

    private final CSNoticeObserver noticeObserver = new CSNoticeObserver() {
        @Override
        public void onNoticeStateUpdate(boolean hasUnread) {

            //更新FloatBall状态
            if (ballView != null) {
                // OR-ing with shouldShowBadge keeps the dot for an unbound account even when the
                // unread flag becomes false.
                ballView.setRedDotVisible(hasUnread || shouldShowBadge());
            }
        }
    };

    //-----------------------------------------------------------------------------

    public void openFlowWindow(RSFunctionViewType type) {

        // A bind-phone request for an account already bound with argument 8 opens no activity.
        // Instead it reports code 2007 with the account info through the global callback.
        if(RSFunctionViewType.RSFunctionTypeBindPhone == type){
            if(RastarSdkUser.getInstance().hadBoundAccount(8)){
                //进入绑定界面时，判断当前账号是否已经绑定了手机号，已绑定则不跳转，直接返回绑定结果
                AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
                RastarResult.onResult(RastarSdkCore.getInstance().getGlobalCallback(),2007,"Already bound phone", InternalAPI.makeUserOperateResult(accountInfo));
                return;
            }
        }

        // Starts from the SDK core's current activity; if there is none yet, nothing opens and an
        // error is logged.
        Activity activity = RastarSdkCore.getInstance().getActivity();
        if (null == activity) {
            LogUtils.e("Open flow window failed: sdk not init");
            return;
        }
        Intent intent = new Intent(activity, RSFloatWindowActivity.class);
        // For a null type the extra is left out, so the activity's hasExtra check leaves its view
        // type null and it shows the account page.
        if (null != type) {
            intent.putExtra(RSFloatWindowActivity.EXTRA_FLOW_VIEW_TYPE, type);
        }

        activity.startActivityForResult(intent, requestCode);
        // Slides in from the left; the activity's finish plays the matching slide-out to the left.
        activity.overridePendingTransition(R.anim.rastar_sdk_anim_in_from_left, 0);
    }

    //-----------------------------------------------------------------------------

    public void release() {
        // Disabling stops the sensor callbacks, which would otherwise keep moving a ball that is
        // being released.
        if (null != orientationListener) {
            orientationListener.disable();
            orientationListener = null;
        }

        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            dialog = null;
        }

        RastarSdkUser.getInstance().unregisterCSNoticeObserver(noticeObserver);

        // Must run before ballView is nulled, since hideFloatBall does nothing once ballView is
        // null.
        hideFloatBall();
        ballView = null;
        // Clearing the instance makes the next getInstance build a new manager; menuView is not
        // cleared but goes away with this instance.
        instance = null;
    }
}
