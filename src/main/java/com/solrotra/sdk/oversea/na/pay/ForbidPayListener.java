/*
 * Holds the CreateOrderCallback and the server reply, so a dialog click can finish the payment
 * through RastarResult.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.content.DialogInterface;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * Button of the forbid-pay dialog (server code 1524): the payment ends with 5002 and the server's message.
 */
class ForbidPayListener implements DialogInterface.OnClickListener {

    final CreateOrderCallback owner;
    final ResponseData responseData;

    ForbidPayListener(final CreateOrderCallback owner, final ResponseData responseData) {
        this.owner = owner;
        this.responseData = responseData;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // owner.callback is read at click time, not at construction. The data is always null and
        // the button index i is ignored, so every button ends the payment the same way.
        RastarResult.onResult(owner.callback, 5002, responseData.getMsg(), null);
    }
}
