/*
 * Abstract payment contract: subclasses supply pay, dispose and the delivery and role hooks. They
 * may also override querySkuDetailsAsync, whose default reply is a fixed failure.
 */
package com.solrotra.sdk.oversea.na.pay;

import android.app.Activity;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import java.util.List;

/**
 * Base of the PAY components (ComponentLoader module "PAY"), and of RastarSdkPay.
 */
public abstract class RSAbsPay {

    public abstract void dispose();

    public abstract void pay(Activity activity, PayInfo payInfo, RastarCallback callback);

    /**
     * Answers 200 with a JSON array of the products' details; this base has no store and answers
     * 400.
     */
    public void querySkuDetailsAsync(List<String> productIds, RastarCallback callback) {
        // productIds is never read, so a null list, an empty list or any other list gets the same
        // 400 with null data.
        RastarResult.onResult(callback, 400, "Product details not supported", null);
    }

    public abstract void notifySupplementDelivery();

    public abstract void onRoleEnterGame(RoleInfo roleInfo);
}
