/*
 * Bridges Google Play Billing subscriptions to React Native: JavaScript loads product details,
 * launches purchases and restores owned subscriptions, and results come back through callbacks,
 * promises or device events. Each billing request from JavaScript is wrapped in a OneShotTask and
 * passed to executeServiceRequest. When the service is marked connected the task runs at once;
 * otherwise the BillingClient is built lazily, a connection is started, and the task or its
 * handleError runs once setup finishes. Purchase outcomes arrive asynchronously in
 * onPurchasesUpdated and are emitted as PurchaseUpdated events only while JavaScript has called
 * connect. Host lifecycle callbacks open the connection on resume and close it on destroy.
 */
package com.obnozo.dkids.purchases;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obnozo.dkids.utils.CallbackWrapper;

import java.util.ArrayList;
import java.util.List;

public class RNPurchasesModule extends ReactContextBaseJavaModule implements PurchasesUpdatedListener, LifecycleEventListener {
    @Override
    public void onHostResume()
    {
        // Runs on every host resume. When the service is not marked connected this starts a
        // connection, and the task itself only logs, so its effect is to have the client ready
        // before JavaScript asks.
        executeServiceRequest(new OneShotTask()
        {
            @Override
            public void handleError(int resultCode)
            {
                Log.e(TAG, "Failed to setup store");
            }

            @Override
            public void run()
            {
                Log.d(TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    @Override
    public void onHostPause() { }

    @Override
    public void onHostDestroy()
    {
        // The listener is removed first so a destroyed host gets no further resume calls. The
        // client is only closed when it reports ready; otherwise its reference and the connected
        // flag are left as they were.
        mReactContext.removeLifecycleEventListener(this);
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            // Clearing the reference and the connected flag makes the next request build a fresh
            // client in startServiceConnection.
            mBillingClient = null;
            mIsServiceConnected = false;
        }
    }

    //region Initialization & Setup
    public RNPurchasesModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Registering here is what makes onHostResume open the billing connection.
        mReactContext.addLifecycleEventListener(this);
    }

    //endregion

    @ReactMethod
    public void connect()
    {
        // Opens the gate checked in onPurchasesUpdated; until this is called, purchase results are
        // dropped.
        mIsClientConnected = true;
    }

    @ReactMethod
    public void disconnect()
    {
        // Closes the gate again, so later purchase results are discarded, though the recent
        // purchase params are still cleared.
        mIsClientConnected = false;
    }

    @ReactMethod
    public void loadProducts(ReadableArray productIds, Callback callback)
    {
        CallbackWrapper cbWrapper = new CallbackWrapper(callback);

        executeServiceRequest(new OneShotTask()
        {
            @Override
            public void run()
            {
                // If no client exists, the request fails through this task's own handleError with
                // SERVICE_UNAVAILABLE instead of calling into a null client.
                if (mBillingClient == null) {
                    handleError(BillingClient.BillingResponse.SERVICE_UNAVAILABLE);
                    return;
                }
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < productIds.size(); i++) {
                    String productId = productIds.getString(i);
                    ids.add(productId);
                }

                // Only subscription SKUs are queried, matching the SUBS type used for purchases
                // and restores.
                SkuDetailsParams querySkuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(ids)
                        .setType(BillingClient.SkuType.SUBS)
                        .build();

                mBillingClient.querySkuDetailsAsync(querySkuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            handleError(responseCode);
                            return;
                        }
                        List<SkuDetails> products = new ArrayList<>();
                        WritableArray resolveProducts = Arguments.createArray();
                        // A null list or null entries are skipped, so the callback then gets an
                        // empty or shorter array rather than an error.
                        if (skuDetailsList != null) {
                            for (final SkuDetails product : skuDetailsList) {
                                if (product != null) {
                                    products.add(product);
                                    WritableMap productObject = Arguments.createMap();

                                    productObject.putString(EVENT_PROP_IDENTIFIER, product.getSku());
                                    productObject.putString(EVENT_PROP_TITLE, product.getTitle());
                                    productObject.putString(EVENT_PROP_DESCRIPTION, product.getDescription());
                                    productObject.putString(EVENT_PROP_CURRENCY_CODE, product.getPriceCurrencyCode());
                                    // Micros are converted to currency units; for example, 4990000
                                    // micros becomes 4.99. The formatted text is kept under
                                    // priceString.
                                    productObject.putDouble(EVENT_PROP_PRICE, product.getPriceAmountMicros() / 1000000.0);
                                    productObject.putString(EVENT_PROP_PRICE_STRING, product.getPrice());
                                    resolveProducts.pushMap(productObject);
                                }
                            }
                        }
                        // The cache is replaced wholesale by each successful load, even when the
                        // list is empty.
                        mProducts = products;
                        cbWrapper.invoke(null, resolveProducts);
                    }
                });
            }

            @Override
            public void handleError(int errorCode)
            {
                // The callback follows the (error, result) shape: the error is a map whose message
                // ends with the raw response code, and the result is null.
                cbWrapper.invoke(makeCallbackError("Error connecting to Play Store " + errorCode), null);
            }
        });
    }

    @ReactMethod
    public void purchaseProduct(final String productId, final Promise promise) {
        executeServiceRequest(new OneShotTask()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "Launching in-app purchase");
                if (mBillingClient == null) {
                    handleError(BillingClient.BillingResponse.SERVICE_UNAVAILABLE);
                    return;
                }

                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(productId).setType(BillingClient.SkuType.SUBS)
                        .build();

                // The params are remembered before launching so onPurchasesUpdated can recover the
                // SKU when Play answers ITEM_ALREADY_OWNED.
                mLastPurchaseParams = purchaseParams;
                int responseCode = mBillingClient.launchBillingFlow(mReactContext.getCurrentActivity(), purchaseParams);
                if (responseCode != BillingClient.BillingResponse.OK) {
                    handleError(responseCode);
                } else {
                    // Resolving means only that the purchase screen launched; the actual outcome
                    // arrives later as a PurchaseUpdated event.
                    promise.resolve(null);
                }
            }

            @Override
            public void handleError(int errorCode)
            {
                // Rejects with the mapped string code; for example, USER_CANCELED becomes
                // "canceled". The message is the same for every code.
                String errorStr = errorCodeForResponseCode(errorCode);
                promise.reject(errorStr, "Error connecting to Play Store");
            }
        });
    }

    @ReactMethod
    public void canMakePayments(Callback callback)
    {
        // True only after a setup has succeeded and the stored setup code is above
        // BILLING_MANAGER_NOT_INITIALIZED. Before any setup finishes the code is still -1, so the
        // answer is false.
        if (!this.mIsServiceConnected || mBillingClientResponseCode <= BILLING_MANAGER_NOT_INITIALIZED)
            callback.invoke(false);
        else
            callback.invoke(true);
    }

    @ReactMethod
    public void restorePurchases()
    {
        executeServiceRequest(new OneShotTask()
        {
            @Override
            public void run()
            {
                if (mBillingClient == null) {
                    handleError(BillingClient.BillingResponse.SERVICE_UNAVAILABLE);
                    return;
                }
                // Only subscriptions are listed, and each one is wrapped with its own Base64
                // receipt.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
                    handleError(result.getResponseCode());
                } else {
                    WritableArray purchaseinfo = Arguments.createArray();
                    List<Purchase> purchasesList = result.getPurchasesList();
                    for (Purchase purchase : purchasesList) {
                        purchaseinfo.pushMap(wrapPurchase(purchase));
                    }

                    WritableMap event = Arguments.createMap();
                    event.putString(EVENT_PROP_STATUS, EVENT_PROP_STATUS_COMPLETE);
                    event.putArray(EVENT_PROP_PURCHASES, purchaseinfo);
                    // The top-level receipt is left empty; receipts live inside each entry of
                    // purchases.
                    event.putString(EVENT_PROP_TRANSACTION_RECEIPT, "");
                    sendEvent(EVENT_PURCHASES_RESTORED, event);
                }
            }

            @Override
            public void handleError(int errorCode) {
                // Failure uses the same PurchasesRestored event with status failed, so JavaScript
                // listens to one event for both outcomes.
                WritableMap event = Arguments.createMap();
                event.putString(EVENT_PROP_STATUS, EVENT_PROP_STATUS_FAILED);
                event.putString(EVENT_PROP_ERROR_CODE, errorCodeForResponseCode(errorCode));
                sendEvent(EVENT_PURCHASES_RESTORED, event);
            }
        });
    }

    //region Handling Purchase Updates

    /**
     * PurchasesUpdatedListener implementation.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases)
    {
        // The params are taken and cleared before the gate check, so one launch's SKU never
        // carries into a later update, even when this update is dropped.
        BillingFlowParams recentPurchaseParams = mLastPurchaseParams;
        mLastPurchaseParams = null;

        if (!mIsClientConnected) {
            return;
        }

        if (responseCode == BillingClient.BillingResponse.OK) {
            // An OK code with a null list emits nothing.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    notifyUpdatedPurchase(purchase);
                }
            }
        } else {
            // An already owned item is reported as a completed purchase if it can be found
            if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED && recentPurchaseParams != null) {
                String sku = recentPurchaseParams.getSku();
                // Re-queries owned subscriptions. If none has the launched SKU, control falls
                // through and a failed event with itemAlreadyOwned is sent.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchasesList = result.getPurchasesList();
                for (Purchase purchase : purchasesList) {
                    if (TextUtils.equals(purchase.getSku(), sku)) {
                        notifyUpdatedPurchase(purchase);
                        // Returning after the first match keeps the error event below from also
                        // being sent.
                        return;
                    }
                }
            }
            notifyTransactionError(responseCode);
        }
    }

    private void notifyUpdatedPurchase(Purchase purchase)
    {
        // Each purchase gets its own PurchaseUpdated event with status complete.
        WritableMap wrappedPurchase = wrapPurchase(purchase);
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_PROP_STATUS, EVENT_PROP_STATUS_COMPLETE);
        event.putMap(EVENT_PROP_PURCHASE, wrappedPurchase);
        this.sendEvent(EVENT_PURCHASE_UPDATED, event);
    }
    //endregion

    //region Helpers
    interface OneShotTask extends Runnable {
        /**
         * run is called once the service is ready, and handleError gets a BillingResponse code
         * when setup fails. Tasks also call handleError themselves when no client exists.
         */
        void handleError(int errorCode);
    }

    /**
     * Sentinel kept in mBillingClientResponseCode until the first setup finishes.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    public void startServiceConnection(final OneShotTask task)
    {
        if (mBillingClient == null) {
            // The client is built lazily with this module as the purchases listener, so every
            // billing-flow result lands in onPurchasesUpdated. An existing client is reused for
            // reconnects.
            mBillingClient = BillingClient.newBuilder(mReactContext).setListener(this).build();
        }

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (task != null) {
                        task.run();
                    }
                } else {
                    if (task != null) {
                        task.handleError(responseCode);
                    }
                }
                // The code is stored after the task or its error handler has run; canMakePayments
                // reads it.
                mBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next executeServiceRequest reconnect instead of
                // running the task directly.
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(OneShotTask task)
    {
        // Only this flag decides. Requests made while a connection is still pending each start
        // their own startConnection.
        if (mIsServiceConnected) {
            task.run();
        } else {
            startServiceConnection(task);
        }
    }

    private WritableMap wrapPurchase(Purchase purchase)
    {
        String receiptStr = "";
        try {
          // NO_WRAP keeps the Base64 on one line. If encoding throws, the receipt stays the empty
          // string and the purchase is still reported.
          receiptStr = Base64.encodeToString(purchase.getOriginalJson().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception ex) { }

        WritableMap wrappedPurchase = Arguments.createMap();
        // The long purchase time goes through putDouble; a double holds integers up to 2^53
        // exactly, so the value is kept.
        wrappedPurchase.putDouble(EVENT_PROP_TRANSACTION_DATE, purchase.getPurchaseTime());
        wrappedPurchase.putString(EVENT_PROP_TRANSACTION_IDENTIFIER, purchase.getOrderId());
        wrappedPurchase.putString(EVENT_PROP_PRODUCT_IDENTIFIER, purchase.getSku());
        wrappedPurchase.putString(EVENT_PROP_TRANSACTION_RECEIPT, receiptStr);
        return wrappedPurchase;
    }

    private WritableMap makeCallbackError(String message)
    {
        WritableMap output = Arguments.createMap();
        output.putString(EVENT_PROP_MESSAGE, message);
        return output;
    }

    private void notifyTransactionError(int errorCode) {
        WritableMap event = Arguments.createMap();
        event.putString(EVENT_PROP_STATUS, EVENT_PROP_STATUS_FAILED);
        event.putString(EVENT_PROP_ERROR_CODE, errorCodeForResponseCode(errorCode));
        this.sendEvent(EVENT_PURCHASE_UPDATED, event);
    }

    /**
     * Events go out through the device event emitter, and JavaScript subscribes by these event
     * names.
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        mReactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    private String errorCodeForResponseCode(int responseCode)
    {
        // Any code not listed, including OK, maps to "unknown".
        String errorStr = ERROR_CODE_UNKNOWN;
        switch (responseCode) {
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                errorStr = ERROR_CODE_DEVICE_INVALID;
                break;
            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                errorStr = ERROR_CODE_SERVICE_UNAVAILABLE;
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                errorStr = ERROR_CODE_CANCELED;
                break;
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                errorStr = ERROR_CODE_ITEM_UNAVAILABLE;
                break;
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                errorStr = ERROR_CODE_CONFIG_INVALID;
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                errorStr = ERROR_CODE_ITEM_ALREADY_OWNED;
                break;
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                errorStr = ERROR_CODE_ITEM_NOT_OWNED;
                break;
        }
        return errorStr;
    }

    /**
     * Holds -1 until the first setup finishes, then the last setup response code.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    //endregion

    //region Class Props
    @Override
    public String getName()
    {
        return TAG;
    }

    /**
     * Null until the first request, and null again after a ready client is closed on destroy.
     */
    private BillingClient mBillingClient;

    /**
     * Set by a successful setup and cleared on disconnect or destroy; it alone decides whether
     * requests run at once.
     */
    private boolean mIsServiceConnected;
    private boolean mIsClientConnected;
    /**
     * SKU params of the most recent launch, consumed by the next onPurchasesUpdated.
     */
    private BillingFlowParams mLastPurchaseParams = null;

    private ReactApplicationContext mReactContext;
    /**
     * Replaced by each successful loadProducts.
     */
    List<SkuDetails> mProducts = new ArrayList<>();
    List<Purchase> mPurchases = new ArrayList<>();
    //endregion

    //region Constants
    private static final String TAG = "RNPurchases";

    /**
     * String codes sent to JavaScript in rejections and failed events.
     */
    private static final String ERROR_CODE_UNKNOWN = "unknown";
    private static final String ERROR_CODE_DEVICE_INVALID = "deviceInvalid";
    private static final String ERROR_CODE_SERVICE_UNAVAILABLE = "serviceUnavailable";
    private static final String ERROR_CODE_ITEM_ALREADY_OWNED = "itemAlreadyOwned";
    private static final String ERROR_CODE_ITEM_UNAVAILABLE = "itemUnavailable";
    private static final String ERROR_CODE_ITEM_NOT_OWNED = "itemNotOwned";
    private static final String ERROR_CODE_CANCELED = "canceled";
    private static final String ERROR_CODE_CONFIG_INVALID = "configInvalid";
    private static final String ERROR_CODE_REQUEST_INVALID = "requestInvalid";

    /**
     * Device event names that JavaScript listens for.
     */
    private static final String EVENT_PURCHASE_UPDATED = "PurchaseUpdated";
    private static final String EVENT_PURCHASES_RESTORED = "PurchasesRestored";

    private static final String EVENT_PROP_DESCRIPTION = "description";
    private static final String EVENT_PROP_IDENTIFIER = "identifier";
    private static final String EVENT_PROP_TITLE = "title";
    private static final String EVENT_PROP_CURRENCY_CODE = "currencyCode";
    private static final String EVENT_PROP_PRICE = "price";
    private static final String EVENT_PROP_PRICE_STRING = "priceString";

    private static final String EVENT_PROP_STATUS = "status";
    private static final String EVENT_PROP_STATUS_COMPLETE = "complete";
    private static final String EVENT_PROP_STATUS_FAILED = "failed";

    private static final String EVENT_PROP_ERROR_CODE = "errorCode";
    private static final String EVENT_PROP_PURCHASE = "purchase";
    private static final String EVENT_PROP_PRODUCT_IDENTIFIER = "productIdentifier";
    private static final String EVENT_PROP_TRANSACTION_RECEIPT = "transactionReceipt";
    private static final String EVENT_PROP_TRANSACTION_IDENTIFIER = "transactionIdentifier";
    private static final String EVENT_PROP_TRANSACTION_DATE = "transactionDate";
    private static final String EVENT_PROP_PURCHASES = "purchases";
    private static final String EVENT_PROP_MESSAGE = "message";
    //endregion
}
