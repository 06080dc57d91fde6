/*
 * Serves the SDK's pay routes from memory: a common token gates the currency limit and order
 * creation, and each order waits in orders until the notify route matches a receipt to it and
 * marks it delivered once.
 */
package com.solrotra.stub;

import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.framework.utils.SDKUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.YearMonth;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pay endpoints of the loopback stand-in (see StubServer): common token, create order, currency
 * limit, and the delivery notify URL the orders name. Orders live in memory; a paid order is
 * confirmed once its store receipt matches it. Tests set the server's rules with their own calls
 * (forbidPay, requireAgeConfirm, setDeliveryOpen, setWebPay).
 */
public final class PayEndpoints {

    public static final String PATH_NOTIFY = "/api/pay/notify/google";
    public static final String PATH_WEB_PAY = "/page/pay/web";
    /** Device id that sends an order to the web pay route (CreateOrderCallback). */
    private static final String WEB_PAY_ID = "0FGX3kuc";

    /** One order: what it sells, to whom, and whether it is delivered. */
    public static final class Order {
        public final String orderNo;
        public final String productId;
        public final long amount;
        public final String account;
        public final YearMonth month = YearMonth.now();
        public volatile boolean delivered;

        Order(String orderNo, String productId, long amount, String account) {
            this.orderNo = orderNo;
            this.productId = productId;
            this.amount = amount;
            this.account = account;
        }
    }

    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Set<String> forbiddenRoles = ConcurrentHashMap.newKeySet();
    private static final Set<String> ageConfirmRoles = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger orderCount = new AtomicInteger();
    /** An account's delivered amount per month may not pass this (6005). */
    private static final long MONTHLY_LIMIT = 10000;
    private static volatile boolean deliveryOpen = true;
    private static volatile boolean webPay = false;

    private PayEndpoints() {
    }

    /** Orders of this role are refused with 1524. */
    public static void forbidPay(String roleId) {
        forbiddenRoles.add(roleId);
    }

    /** The role's next order asks for the payer's age (6004) first. */
    public static void requireAgeConfirm(String roleId) {
        ageConfirmRoles.add(roleId);
    }

    /** While closed, the notify URL answers 5100 and delivers nothing. */
    public static void setDeliveryOpen(boolean open) {
        deliveryOpen = open;
    }

    /** New orders take the web pay route. */
    public static void setWebPay(boolean on) {
        webPay = on;
    }

    static void register(final StubServer server) {
        orders.clear();
        tokens.clear();
        forbiddenRoles.clear();
        ageConfirmRoles.clear();
        deliveryOpen = true;
        webPay = false;
        server.route(ApiUrl.PATH_COMMON_TOKEN, req -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            return StubServer.sdk(200, "success", token);
        });
        server.route(ApiUrl.PATH_PAY_CURRENCY_LIMIT, req -> {
            if (!tokens.contains(req.get("token"))) {
                return StubServer.sdk(400, "Invalid token", null);
            }
            JSONObject limits = new JSONObject();
            limits.put("TWD", MONTHLY_LIMIT);
            return StubServer.sdk(200, "success", SDKUtils.encodeSpecial(new JSONObject().put("month_limit", limits).toString()));
        });
        server.route(ApiUrl.PATH_PAY_ORDER, req -> createOrder(server, req));
        server.route(PATH_NOTIFY, PayEndpoints::notifyDelivery);
    }

    private static StubServer.Response createOrder(StubServer server, StubServer.Request req) throws JSONException {
        if (!tokens.contains(req.get("token"))) {
            return StubServer.sdk(400, "Invalid token", null);
        }
        String account = req.get("access_token");
        if (account.isEmpty()) {
            return StubServer.sdk(400, "Not logged in", null);
        }
        long amount;
        try {
            amount = (long) Double.parseDouble(req.get("order_amt"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return StubServer.sdk(400, "Invalid amount: " + req.get("order_amt"), null);
        }
        String roleId = req.get("role_id");
        if (forbiddenRoles.contains(roleId)) {
            return StubServer.sdk(1524, "Payment is not available for this role.", null);
        }
        if (ageConfirmRoles.remove(roleId)) {
            return StubServer.sdk(6004, "Please confirm your age before paying.", null);
        }
        long paid = 0;
        for (Order order : orders.values()) {
            if (order.delivered && order.account.equals(account) && order.month.equals(YearMonth.now())) {
                paid += order.amount;
            }
        }
        if (paid + amount > MONTHLY_LIMIT) {
            return StubServer.sdk(6005, "Monthly pay amount limit reached.", null);
        }
        String currency = req.get("currency").isEmpty() ? "TWD" : req.get("currency");
        String orderNo = "R" + System.currentTimeMillis() + "-" + orderCount.incrementAndGet();
        String productId = currency.toLowerCase() + "_" + amount;
        orders.put(orderNo, new Order(orderNo, productId, amount, account));

        JSONObject cchData = new JSONObject();
        cchData.put("product_id", productId);
        cchData.put("notify_url", server.baseUrl() + PATH_NOTIFY);
        cchData.put("trace_ext", req.get("app_order_no"));
        JSONObject device = new JSONObject();
        device.put("id", webPay ? WEB_PAY_ID : req.get("device_id"));
        device.put("rs_url", webPay ? server.baseUrl() + PATH_WEB_PAY : "");
        device.put("other_pay", webPay ? "Web top-up" : "");
        JSONObject tradeData = new JSONObject();
        tradeData.put("r_order_no", orderNo);
        tradeData.put("order_amt", req.get("order_amt"));
        tradeData.put("currency", currency);
        tradeData.put("app_order_no", req.get("app_order_no"));
        tradeData.put("role_id", roleId);
        tradeData.put("server_id", req.get("server_id"));
        JSONObject data = new JSONObject();
        data.put("r_order_no", orderNo);
        data.put("cch_data", cchData);
        data.put("device", SDKUtils.encodeSpecial(device.toString()));
        data.put("trade_data", tradeData);
        return StubServer.sdk(200, "success", data);
    }

    /** Confirms an order against its store receipt; consume_code 200 lets the item be consumed. */
    private static StubServer.Response notifyDelivery(StubServer.Request req) throws Exception {
        if (!deliveryOpen) {
            return StubServer.sdk(5100, "Delivery service unavailable.", null);
        }
        Order order = orders.get(req.get("r_order_no"));
        if (order == null) {
            return StubServer.sdk(4004, "Order not found.", null);
        }
        String receipt = req.get("receipt_data");
        JSONObject purchase;
        try {
            purchase = new JSONObject(receipt);
        } catch (JSONException e) {
            return StubServer.sdk(4005, "Invalid receipt.", null);
        }
        // Play Billing signs the purchase JSON with the app's RSA key, while this stub expects
        // only the Base64 SHA-256 digest of the receipt text.
        String sign = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(receipt.getBytes(StandardCharsets.UTF_8)));
        if (!sign.equals(req.get("receipt_sign"))
                || !order.productId.equals(purchase.optString("productId"))
                || !order.productId.equals(req.get("product_id"))
                || !order.orderNo.equals(purchase.optString("obfuscatedProfileId"))
                || purchase.optInt("purchaseState", -1) != 0) {
            return StubServer.sdk(4005, "Receipt does not match the order.", null);
        }
        JSONObject data = new JSONObject().put("consume_code", 200);
        synchronized (order) {
            if (order.delivered) {
                return StubServer.sdk(201, "Order already delivered.", data);
            }
            order.delivered = true;
        }
        return StubServer.sdk(200, "Delivered.", data);
    }
}
