/*
 * A single shared instance wraps one Play billing client. build must run before any other call,
 * since refresh, queryPurchases and handlePurchase use the client it creates. refresh connects the
 * client, records readiness in a static flag and tells every registered listener the setup
 * outcome, marking whether it was the listener under the caller's tag. queryPurchases checks that
 * flag before touching the client, and handlePurchase reports only failed acknowledgements to the
 * listeners.
 */
package com.syvitia.googlepay;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.billing.listener.OnGoogleBillingListener;

/**
 * The app's link to Google Play billing: connects the billing client, tells the registered
 * listeners whether billing is ready, lists the purchases and acknowledges subscriptions. Where
 * Play billing cannot be reached the setup fails, nothing is ready and there are no purchases.
 */
public class GoogleBillingUtil {
    /**
     * SETUP marks failed connections and SUBSCOMSUME marks failed subscription acknowledgements in
     * onFail.
     */
    public enum GoogleBillingListenerTag {
        SETUP,
        SUBSCOMSUME
    }

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();
    /**
     * Static and volatile so isBillingReady reads the latest value from any thread; refresh sets
     * it and a service disconnect clears it.
     */
    private static volatile boolean billingReady;
    /**
     * Keyed by tag: registering again under a tag replaces its listener, and iteration keeps
     * first-registration order.
     */
    private final Map<String, OnGoogleBillingListener> listeners = new LinkedHashMap<>();
    private BillingClient billingClient;

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isBillingReady() {
        return billingReady;
    }

    public synchronized void addOnGoogleBillingListener(String tag, OnGoogleBillingListener listener) {
        listeners.put(tag, listener);
    }

    public synchronized GoogleBillingUtil build(Context context) {
        // The client is created only once; later calls reuse it, so a different context passed
        // later has no effect.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .enablePendingPurchases()
                    .setListener((result, purchases) -> { })
                    .build();
        }
        return this;
    }

    /** Connects when not connected; the listeners hear of the outcome. */
    public void refresh(final String tag) {
        // An already connected client is reported as a success at once, without reconnecting.
        if (billingClient.isReady()) {
            billingReady = true;
            notifySetup(tag, null);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any response code other than OK counts as a failed setup and is passed on with
                // its debug message.
                billingReady = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                notifySetup(tag, billingReady ? null : result);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared here; no listener is told of the disconnect.
                billingReady = false;
            }
        });
    }

    private synchronized void notifySetup(String tag, BillingResult failure) {
        for (Map.Entry<String, OnGoogleBillingListener> entry : listeners.entrySet()) {
            // isSelf lets each listener tell a refresh it started apart from one started under
            // another tag.
            boolean isSelf = entry.getKey().equals(tag);
            if (failure == null) {
                entry.getValue().onSetupSuccess(isSelf);
            } else {
                entry.getValue().onFail(GoogleBillingListenerTag.SETUP, failure.getResponseCode(), failure.getDebugMessage(), isSelf);
            }
        }
    }

    /** The in-app and subscription purchases; none while billing is not ready. */
    @SuppressWarnings("deprecation")
    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        if (!billingReady) {
            return purchases;
        }
        // In-app purchases are added first, then subscriptions; a null list for either type is
        // skipped.
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            Purchase.PurchasesResult result = billingClient.queryPurchases(type);
            if (result.getPurchasesList() != null) {
                purchases.addAll(result.getPurchasesList());
            }
        }
        return purchases;
    }

    /** Acknowledges a bought subscription; a failure goes to the listeners as SUBSCOMSUME. */
    public void handlePurchase(final String tag, String purchaseToken, String orderId) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(params, result -> {
            // A successful acknowledgement is silent; on failure every listener hears it, with the
            // order id and a colon before the debug message.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                synchronized (GoogleBillingUtil.this) {
                    for (Map.Entry<String, OnGoogleBillingListener> entry : listeners.entrySet()) {
                        entry.getValue().onFail(GoogleBillingListenerTag.SUBSCOMSUME, result.getResponseCode(),
                                orderId + ": " + result.getDebugMessage(), entry.getKey().equals(tag));
                    }
                }
            }
        });
    }
}
