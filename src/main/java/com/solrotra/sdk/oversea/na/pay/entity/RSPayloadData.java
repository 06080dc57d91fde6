/*
 * Holds the fields a store purchase is delivered against. They are set once in the constructor and
 * only read afterwards.
 */
package com.solrotra.sdk.oversea.na.pay.entity;

/**
 * What a store purchase is delivered against: the user, the product, the SDK order number and the
 * order's notify URL.
 */
public class RSPayloadData {

    private String uid;
    private String product_id;
    private String product_name;
    private String order_no;
    private String notify_url;

    /**
     * Stores the arguments as given, null included, in the order uid, product id, product name,
     * SDK order number and notify URL.
     */
    public RSPayloadData(String uid, String product_id, String product_name, String order_no, String notify_url) {
        this.uid = uid;
        this.product_id = product_id;
        this.product_name = product_name;
        this.order_no = order_no;
        this.notify_url = notify_url;
    }

    public String getUid() {
        return uid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getNotify_url() {
        return notify_url;
    }
}
