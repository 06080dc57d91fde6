/*
 * Screens of the hk region for the SDK core. Every dialog method first checks that the activity
 * exists and is not finishing; otherwise it returns null or false and shows nothing. List dialogs
 * turn the tapped item's index into fixed answer numbers before calling the caller's listener. The
 * account-frozen dialog replaces its button handlers so that a tap does not close it. All dialogs
 * are non-cancelable, so only a button or an item ends them.
 */
package com.solrotra.sdk.oversea.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solrotra.sdk.oversea.hk.user.activity.RSLoginActivity;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RSModelBridge;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserDetail;

/**
 * The screens of the hk UI module for the SDK core: login screen, account dialogs, welcome tip and
 * payment dialogs. Dialog buttons answer with the numbers the callers test.
 */
public class HkModelBridge implements RSModelBridge {

    /** Age-confirm answers: closed, then the three age bands from 4 up. */
    private static final int AGE_CLOSE = 1;
    /**
     * An age band's answer is this value plus its list index: under 16 is 4, 16 to 18 is 5 and
     * over 18 is 6.
     */
    private static final int AGE_UNDER_16 = 4;

    /** Payment-selector answers. */
    private static final int PAY_CLOSE = 1;
    /**
     * Item 0 of the selector answers 2 and item 1 answers 3.
     */
    private static final int PAY_GOOGLE = 2;
    private static final int PAY_WEB = 3;

    @Override
    public void showLoginView(Activity activity, boolean isLogin) {
        Intent intent = new Intent(activity, RSLoginActivity.class);
        intent.putExtra(RSLoginActivity.EXTRA_IS_LOGIN, isLogin);
        activity.startActivity(intent);
    }

    @Override
    public Dialog showAccountFrozenDialog(Activity activity, String msg, final DialogInterface.OnClickListener unfreezeListener, final DialogInterface.OnClickListener cancelListener) {
        // Null tells the caller that no dialog was shown.
        if (!canShow(activity)) {
            return null;
        }
        // The buttons get null listeners here and real ones after show(), because getButton
        // returns a button only once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rastar_sdk_account_frozen)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.rastar_sdk_unfreeze, null)
                .setNegativeButton(R.string.rastar_sdk_cancel, null)
                .show();
        // The listeners close the dialog themselves: it stays while unfreezing runs.
        keepOpen(dialog, DialogInterface.BUTTON_POSITIVE, unfreezeListener);
        keepOpen(dialog, DialogInterface.BUTTON_NEGATIVE, cancelListener);
        return dialog;
    }

    @Override
    public Dialog showForbidRegisterDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        if (!canShow(activity)) {
            return null;
        }
        // A tap runs listener and then closes the dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.rastar_sdk_confirm, listener)
                .show();
    }

    @Override
    public boolean showSilentLoginErrorDialog(Activity activity, DialogInterface.OnClickListener giveUpListener, DialogInterface.OnClickListener retryListener) {
        if (!canShow(activity)) {
            // False means nothing was shown and neither listener will run.
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rastar_sdk_login_failed_retry_tips)
                .setCancelable(false)
                .setPositiveButton(R.string.rastar_sdk_retry, retryListener)
                .setNegativeButton(R.string.rastar_sdk_give_up, giveUpListener)
                .show();
        return true;
    }

    /**
     * A welcome tip on the game's screen.
     */
    @Override
    public void showLoginSuccessView(int loginType, UserDetail userDetail) {
        // No activity is passed in, so the core's current activity is used; if there is none, or
        // no user, nothing is shown.
        Activity activity = RastarSdkCore.getInstance().getActivity();
        if (null == activity || null == userDetail) {
            return;
        }
        // The user's uname fills the placeholder in the welcome text.
        Toast.makeText(activity, activity.getString(R.string.rastar_sdk_welcome, userDetail.getUname()), Toast.LENGTH_SHORT).show();
    }

    /**
     * This region has no real-name check: nothing is shown.
     */
    @Override
    public boolean showCertificatePage(Activity activity, AccountInfo accountInfo, boolean isLogin, boolean isSilent, RastarCallback callback) {
        // False means no page was shown, and the callback is never called.
        return false;
    }

    /**
     * msg is the server's message, or the name of a text (e.g. "pay_amount_limit").
     */
    @Override
    public Dialog showForbidPayDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        if (!canShow(activity)) {
            return null;
        }
        // msg is first looked up as a string resource name; e.g. "pay_amount_limit" shows its
        // text, and when the lookup gives an empty or null text, msg itself is shown.
        String text = ResourcesUtils.getString(msg, activity);
        return new AlertDialog.Builder(activity)
                .setMessage(TextUtils.isEmpty(text) ? msg : text)
                .setCancelable(false)
                .setPositiveButton(R.string.rastar_sdk_confirm, listener)
                .show();
    }

    @Override
    public Dialog showPaymentAgeConfirmDialog(Activity activity, final DialogInterface.OnClickListener listener, RastarCallback callback) {
        if (!canShow(activity)) {
            return null;
        }
        // The order of these entries sets the answers, since each index is added to AGE_UNDER_16.
        String[] bands = {activity.getString(R.string.rastar_sdk_age_under_16),
                activity.getString(R.string.rastar_sdk_age_16_to_18),
                activity.getString(R.string.rastar_sdk_age_over_18)};
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rastar_sdk_age_confirm_title)
                .setCancelable(false)
                .setItems(bands, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, AGE_UNDER_16 + which);
                    }
                })
                .setNegativeButton(R.string.rastar_sdk_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button's own which is replaced by AGE_CLOSE, so the listener never
                        // sees the dialog's button constant.
                        listener.onClick(dialog, AGE_CLOSE);
                    }
                })
                .show();
    }

    @Override
    public Dialog showPaymentSelectedDialog(Activity activity, PayInfo payInfo, final DialogInterface.OnClickListener listener, final RastarCallback callback) {
        if (!canShow(activity)) {
            return null;
        }
        String[] channels = {activity.getString(R.string.rastar_sdk_pay_google_play),
                activity.getString(R.string.rastar_sdk_pay_web_topup)};
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.rastar_sdk_pay_select_title)
                .setCancelable(false)
                .setItems(channels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 is treated as web top-up.
                        listener.onClick(dialog, 0 == which ? PAY_GOOGLE : PAY_WEB);
                    }
                })
                .setNegativeButton(R.string.rastar_sdk_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener hears PAY_CLOSE first, then the payment callback gets 5003.
                        listener.onClick(dialog, PAY_CLOSE);
                        // Closing the selector cancels the payment, as leaving the other pay screens does.
                        RastarResult.onResult(callback, 5003, "Pay canceled.", null);
                    }
                })
                .show();
    }

    @Override
    public String getSdkRegion() {
        return "hk";
    }

    /**
     * Shared guard: a missing or finishing activity cannot host a dialog.
     */
    private static boolean canShow(Activity activity) {
        return null != activity && !activity.isFinishing();
    }

    private static void keepOpen(final AlertDialog dialog, final int button, final DialogInterface.OnClickListener listener) {
        // Setting the button view's own click listener replaces the AlertDialog handling that
        // would close the dialog, and the listener receives the button constant as which.
        dialog.getButton(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, button);
            }
        });
    }
}
