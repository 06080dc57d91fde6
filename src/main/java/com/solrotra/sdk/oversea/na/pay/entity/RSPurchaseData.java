/*
 * Keeps one purchase waiting for delivery and decides when it may be retried. The delivery loop
 * calls timePlus after each attempt. isDayLimit, isInvalid and getNotifyRetryDelay then decide
 * whether to try again, how soon, or to give up. toString serializes the whole object, counters
 * included, with Gson.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One store purchase waiting for delivery, as RSPurchaseDeliveryQueue keeps and stores it: the
 * store's purchase (T), its payload, and the delivery attempts made so far.
 */
public class RSPurchaseData<T> {

    /** A purchase older than this is out of date and is consumed without delivery. */
    private static final long VALID_PERIOD_MS = 3L * 24 * 60 * 60 * 1000;
    /** Delivery attempts allowed per day. */
    private static final int MAX_NOTIFY_TIMES_PER_DAY = 10;
    private static final long FIRST_RETRY_DELAY_MS = 5000L;
    private static final long MAX_RETRY_DELAY_MS = 10 * 60 * 1000L;

    private String orderId;
    private String productId;
    private long purchaseTime;
    private RSPayloadData payload;
    private T purchaseData;
    /**
     * Counts attempts over the purchase's whole life; it drives the retry delay.
     */
    private int notifyTimes;
    /**
     * Counts attempts on notifyDay only; it is reset when an attempt falls on a new day.
     */
    private int dayNotifyTimes;
    /**
     * The local date of the last attempt as yyyyMMdd; null until the first attempt.
     */
    private String notifyDay;
    private boolean consumed;

    public RSPurchaseData(String orderId, String productId, long purchaseTime, RSPayloadData payload, T purchaseData) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.payload = payload;
        this.purchaseData = purchaseData;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public RSPayloadData getPayload() {
        return payload;
    }

    public T getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(T purchaseData) {
        this.purchaseData = purchaseData;
    }

    public int getNotifyTimes() {
        return notifyTimes;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    /**
     * Counts one delivery attempt, in all and for today.
     */
    public void timePlus() {
        notifyTimes++;
        String today = today();
        // A new date restarts the day count. For example, with 10 attempts on one day, the first
        // attempt the next day sets dayNotifyTimes to 1.
        if (!today.equals(notifyDay)) {
            notifyDay = today;
            dayNotifyTimes = 0;
        }
        dayNotifyTimes++;
    }

    /**
     * True when today's delivery attempts are used up.
     */
    public boolean isDayLimit() {
        // Only the current date's count matters. If the last attempts were on an earlier day, the
        // limit is off again even before timePlus resets the count.
        return today().equals(notifyDay) && dayNotifyTimes >= MAX_NOTIFY_TIMES_PER_DAY;
    }

    /**
     * True when the purchase is older than the valid period.
     */
    public boolean isInvalid() {
        // Measured from purchaseTime in epoch milliseconds, so a changed device clock moves the
        // result.
        return System.currentTimeMillis() - purchaseTime > VALID_PERIOD_MS;
    }

    /**
     * No wait before the first attempt, then 5 s doubled with each attempt, at most 10 min.
     */
    public long getNotifyRetryDelay() {
        if (notifyTimes <= 0) {
            return 0;
        }
        // For example, notifyTimes 3 gives shift 2 and 20000 ms, while notifyTimes 8 gives 640000
        // ms, capped to 600000. The shift cap of 10 keeps the long shift small for large counts.
        int shift = Math.min(notifyTimes - 1, 10);
        return Math.min(FIRST_RETRY_DELAY_MS << shift, MAX_RETRY_DELAY_MS);
    }

    private static String today() {
        // Uses the device's default time zone, so the day boundary is local midnight.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    @Override
    public String toString() {
        // Includes purchaseData, so T must be something Gson can serialize.
        return new Gson().toJson(this);
    }
}
