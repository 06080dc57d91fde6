/*
 * Subclass that overrides nothing: its constructor hands the order callback owner and server reply
 * to ForbidPayListener, whose onClick does the work.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.oversea.na.framework.model.http.entity.ResponseData;

/**
 * Button of the amount-limit dialog (server code 6005): ends the payment as the forbid-pay
 * dialog's button does, with 5002 and the server's message.
 */
class AmountLimitListener extends ForbidPayListener {

    AmountLimitListener(final CreateOrderCallback owner, final ResponseData responseData) {
        super(owner, responseData);
    }
}
