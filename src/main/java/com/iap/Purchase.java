package com.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The item and token of a purchase, read from the store's purchase JSON.
 */
public class Purchase {

    String sku;
    String token;

    public Purchase(String itemType, String signature, String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.getString("productId");
        token = o.getString("purchaseToken");
    }
}
