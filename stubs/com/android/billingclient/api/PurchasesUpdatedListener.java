// Stand-in for Play Billing 1.x (com.android.billingclient.api): served Billing 4+ is another API; members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
