/*
 * Drives the RNPurchases module against the billing classes, whose store lives in static fields of
 * PlayStoreStandIn. Each test sets products, owned purchases and outcomes there, then brings the
 * connection up with host.resume(). It then reads a callback's arguments, a promise string, or the
 * last JavaScript call the host recorded. Purchase results arrive as PurchaseUpdated or
 * PurchasesRestored events, not through the promise.
 */
package com.obnozo.dkids.purchases;

import android.util.Base64;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.obnozo.dkids.example.ReactHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.obnozo.dkids.example.ReactHost.array;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RNPurchasesModuleTest {
  private static final String SKU = "aa_monthly_subscription_01";
  /**
   * purchaseTime 1700000000000 reaches JavaScript as a double, so the expected events print it as
   * 1.7E12.
   */
  private static final String PURCHASE_JSON =
      "{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU + "\",\"purchaseTime\":1700000000000}";
  private final ReactHost host = new ReactHost();

  /**
   * The store fields are static and outlive a test, so after each one they go back to
   * USER_CANCELED, setup OK and empty lists.
   */
  @After
  public void resetStore() {
    PlayStoreStandIn.reset();
  }

  private void connect() {
    host.resume();
    host.call("RNPurchases", "connect");
  }

  /**
   * Gives null when the host recorded no JavaScript call at all.
   */
  private String lastEvent() {
    List<String> calls = host.jsCalls();
    return calls.isEmpty() ? null : calls.get(calls.size() - 1);
  }

  @Test
  public void canMakePaymentsOnceTheBillingConnectionIsUp() {
    // Callback arguments come back as a list: false before resume brings the connection up, true
    // after.
    assertEquals(Arrays.asList(false), host.callback("RNPurchases", "canMakePayments"));
    host.resume();
    assertEquals(Arrays.asList(true), host.callback("RNPurchases", "canMakePayments"));
  }

  @Test
  public void loadProductsListsSubscriptionsWithTheirPrice() throws Exception {
    PlayStoreStandIn.addProduct(new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"subs\",\"title\":\"Monthly\","
        + "\"description\":\"All videos\",\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\"}"));
    host.resume();
    // The arguments are [error, products] with a null error, and price is price_amount_micros /
    // 1,000,000 (4990000 → 4.99). querySkuDetailsAsync matches on type, so the module must ask for
    // "subs".
    assertEquals("[null, [{identifier=" + SKU + ", title=Monthly, description=All videos, currencyCode=USD, price=4.99, "
        + "priceString=$4.99}]]", host.callback("RNPurchases", "loadProducts", array(SKU)).toString());
  }

  @Test
  public void loadProductsReportsAFailedConnection() {
    PlayStoreStandIn.setSetupResponse(BillingResponse.BILLING_UNAVAILABLE);
    // There is no resume here, yet a setup attempt still happens: the message ends in 3, the
    // BILLING_UNAVAILABLE code.
    assertEquals("[{message=Error connecting to Play Store 3}, null]",
        host.callback("RNPurchases", "loadProducts", array(SKU)).toString());
    assertEquals("reject: deviceInvalid Error connecting to Play Store", host.promise("RNPurchases", "purchaseProduct", SKU));
    host.call("RNPurchases", "restorePurchases");
    assertEquals("RCTDeviceEventEmitter.emit [PurchasesRestored, {status=failed, errorCode=deviceInvalid}]", lastEvent());
  }

  @Test
  public void aPaidPurchaseCompletesWithItsReceipt() throws Exception {
    PlayStoreStandIn.setPurchaseOutcome(BillingResponse.OK, new Purchase(PURCHASE_JSON, "signature"));
    connect();
    // The promise resolves with null; the purchase itself arrives as the event checked below.
    assertEquals("resolve: null", host.promise("RNPurchases", "purchaseProduct", SKU));
    // The receipt is the purchase's original JSON as UTF-8, in Base64 without line breaks.
    String receipt = Base64.encodeToString(PURCHASE_JSON.getBytes("UTF-8"), Base64.NO_WRAP);
    assertEquals("RCTDeviceEventEmitter.emit [PurchaseUpdated, {status=complete, purchase={transactionDate=1.7E12, "
        + "transactionIdentifier=GPA.1, productIdentifier=" + SKU + ", transactionReceipt=" + receipt + "}}]", lastEvent());
  }

  @Test
  public void anAlreadyOwnedItemCompletesOnlyWhenItIsOwned() throws Exception {
    // With nothing owned, ITEM_ALREADY_OWNED fails. Once the store lists the SKU as owned, the
    // same code completes with that purchase.
    PlayStoreStandIn.setPurchaseOutcome(BillingResponse.ITEM_ALREADY_OWNED, null);
    connect();
    host.promise("RNPurchases", "purchaseProduct", SKU);
    assertEquals("RCTDeviceEventEmitter.emit [PurchaseUpdated, {status=failed, errorCode=itemAlreadyOwned}]", lastEvent());
    PlayStoreStandIn.addOwnedPurchase(new Purchase(PURCHASE_JSON, "signature"));
    host.promise("RNPurchases", "purchaseProduct", SKU);
    assertTrue(lastEvent(), lastEvent().contains("status=complete") && lastEvent().contains("productIdentifier=" + SKU));
  }

  @Test
  public void updatesAreDroppedAfterDisconnect() {
    connect();
    host.call("RNPurchases", "disconnect");
    host.promise("RNPurchases", "purchaseProduct", SKU);
    // The outcome is still the reset default, USER_CANCELED, yet after disconnect no JavaScript
    // call is recorded at all.
    assertEquals(null, lastEvent());
  }

  @Test
  public void responseCodesMapToJavaScriptErrorCodes() {
    connect();
    // codes[i] must map to errors[i]. Several codes share one JavaScript code; for example,
    // FEATURE_NOT_SUPPORTED and BILLING_UNAVAILABLE both give deviceInvalid.
    int[] codes = { BillingResponse.FEATURE_NOT_SUPPORTED, BillingResponse.BILLING_UNAVAILABLE,
        BillingResponse.SERVICE_DISCONNECTED, BillingResponse.SERVICE_UNAVAILABLE, BillingResponse.USER_CANCELED,
        BillingResponse.ITEM_UNAVAILABLE, BillingResponse.DEVELOPER_ERROR, BillingResponse.ITEM_NOT_OWNED,
        BillingResponse.ERROR };
    String[] errors = { "deviceInvalid", "deviceInvalid", "serviceUnavailable", "serviceUnavailable", "canceled",
        "itemUnavailable", "configInvalid", "itemNotOwned", "unknown" };
    // One connection serves every round. The outcome changes before each purchase, and only the
    // newest event is checked.
    for (int i = 0; i < codes.length; i++) {
      PlayStoreStandIn.setPurchaseOutcome(codes[i], null);
      host.promise("RNPurchases", "purchaseProduct", SKU);
      assertEquals("RCTDeviceEventEmitter.emit [PurchaseUpdated, {status=failed, errorCode=" + errors[i] + "}]", lastEvent());
    }
  }

  @Test
  public void restorePurchasesSendsTheOwnedSubscriptions() throws Exception {
    PlayStoreStandIn.addOwnedPurchase(new Purchase(PURCHASE_JSON, "signature"));
    host.resume();
    host.call("RNPurchases", "restorePurchases");
    // Only the start is compared, since the purchase entry goes on with its receipt.
    assertTrue(lastEvent(), lastEvent().startsWith("RCTDeviceEventEmitter.emit [PurchasesRestored, {status=complete, "
        + "purchases=[{transactionDate=1.7E12, transactionIdentifier=GPA.1, productIdentifier=" + SKU));
  }
}
