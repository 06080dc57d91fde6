/*
 * Handles the button choice on the age-confirmation dialog that CreateOrderCallback shows when
 * order creation returns 6004. Button 1 reports 5002 with the server message to the original
 * callback, and buttons 4, 5 and 6 start the same payment again.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

class AgeConfirmListener implements DialogInterface.OnClickListener {

    final CreateOrderCallback owner;
    final ResponseData responseData;

    AgeConfirmListener(final CreateOrderCallback owner, final ResponseData responseData) {
        this.owner = owner;
        this.responseData = responseData;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 1:
                RastarResult.onResult(owner.callback, 5002, responseData.getMsg(), null);
                return;
            // Clearing isRequestingOrder first lets the repeated pay() pass its in-flight check.
            // Otherwise, inside the three-second window, it would answer 5004.
            case 4:
            case 5:
            case 6:
                //重新发起支付
                owner.pay.isRequestingOrder = false;
                owner.pay.pay(owner.activity, owner.payInfo, owner.callback);
                return;
            default:
                return;
        }
    }
}
