/*
 * Google Play payments. pay records the running order and its callback, then starts the store flow
 * with the user id and the order number. When the store reports purchases, the one whose profile
 * id equals that order number is queued and sent for delivery. The caller is answered only when
 * the queue reports a delivery result for that order, or at once on cancel or failure. Purchases
 * the store still holds are found again by queryInventoryAsync, and consumeItem marks an entry
 * consumed once Play confirms. The statics are swapped and cleared under the class lock, and
 * callbacks copy them into locals first.
 */
package com.solrotra.sdk.oversea.google.pay;

import android.app.Activity;

import com.android.billingclient.api.PlayBilling;
import com.android.billingclient.api.PlayBilling.ProductDetails;
import com.android.billingclient.api.PlayBilling.Purchase;
import com.google.gson.reflect.TypeToken;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.pay.RSAbsPay;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseDeliveryQueue;
import com.solrotra.sdk.oversea.na.pay.RSPurchaseHolder;
import com.solrotra.sdk.oversea.na.pay.entity.RSPayloadData;
import com.solrotra.sdk.oversea.na.pay.entity.RSPurchaseData;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * scope: Google Play Billing (PAY "GOOGLE"). A purchase is queued in RSPurchaseDeliveryQueue,
 * delivered through the order's notify URL and then consumed. The billing client and the queue are
 * static: RSGGCore makes fresh instances for init and dispose, while payment goes through the
 * instance ComponentLoader keeps. Each SDK init starts them anew (the queue from storage).
 */
public class RSGGPay extends RSAbsPay implements RSPurchaseHolder<Purchase>, PlayBilling.PurchasesUpdatedListener {

    private static final String LOG_PREFIX = "RSGGPay : ";
    /**
     * File names and keys under which the delivery queue persists its entries.
     */
    private static final String QUEUE_SDCARD_FILE = ".rs_google_pay_purchases";
    private static final String QUEUE_SP_FILE = "rs_google_pay";
    private static final String QUEUE_SP_KEY = "purchase_queue";

    private static PlayBilling billingClient;
    private static RSPurchaseDeliveryQueue<Purchase> deliveryQueue;
    /** The payment waiting for the store: its payload and the caller's callback. */
    private static RSPayloadData payingPayload;
    private static RastarCallback payingCallback;

    public void init(Activity activity, RastarCallback callback) {
        final RSPurchaseDeliveryQueue<Purchase> queue;
        final PlayBilling client;
        // The previous connection is ended before the new client and queue replace it, so a second
        // init leaves only one live connection.
        synchronized (RSGGPay.class) {
            if (billingClient != null) {
                billingClient.endConnection();
            }
            client = new PlayBilling(activity.getApplicationContext(), this);
            queue = new RSPurchaseDeliveryQueue<>(activity, this, QUEUE_SDCARD_FILE, QUEUE_SP_FILE, QUEUE_SP_KEY,
                    Purchase.class,
                    new TypeToken<HashMap<String, RSPurchaseData<Purchase>>>() {
                    }.getType());
            billingClient = client;
            deliveryQueue = queue;
        }
        // Storage is read and the connection started on the locals, so this setup callback always
        // works on the queue it was built with, even if a later init replaces the statics.
        queue.readFromStorage();
        client.startConnection(new PlayBilling.SetupListener() {
            @Override
            public void onSetupFinished(int responseCode) {
                LogUtils.d(LOG_PREFIX + "billing setup finished, code = " + responseCode);
                if (responseCode == PlayBilling.OK) {
                    queue.queryInventory(false);
                }
            }
        });
    }

    @Override
    public void dispose() {
        synchronized (RSGGPay.class) {
            if (billingClient != null) {
                billingClient.endConnection();
            }
            billingClient = null;
            deliveryQueue = null;
            payingPayload = null;
            payingCallback = null;
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, RastarCallback callback) {
        // Read once into a local, so a concurrent dispose cannot null it between the check and the
        // launch.
        PlayBilling client = billingClient;
        // A missing or unready client answers 5002 before anything is recorded.
        if (client == null || !client.isReady()) {
            RastarResult.onResult(callback, 5002, "Google Play billing is not ready.", null);
            return;
        }
        AccountInfo accountInfo = RastarSdkUser.getInstance().getAccountInfo();
        // The uid is empty when there is no account or no user detail.
        String uid = accountInfo != null && accountInfo.getUserDetail() != null ? accountInfo.getUserDetail().getUid() : "";
        RSPayloadData payload = new RSPayloadData(uid, payInfo.getGoodsDesc(), payInfo.getGoodsName(),
                payInfo.getOrderId(), payInfo.getOrderExt());
        // Recorded before the launch so onPurchasesUpdated can match the result; a second pay
        // before the first ends replaces both.
        synchronized (RSGGPay.class) {
            payingPayload = payload;
            payingCallback = callback;
        }
        // The order number is passed with the launch, and onPurchasesUpdated matches returned
        // purchases by comparing their profile id with it.
        int code = client.launchBillingFlow(activity, payload.getProduct_id(), uid, payload.getOrder_no());
        if (code != PlayBilling.OK) {
            // A launch that does not return OK clears the running payment and answers 5002 at
            // once.
            finishPaying(5002, "Google Play purchase failed: code = " + code);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        LogUtils.d(LOG_PREFIX + "purchases updated, code = " + responseCode);
        // Cancel is tested first, so it answers 5003 whatever the other arguments hold.
        if (responseCode == PlayBilling.USER_CANCELED) {
            finishPaying(5003, "Pay canceled.");
            return;
        }
        RSPurchaseDeliveryQueue<Purchase> queue = deliveryQueue;
        // Any other non-OK code, a null list or a disposed queue answers 5002.
        if (responseCode != PlayBilling.OK || purchases == null || queue == null) {
            finishPaying(5002, "Google Play purchase failed: code = " + responseCode);
            return;
        }
        // Snapshot of the running payment; when there is none, every purchase in the list is
        // skipped.
        RSPayloadData payload = payingPayload;
        for (Purchase purchase : purchases) {
            if (payload == null || !purchase.getObfuscatedProfileId().equals(payload.getOrder_no())) {
                // Not the running payment: not queued here; it stays owned in the store.
                LogUtils.w(LOG_PREFIX + "purchase of no running payment -> " + purchase.getOrderId());
                continue;
            }
            RSPurchaseData<Purchase> purchaseData = new RSPurchaseData<>(purchase.getOrderId(),
                    purchase.getProductId(), purchase.getPurchaseTime(), payload, purchase);
            // Queued before the delivery request, so the queue already holds the entry when
            // delivery starts.
            queue.inQueue(purchaseData);
            // The caller is not answered here; onDeliveryResult answers once the queue reports on
            // this order.
            queue.notifyDelivery(purchaseData, false, false);
        }
    }

    @Override
    public void querySkuDetailsAsync(List<String> productIds, final RastarCallback callback) {
        PlayBilling client = billingClient;
        // Here a missing client answers 400, not 5002, and readiness is not checked.
        if (client == null) {
            RastarResult.onResult(callback, 400, "Google Play billing is not ready.", null);
            return;
        }
        client.queryProductDetails(productIds, new PlayBilling.ProductDetailsListener() {
            @Override
            public void onProductDetails(int responseCode, List<ProductDetails> details) {
                // Any non-OK code answers 400 with that code in the message.
                if (responseCode != PlayBilling.OK) {
                    RastarResult.onResult(callback, 400, "Query product details failed: code = " + responseCode, null);
                    return;
                }
                JSONArray array = new JSONArray();
                try {
                    for (ProductDetails detail : details) {
                        JSONObject item = new JSONObject();
                        item.put("productId", detail.getProductId());
                        item.put("price", detail.getFormattedPrice());
                        item.put("title", detail.getTitle());
                        item.put("description", detail.getDescription());
                        item.put("price_currency_code", detail.getPriceCurrencyCode());
                        // Micros go in as a string, e.g. 990000 for a price of 0.99.
                        item.put("price_amount_micros", String.valueOf(detail.getPriceAmountMicros()));
                        array.put(item);
                    }
                } catch (JSONException e) {
                    // A JSON error drops the items built so far and answers 400.
                    RastarResult.onResult(callback, 400, "Query product details failed: " + e.getMessage(), null);
                    return;
                }
                // Success answers 200 with the whole array serialised to a string.
                RastarResult.onResult(callback, 200, "success", array.toString());
            }
        });
    }

    @Override
    public void notifySupplementDelivery() {
        RSPurchaseDeliveryQueue<Purchase> queue = deliveryQueue;
        if (queue != null) {
            queue.queryInventory(false);
        }
    }

    @Override
    public void onRoleEnterGame(RoleInfo roleInfo) {
        RSPurchaseDeliveryQueue<Purchase> queue = deliveryQueue;
        if (queue != null) {
            // Entering a game hands all queued deliveries to the queue's delayed notification.
            queue.notifyAllDeliveryDelay();
        }
    }

    @Override
    public void consumeItem(final RSPurchaseData<Purchase> purchaseData) {
        PlayBilling client = billingClient;
        if (client == null) {
            return;
        }
        client.consume(purchaseData.getPurchaseData().getPurchaseToken(), new PlayBilling.ConsumeListener() {
            @Override
            public void onConsumed(int responseCode, String purchaseToken) {
                LogUtils.d(LOG_PREFIX + "consume " + purchaseData.getOrderId() + ", code = " + responseCode);
                RSPurchaseDeliveryQueue<Purchase> queue = deliveryQueue;
                // Only an OK result marks the entry consumed; any other code leaves it as it was,
                // and a dispose during the call skips the update.
                if (responseCode == PlayBilling.OK && queue != null) {
                    queue.setConsumed(purchaseData, true);
                }
            }
        });
    }

    /**
     * Delivers the owned purchases the queue knows; an owned purchase it does not know (yet) is
     * looked for again a minute later.
     */
    @Override
    public void queryInventoryAsync() {
        PlayBilling client = billingClient;
        if (client == null) {
            return;
        }
        client.queryPurchases(new PlayBilling.PurchasesListener() {
            @Override
            public void onPurchases(int responseCode, List<Purchase> purchases) {
                RSPurchaseDeliveryQueue<Purchase> queue = deliveryQueue;
                if (queue == null) {
                    return;
                }
                if (responseCode != PlayBilling.OK) {
                    // A failed query is handled like an unknown purchase: the queue is asked again
                    // with the true flag.
                    queue.queryInventory(true);
                    return;
                }
                boolean unknown = false;
                for (Purchase purchase : purchases) {
                    RSPurchaseData<Purchase> purchaseData = queue.getPurchaseByOrderId(purchase.getOrderId());
                    if (purchaseData == null) {
                        unknown = true;
                    } else {
                        // Each known purchase is sent for delivery with the same flags as a fresh
                        // purchase.
                        queue.notifyDelivery(purchaseData, false, false);
                    }
                }
                // However many purchases are unknown, only one further query is asked for.
                if (unknown) {
                    queue.queryInventory(true);
                }
            }
        });
    }

    @Override
    public void doNotifyDelivery(RSPurchaseData<Purchase> purchaseData, boolean force) {
        RSPurchaseDeliveryQueue<Purchase> queue = deliveryQueue;
        // Entries without a payload are not sent, because the delivery call needs the payload.
        if (queue == null || purchaseData.getPayload() == null) {
            return;
        }
        Purchase purchase = purchaseData.getPurchaseData();
        // The store's original JSON and signature travel with the payload and the force flag to
        // the queue's delivery call.
        queue.doNotifyDelivery(purchaseData, purchaseData.getPayload(), purchase.getOriginalJson(), purchase.getSignature(), force);
    }

    @Override
    public void onDeliveryResult(int code, String msg, RSPurchaseData<Purchase> purchaseData) {
        LogUtils.d(LOG_PREFIX + "delivery result " + code + " -> " + msg);
        RSPayloadData payload = payingPayload;
        // Only the result for the running payment's order answers the caller; results for older
        // queued purchases are only logged.
        if (payload != null && purchaseData.getPayload() != null
                && payload.getOrder_no().equals(purchaseData.getPayload().getOrder_no())) {
            finishPaying(code, msg);
        }
    }

    private void finishPaying(int code, String msg) {
        RastarCallback callback;
        // Taken and cleared under the lock, so when two paths finish together only one gets the
        // callback and the other answers null.
        synchronized (RSGGPay.class) {
            callback = payingCallback;
            payingPayload = null;
            payingCallback = null;
        }
        // Called outside the lock, so the caller's code never runs while the lock is held.
        RastarResult.onResult(callback, code, msg, null);
    }
}
