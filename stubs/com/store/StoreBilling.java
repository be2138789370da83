/*
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid: its
 * purchase screen returns no purchase, and consuming an item that wasn't bought fails. Only a
 * test's own call to setPaid changes that. It holds no key and signs nothing.
 */
package com.store;

import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class StoreBilling {

    public static final String ACTION_PURCHASE = "com.store.PURCHASE";
    public static final String EXTRA_ITEM = "item_id";
    public static final String EXTRA_PURCHASE_DATA = "purchase_data";
    public static final String EXTRA_SIGNATURE = "purchase_signature";

    private static final Set<String> paidItems = new HashSet<>();
    private static final Set<String> soldTokens = new HashSet<>();
    private static boolean connected;

    public static void setPaid(String itemId) {
        paidItems.add(itemId);
    }

    public static void connect() {
        connected = true;
    }

    public static void disconnect() {
        connected = false;
    }

    public static Intent purchaseScreen(String itemId) {
        return new Intent(ACTION_PURCHASE).putExtra(EXTRA_ITEM, itemId);
    }

    /**
     * What the purchase screen started with purchaseScreen hands back: the purchase JSON, with an
     * empty signature, for an item set paid; nothing otherwise.
     */
    public static Intent answer(Intent screen) {
        String itemId = screen.getStringExtra(EXTRA_ITEM);
        if (!connected || !paidItems.contains(itemId))
            return new Intent();
        String token = itemId + "." + System.nanoTime();
        soldTokens.add(token);
        String json = "{\"productId\":\"" + itemId + "\",\"purchaseToken\":\"" + token + "\"}";
        return new Intent().putExtra(EXTRA_PURCHASE_DATA, json).putExtra(EXTRA_SIGNATURE, "");
    }

    /**
     * Succeeds once for each token that the store sold.
     */
    public static boolean consume(String purchaseToken) {
        return connected && soldTokens.remove(purchaseToken);
    }
}
