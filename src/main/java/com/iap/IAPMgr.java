/*
 * Runs in-app purchases: initBilling stores the public key and connects to the store,
 * onPurchaseItem opens the store's purchase screen for a result, and onActivityResult checks the
 * returned purchase JSON against its signature before telling the script. onConsumeItem spends a
 * purchase by its token and reports the item id on success. Success and error both go to the two
 * script callbacks set by setJSCallback, and an empty name suppresses the call. initBilling must
 * come before any purchase result, since verification decodes the stored key.
 */
package com.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.store.StoreBilling;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import snes.GameActivity;

/**
 * In-app purchases through the store. A purchase counts only when its JSON verifies against the
 * base64 public key given to initBilling.
 */
public class IAPMgr {

    /**
     * Request code given to startActivityForResult; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int REQUEST_PURCHASE = 10001;

    private static IAPMgr instance;

    private String base64Key = "";
    private String successCB = "", errorCB = "";

    public static IAPMgr instance() {
        if (instance == null)
            instance = new IAPMgr();
        return instance;
    }

    public void setJSCallback(String successCB, String errorCB) {
        this.successCB = successCB;
        this.errorCB = errorCB;
    }

    public void initBilling(String key) {
        base64Key = key;
        StoreBilling.connect();
    }

    public void destroy() {
        StoreBilling.disconnect();
    }

    public void onPurchaseItem(String itemID) {
        GameActivity.instance.startActivityForResult(StoreBilling.purchaseScreen(itemID), REQUEST_PURCHASE);
    }

    /**
     * Success gets {"signature":..., "itemInfo":...}, what consumeItem needs later.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE)
            return;
        String itemInfo = data == null ? null : data.getStringExtra(StoreBilling.EXTRA_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(StoreBilling.EXTRA_SIGNATURE);
        try {
            // A cancelled screen, missing data, a signature that does not match, or an exception
            // while verifying, such as a malformed key, all fall through to the single error call
            // below.
            if (resultCode == Activity.RESULT_OK && itemInfo != null && verify(itemInfo, signature)) {
                callJS(successCB, new JSONObject().put("signature", signature).put("itemInfo", itemInfo).toString());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callJS(errorCB, "Purchase failed");
    }

    public void onConsumeItem(Purchase purchase) {
        if (StoreBilling.consume(purchase.token))
            callJS(successCB, purchase.sku);
        else
            callJS(errorCB, "Consume failed");
    }

    /**
     * Rebuilds the RSA key from the base64, X.509-encoded key on each call and checks a
     * SHA1withRSA signature over the UTF-8 bytes of the purchase JSON.
     */
    private boolean verify(String itemInfo, String signature) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(itemInfo.getBytes("UTF-8"));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    private static void callJS(String js, String value) {
        if (js != null && !js.equals(""))
            GameActivity.instance.callJS(js, value);
    }
}
