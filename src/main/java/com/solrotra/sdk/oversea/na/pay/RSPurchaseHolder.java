/*
 * Declares what a store-side pay component offers for purchases of store type T: consuming an
 * item, querying owned purchases asynchronously, starting a delivery for a queued purchase and
 * receiving the server's delivery result for it.
 */
package com.solrotra.sdk.oversea.na.pay;

import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;

/**
 * The store side of RSPurchaseDeliveryQueue: a PAY component that consumes items, queries owned
 * purchases, starts a delivery for a queued purchase and receives delivery results.
 */
public interface RSPurchaseHolder<T> {

    void consumeItem(RSPurchaseData<T> purchaseData);

    void queryInventoryAsync();

    /**
     * Builds the payload and receipt of the purchase and hands them to the queue's
     * doNotifyDelivery; force ignores the order's validity.
     */
    void doNotifyDelivery(RSPurchaseData<T> purchaseData, boolean force);

    void onDeliveryResult(int code, String msg, RSPurchaseData<T> purchaseData);
}
