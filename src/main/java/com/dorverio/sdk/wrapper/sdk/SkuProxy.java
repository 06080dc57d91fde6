/*
 * Queries the SDK for details of a delimited list of product ids and returns them to the game
 * script as a respSkuDetails call. init must run first so the callback has an activity through
 * which to run script. Each product is reduced to six fields, with "price" renamed "amount".
 */
package com.dorverio.sdk.wrapper.sdk;

import com.dorverio.sdk.wrapper.runtime.RuntimeActivity;
import com.dorverio.sdk.wrapper.utils.LogUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuProxy {
    private static SkuProxy instance;

    public static SkuProxy getInstance() {
        if (instance == null) {
            instance = new SkuProxy();
        }
        return instance;
    }

    private RuntimeActivity mActivity;


    private SkuProxy() {

    }

    public void init(RuntimeActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 获取商品详情
     *
     * @param skuList
     */
    public void querySkuDetailsAsync(String skuList, String splitSymbol) {
        // splitSymbol is a regular expression: "," turns "a,b" into ["a","b"], while an unescaped
        // "|" would split between every character, so it needs "\\|". Trailing empty entries are
        // dropped.
        String[] arraySku = skuList.split(splitSymbol);
        RastarSDKProxy.getInstance().queryProductDetailsAsync("GOOGLE", Arrays.asList(arraySku), new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                // Only code 200 counts as success; any other code is logged, and the game script
                // gets no call.
                if (200 == rastarResult.code) {
                    LogUtils.log(String.format("查询%s商品成功： %s", "GOOGLE", rastarResult.data));
                    JSONArray jsonArray = new JSONArray();
                    try {
                        JSONArray arrays = new JSONArray(rastarResult.data);
                        for (int i = 0; i < arrays.length(); i++) {
                            JSONObject jsonObject = arrays.getJSONObject(i);
                            // getString throws if any item lacks one of these keys, which aborts
                            // the whole batch: only a log line is written and no script call is
                            // made.
                            String skuId = jsonObject.getString("productId");
                            String price = jsonObject.getString("price");
                            JSONObject itemJSONObject = new JSONObject();
                            itemJSONObject.put("productId", skuId);
                            itemJSONObject.put("amount", price);
                            itemJSONObject.put("title", jsonObject.getString("title"));
                            itemJSONObject.put("description", jsonObject.getString("description"));
                            itemJSONObject.put("price_currency_code", jsonObject.getString("price_currency_code"));
                            itemJSONObject.put("price_amount_micros", jsonObject.getString("price_amount_micros"));
                            // Each item is added as a JSON string rather than an object, so the
                            // script receives an array of strings such as
                            // ["{\"productId\":\"a\",...}"] and must parse each one.
                            jsonArray.put(itemJSONObject.toString());
                        }
                        final String msg = "mx.SDKMgr.getInstance().respSkuDetails(" + jsonArray + ")";
                        sendLog("querySkuDetailsAsync msg -> " + jsonArray);
                        // The activity is read from the singleton, which is the one init stored.
                        SkuProxy.getInstance().mActivity.onCallJsFunction(msg);
                    } catch (JSONException e) {
                        sendLog("querySkuDetailsAsync msg -> " + e.toString());
                    }
                } else {
                    LogUtils.log(String.format("%s商品信息查询失败", "GOOGLE"));
                }
            }
        });
    }

    private static void sendLog(String msg) {
        LogUtils.log("SKUProxy --> " + msg);
    }
}
