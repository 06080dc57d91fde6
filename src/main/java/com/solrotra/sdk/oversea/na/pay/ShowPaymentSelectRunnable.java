/*
 * Runs on the UI thread once CreateOrderCallback has built the web payment URL. When the
 * onlyThirdPay property is true, it opens the web payment dialog directly. Otherwise it tracks the
 * event and asks the model bridge for the payment-selection dialog, whose PaymentSelectListener
 * reads this object's URL and order.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.oversea.na.core.RSModelBridge;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.pay.entity.OrderData;

class ShowPaymentSelectRunnable implements Runnable {

    final CreateOrderCallback owner;
    final String payWebUrl;
    final OrderData orderData;

    ShowPaymentSelectRunnable(final CreateOrderCallback owner, final String payWebUrl, final OrderData orderData) {
        this.owner = owner;
        this.payWebUrl = payWebUrl;
        this.orderData = orderData;
    }

    @Override
    public void run() {
        // The property defaults to false, so the selection dialog is the normal path.
        if (RSProperties.getInstance().getBoolean("onlyThirdPay", false)) {
            //仅第三方支付
            owner.pay.showPayWebDialog(owner.activity, payWebUrl, orderData.getR_order_no(), owner.callback);
            return;
        }
        //显示充值渠道选择框
        RSModelBridge modelBridge = RastarSdkCore.getInstance().getModelBridge();
        // Without a model bridge, no dialog is shown at all.
        if (modelBridge != null) {
            InternalAPI.trackSdkDot("show_select_payment_sdkregion_index");
            modelBridge.showPaymentSelectedDialog(owner.activity, owner.payInfo, new PaymentSelectListener(this), owner.callback);
        }
    }
}
