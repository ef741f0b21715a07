// Stand-in for Play Billing 1.x (com.android.billingclient.api): served Billing 4+ is another API; members this project calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

// The stand-in store's state; only tests call these.
public final class PlayStoreStandIn {
    static final List<SkuDetails> products = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    static int outcomeCode = BillingClient.BillingResponse.USER_CANCELED;
    static Purchase outcomePurchase;
    static int setupResponse = BillingClient.BillingResponse.OK;

    private PlayStoreStandIn() { }

    public static void addProduct(SkuDetails product) {
        products.add(product);
    }

    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static void setPurchaseOutcome(int responseCode, Purchase purchaseOrNull) {
        outcomeCode = responseCode;
        outcomePurchase = purchaseOrNull;
    }

    public static void setSetupResponse(int code) {
        setupResponse = code;
    }

    public static void reset() {
        products.clear();
        owned.clear();
        setPurchaseOutcome(BillingClient.BillingResponse.USER_CANCELED, null);
        setupResponse = BillingClient.BillingResponse.OK;
    }
}
