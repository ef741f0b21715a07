// Stand-in for Play Billing 1.x (com.android.billingclient.api): served Billing 4+ is another API; members this project calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
