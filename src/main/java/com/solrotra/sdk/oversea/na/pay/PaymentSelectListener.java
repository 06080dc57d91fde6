/*
 * Reacts to the button picked in the payment-selection dialog that ShowPaymentSelectRunnable
 * opens. Button 1 only tracks the close, 2 pays through the Google channel with the created order,
 * and 3 opens the web payment dialog at the prepared URL. Both pay buttons share RastarSdkPay's
 * lastClickTime as a one-second debounce, and every choice is tracked.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

class PaymentSelectListener implements DialogInterface.OnClickListener {

    final ShowPaymentSelectRunnable runnable;

    PaymentSelectListener(final ShowPaymentSelectRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        long timeMillis = System.currentTimeMillis();
        switch (which) {
            case 1:
                InternalAPI.trackSdkDot("click_select_payment_sdkregion_close");
                return;
            case 2:
                // A click more than 1000 ms after the previous one starts payment. The first click
                // always passes because lastClickTime starts at 0.
                if (timeMillis - RastarSdkPay.getInstance().lastClickTime > 1000) {
                    RastarSdkPay.getInstance().lastClickTime = timeMillis;// 记录上次点击时间
                    RastarSdkPay.getInstance().channelPay(runnable.owner.activity, "GOOGLE", runnable.owner.payInfo, runnable.orderData, runnable.owner.callback);
                }
                // The stamp is updated even for ignored clicks, so each tap is compared with the
                // tap just before it. Taps at 0, 800 and 1600 ms therefore start only one payment.
                RastarSdkPay.getInstance().lastClickTime = timeMillis;// 记录上次点击时间
                InternalAPI.trackSdkDot("click_select_payment_sdkregion_googlepay");
                return;
            case 3:
                if (timeMillis - RastarSdkPay.getInstance().lastClickTime > 1000) {
                    RastarSdkPay.getInstance().lastClickTime = timeMillis;// 记录上次点击时间
                    runnable.owner.pay.showPayWebDialog(runnable.owner.activity, runnable.payWebUrl, runnable.orderData.getR_order_no(), runnable.owner.callback);
                }
                RastarSdkPay.getInstance().lastClickTime = timeMillis;// 记录上次点击时间
                InternalAPI.trackSdkDot("click_select_payment_sdkregion_topup");
                return;
            default:
                return;
        }
    }
}
