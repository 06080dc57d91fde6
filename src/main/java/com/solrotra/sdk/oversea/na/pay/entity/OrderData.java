/*
 * Holds an order as the SDK server's create-order reply gives it. It has no setters or
 * constructor, so the values stay as they were filled when the object was built from the reply.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

import java.util.Map;

/**
 * The SDK server's order (data of the create-order reply): the SDK order number, the channel's
 * data, the encoded device routing field and the trade data handed to the web pay page.
 */
public class OrderData {

    private String r_order_no;
    private CchData cch_data;
    /**
     * The device routing field, kept as the encoded string it arrives as.
     */
    private String device;
    /**
     * The key/value pairs handed on to the web pay page.
     */
    private Map<String, String> trade_data;

    public String getR_order_no() {
        return r_order_no;
    }

    public CchData getCch_data() {
        return cch_data;
    }

    public String getDevice() {
        return device;
    }

    public Map<String, String> getTrade_data() {
        return trade_data;
    }

    /**
     * The channel part of an order: the store's product id, the URL that confirms the delivery and
     * the channel's trace value.
     */
    public static class CchData {

        private String product_id;
        private String notify_url;
        private String trace_ext;

        public String getProduct_id() {
            return product_id;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getTrace_ext() {
            return trace_ext;
        }
    }
}
