/*
 * Checks purchase and consume error paths with the store's purchase screen answered inside the
 * test. An unpaid item and a paid item whose answer does not verify both end in the error
 * callback, as does consuming a token that was never sold, while malformed purchase JSON calls
 * nothing and a foreign request code is ignored.
 */
package snes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.iap.IAPMgr;
import com.store.StoreBilling;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class IAPTest extends JobTest {

    @Before
    public void initIAP() {
        JSBridge.setIAPCallback("onBought", "onIAPError");
        JSBridge.initIAP(GameActivity.IAP_BASE_64);
    }

    /** Buys itemID and hands back the store screen's answer as Android does. */
    void purchase(String itemID) {
        JSBridge.purchaseItem(itemID);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult hands the answer to the activity's onActivityResult with the request code
        // the screen was started with.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, StoreBilling.answer(screen));
    }

    @Test
    public void unpaidOrUnverifiedPurchaseGivesError() {
        purchase("coins");
        StoreBilling.setPaid("gems");
        purchase("gems");
        // The error text arrives form-encoded, with its space as +.
        assertEquals(Arrays.asList("onIAPError(\"Purchase+failed\");", "onIAPError(\"Purchase+failed\");"), evaluated());
    }

    @Test
    public void consumeOfUnsoldOrMalformedPurchaseFails() {
        JSBridge.consumeItem("", "not json");
        assertTrue(evaluated().isEmpty());
        JSBridge.consumeItem("", "{\"productId\":\"coins\",\"purchaseToken\":\"never.sold\"}");
        assertEquals(Arrays.asList("onIAPError(\"Consume+failed\");"), evaluated());
    }

    @Test
    public void otherRequestCodeChangesNothing() {
        activity.onActivityResult(IAPMgr.REQUEST_PURCHASE + 1, Activity.RESULT_OK, new Intent());
        assertTrue(evaluated().isEmpty());
    }
}
