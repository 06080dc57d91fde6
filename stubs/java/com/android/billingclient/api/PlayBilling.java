/*
 * Stand-in for Google Play Billing, written from RSGGPay's calls: nothing is owned at first, and a
 * purchase ends cancelled unless a test's own call sets purchases paid; the store's state is static.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Nothing leaves the device, unlike Google Play Billing: startConnection reports OK without
 * binding to the Play service, launchBillingFlow shows no purchase screen and posts its outcome at
 * once, and every result reaches its listener through a handler on the main thread.
 */
public final class PlayBilling {

    public static final int SERVICE_DISCONNECTED = -1;
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ITEM_NOT_OWNED = 8;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface SetupListener {
        void onSetupFinished(int responseCode);
    }

    public interface ProductDetailsListener {
        void onProductDetails(int responseCode, List<ProductDetails> details);
    }

    public interface PurchasesListener {
        void onPurchases(int responseCode, List<Purchase> purchases);
    }

    public interface ConsumeListener {
        void onConsumed(int responseCode, String purchaseToken);
    }

    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> consumedTokens = new ArrayList<>();
    private static boolean purchasesPaid = false;
    private static long purchaseAge = 0;
    private static int orderCount = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    public PlayBilling(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    /** A test's own call: purchases from now on are paid (true) or end cancelled (false). */
    public static synchronized void setPurchasesPaid(boolean paid) {
        purchasesPaid = paid;
    }

    /** A test's own call: paid purchases are dated this long before now. */
    public static synchronized void setPurchaseAge(long ageMillis) {
        purchaseAge = ageMillis;
    }

    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    public static synchronized List<String> getConsumedTokens() {
        return new ArrayList<>(consumedTokens);
    }

    /** The store as at first: nothing owned or consumed, purchases unpaid. */
    public static synchronized void reset() {
        owned.clear();
        consumedTokens.clear();
        purchasesPaid = false;
        purchaseAge = 0;
    }

    public void startConnection(final SetupListener setupListener) {
        ready = true;
        handler.post(() -> setupListener.onSetupFinished(OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetails(List<String> productIds, final ProductDetailsListener detailsListener) {
        if (!ready) {
            handler.post(() -> detailsListener.onProductDetails(SERVICE_DISCONNECTED, new ArrayList<>()));
            return;
        }
        final List<ProductDetails> details = new ArrayList<>();
        if (productIds != null) {
            for (String id : productIds) {
                if (id != null && !id.trim().isEmpty()) {
                    // Every nonblank id gets details here, whereas Play returns none for ids that
                    // are not set up as products of the app.
                    details.add(new ProductDetails(id.trim()));
                }
            }
        }
        handler.post(() -> detailsListener.onProductDetails(OK, details));
    }

    /**
     * Starts the purchase of one product; the outcome comes to the PurchasesUpdatedListener.
     */
    public int launchBillingFlow(Activity activity, String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        if (!ready) {
            return SERVICE_DISCONNECTED;
        }
        if (activity == null || productId == null || productId.isEmpty()) {
            return DEVELOPER_ERROR;
        }
        final Purchase purchase;
        synchronized (PlayBilling.class) {
            purchase = purchasesPaid ? newPurchase(productId, obfuscatedAccountId, obfuscatedProfileId) : null;
            if (purchase != null) {
                owned.add(purchase);
            }
        }
        handler.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(USER_CANCELED, null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                listener.onPurchasesUpdated(OK, list);
            }
        });
        return OK;
    }

    /** The purchases owned and not consumed. */
    public void queryPurchases(final PurchasesListener purchasesListener) {
        final int code = ready ? OK : SERVICE_DISCONNECTED;
        final List<Purchase> list = ready ? getOwnedPurchases() : new ArrayList<>();
        handler.post(() -> purchasesListener.onPurchases(code, list));
    }

    public void consume(final String purchaseToken, final ConsumeListener consumeListener) {
        int code = SERVICE_DISCONNECTED;
        if (ready) {
            code = ITEM_NOT_OWNED;
            synchronized (PlayBilling.class) {
                for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                    if (it.next().getPurchaseToken().equals(purchaseToken)) {
                        it.remove();
                        consumedTokens.add(purchaseToken);
                        code = OK;
                        break;
                    }
                }
            }
        }
        final int result = code;
        handler.post(() -> consumeListener.onConsumed(result, purchaseToken));
    }

    private Purchase newPurchase(String productId, String accountId, String profileId) {
        orderCount++;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                    orderCount, (int) (Math.random() * 10000), (int) (Math.random() * 10000), (int) (Math.random() * 100000)));
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis() - purchaseAge);
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", accountId == null ? "" : accountId);
            json.put("obfuscatedProfileId", profileId == null ? "" : profileId);
            json.put("quantity", 1);
            String text = json.toString();
            // The signature is a Base64 SHA-256 digest of the JSON, not an RSA signature made with
            // the app's Play key, so a check against that public key rejects it.
            return new Purchase(text, sign(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A product as the store describes it: the amount is the last number in its id (1 if none). */
    public static final class ProductDetails {
        private final String productId;
        private final String title;
        private final String description;
        private final String priceCurrencyCode;
        private final long priceAmountMicros;
        private final String formattedPrice;

        ProductDetails(String productId) {
            this.productId = productId;
            String name = productId.substring(productId.lastIndexOf('.') + 1).replace('_', ' ');
            this.title = name;
            this.description = "In-app product " + name;
            long units = 1;
            Matcher matcher = DIGITS.matcher(productId);
            while (matcher.find()) {
                try {
                    units = Long.parseLong(matcher.group());
                } catch (NumberFormatException e) {
                    units = 1;
                }
            }
            Currency currency;
            try {
                // The currency follows the device's default locale, falling back to USD for a
                // locale with no currency, while Play prices in the currency of the buyer's store
                // country.
                currency = Currency.getInstance(Locale.getDefault());
            } catch (IllegalArgumentException e) {
                currency = Currency.getInstance("USD");
            }
            this.priceCurrencyCode = currency.getCurrencyCode();
            this.priceAmountMicros = units * 1000000L;
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(currency);
            this.formattedPrice = format.format(units);
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    /** A purchase: the store's JSON record and its signature. */
    public static final class Purchase {
        private final String originalJson;
        private final String signature;

        /**
         * Any text is accepted, whereas the library's constructor throws JSONException for
         * malformed JSON; here each getter then gives an empty string or zero.
         */
        public Purchase(String originalJson, String signature) {
            this.originalJson = originalJson;
            this.signature = signature;
        }

        public String getOriginalJson() {
            return originalJson;
        }

        public String getSignature() {
            return signature;
        }

        public String getOrderId() {
            return json().optString("orderId");
        }

        public String getProductId() {
            return json().optString("productId");
        }

        public String getPurchaseToken() {
            return json().optString("purchaseToken");
        }

        public long getPurchaseTime() {
            return json().optLong("purchaseTime");
        }

        public String getObfuscatedProfileId() {
            return json().optString("obfuscatedProfileId");
        }

        private JSONObject json() {
            try {
                return new JSONObject(originalJson);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }
}
