/*
 * Holds the consume code from the delivery reply. toString renders it as a one-key JSON object,
 * for example {"consume_code":200}.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

/**
 * Data of the delivery (receipt check) reply: consume_code 200 asks for the store item to be
 * consumed.
 */
public class RSCheckReceiptData {

    private int consume_code;

    public int getConsume_code() {
        return consume_code;
    }

    @Override
    public String toString() {
        return "{\"consume_code\":" + consume_code + "}";
    }
}
