/*
 * Runs the Play Billing purchase flow for a pay screen, with shared state kept in this object.
 * init creates the billing client once and connects it; the ready flag gates every later purchase
 * and recheck. startPurchase looks up the product and opens the Play purchase sheet; Play's answer
 * arrives in onPurchasesUpdated. That answer, and the recheck queries for purchases the user
 * already owns, both pass through order, which parks each purchase in the verifying list. The
 * screen's later onVerifyResult call empties that list and consumes or acknowledges what it held,
 * so setDataListener and init must come before any purchase.
 */
package app.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cylerix.android.videoeditor.R;
import com.cylerix.core.api.entities.PayItemInfo;
import com.cylerix.core.module.CoreService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.payment.listener.PayCallback;

/**
 * The Play purchase flow of one pay screen: keeps its pay items and the selected one, buys it
 * through Play Billing, hands each bought order to the screen (PayCallback.onOrderResult) for the
 * server to verify, and acknowledges or consumes it once the server says yes (onVerifyResult).
 * Nothing counts as bought until the server has verified it.
 */
public class PurchaseManager implements PurchasesUpdatedListener {
    public static final int codeInitError = 1;
    public static final int codeNetworkError = 2;
    public static final int codeVerifyError = 3;
    public static final int codeVerifyFailed = 4;
    public static final int codeRelatedProperties = 5;
    public static final int codePurchaseRecord = 6;

    /**
     * Every callback checks this for null; while none is set, order returns early, so bought
     * purchases are neither parked for verification nor reported.
     */
    private PayCallback dataListener;
    private final ArrayList<PayItemInfo> payItems = new ArrayList<>();
    private PayItemInfo selectedItem;
    private int paySource;
    private List<Integer> paySources;
    private String tag;
    /** 2: bought items are consumed after verification (minutes, templates); else acknowledged. */
    private int restoreMode;
    /**
     * The source sent with purchases from the purchase sheet; purchases found by the recheck
     * methods carry 1 instead.
     */
    private int payResultSource = -1;
    /**
     * Both start empty, so subs is false for every purchase until setSubSkus is called, and
     * consumeInapp hands nothing on until setInappSkus is called.
     */
    private String[] inappSkus = new String[0];
    private String[] subSkus = new String[0];
    private Activity activity;
    private BillingClient billingClient;
    private boolean ready;
    /**
     * Purchases handed to the screen and awaiting the server's answer; read and written only
     * inside synchronized (verifying).
     */
    private final List<Purchase> verifying = new ArrayList<>();

    public void init(int paySource, List<Integer> paySources, String tag, Activity activity) {
        this.paySource = paySource;
        this.paySources = paySources;
        this.tag = tag;
        this.activity = activity;
        // The client and its purchase listener are built once; later init calls reuse the client
        // and only reconnect it.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .enablePendingPurchases().setListener(this).build();
        }
        // The connection completes asynchronously: ready stays false until setup returns OK, so a
        // purchase started before that fails at once.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                ready = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (ready && dataListener != null) {
                    dataListener.onConnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
                if (dataListener != null) {
                    dataListener.onDisconnected();
                }
            }
        });
    }

    /** Buys the item (a subscription for VIP items, powerType 1; else a one-time product). */
    public void startPurchase(final PayItemInfo item) {
        // The item is stored before the null check, so passing null clears the selection and
        // returns without reporting a failure.
        selectedItem = item;
        if (item == null) {
            return;
        }
        if (!ready || activity == null) {
            fail();
            return;
        }
        // For example, powerType 1 is looked up as a subscription; any other value, including 0,
        // is looked up as a one-time product.
        final String type = item.powerType == 1 ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(item.itemId)).setType(type).build();
        // Only one product id is requested, so only the first entry of the reply is used; the
        // purchase sheet must be opened from the UI thread, hence runOnUiThread.
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                fail();
                return;
            }
            SkuDetails sku = details.get(0);
            activity.runOnUiThread(() -> billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(sku).build()));
        });
    }

    /** Buys the selected item. */
    public void purchase() {
        startPurchase(selectedItem);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any response other than OK counts as a failure, including a purchase the user cancelled.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            fail();
            return;
        }
        for (Purchase purchase : purchases) {
            order(purchase, payResultSource);
        }
    }

    private void order(Purchase purchase, int source) {
        // Pending purchases are skipped here and only reach verification if a later update or
        // recheck finds them purchased.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || dataListener == null) {
            return;
        }
        synchronized (verifying) {
            verifying.add(purchase);
        }
        dataListener.onPurchaseResult(true, "", false);
        // Only the purchase's first product id is passed on.
        dataListener.onOrderResult(purchase.getPackageName(), purchase.getSkus().get(0), purchase.getPurchaseToken(), source);
    }

    private void fail() {
        if (dataListener != null) {
            dataListener.onPurchaseResult(false, null, false);
            dataListener.onError();
        }
    }

    /** The server's answer for the orders handed on; result 0 means verified. */
    public void onVerifyResult(int result, int source) {
        List<Purchase> done;
        synchronized (verifying) {
            // The list is copied and cleared under the lock, so one answer settles every purchase
            // waiting, including those from rechecks; on a failed answer they are dropped without
            // being acknowledged or consumed.
            done = new ArrayList<>(verifying);
            verifying.clear();
        }
        if (result != 0) {
            fail();
            return;
        }
        for (Purchase purchase : done) {
            // Example: with restoreMode 2 and a product id outside subSkus, the purchase is
            // consumed so it can be bought again; otherwise it is acknowledged unless Play already
            // shows it acknowledged.
            if (restoreMode == 2 && !subs(purchase)) {
                // The results of consume and acknowledge are not checked.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (r, t) -> { });
            } else if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
            }
        }
        if (dataListener != null) {
            dataListener.onPurchaseResult(false, null, false);
            dataListener.onRestore();
        }
    }

    private boolean subs(Purchase purchase) {
        // Compares only the purchase's first product id with subSkus.
        return Arrays.asList(subSkus).contains(purchase.getSkus().get(0));
    }

    /** Hands on for verification the owned purchases of a type (of the given products, if any). */
    @SuppressWarnings("deprecation")
    private void recheck(String type, String[] skus, boolean all) {
        if (!ready) {
            return;
        }
        // The cached, synchronous query; nothing happens when the client is not ready or Play
        // returns no list.
        Purchase.PurchasesResult owned = billingClient.queryPurchases(type);
        if (owned.getPurchasesList() == null) {
            return;
        }
        for (Purchase purchase : owned.getPurchasesList()) {
            // A null skus accepts every product; all also takes purchases that are already
            // acknowledged, else only unacknowledged ones go on.
            boolean wanted = skus == null || Arrays.asList(skus).contains(purchase.getSkus().get(0));
            if (wanted && (all || !purchase.isAcknowledged())) {
                order(purchase, 1);
            }
        }
    }

    /** True once the billing client is connected. */
    public boolean isReady() {
        return ready;
    }

    /**
     * Unacknowledged one-time purchases of any product go to verification.
     */
    public void checkInappInApp() {
        recheck(BillingClient.SkuType.INAPP, null, false);
    }

    /**
     * Unacknowledged subscriptions of any product go to verification.
     */
    public void checkSubsInApp() {
        recheck(BillingClient.SkuType.SUBS, null, false);
    }

    /**
     * Owned one-time purchases of the inappSkus ids go to verification even when acknowledged, so
     * restoreMode 2 can consume them.
     */
    public void consumeInapp() {
        recheck(BillingClient.SkuType.INAPP, inappSkus, true);
    }

    /**
     * Only unacknowledged subscriptions of the subSkus ids go to verification.
     */
    public void consumeSubs() {
        recheck(BillingClient.SkuType.SUBS, subSkus, false);
    }

    /**
     * Every owned subscription goes to verification, acknowledged or not.
     */
    public void restorePurchases() {
        recheck(BillingClient.SkuType.SUBS, null, true);
    }

    /** A VIP account whose subscription Play no longer renews is asked to fix its payment. */
    @SuppressWarnings("deprecation")
    public void showGraceDialog() {
        if (!ready || activity == null || activity.isFinishing()
                || !CoreService.getInstance().getAccountModule().hasVipPrivilege()) {
            return;
        }
        List<Purchase> subs = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
        // Only the first subscription is checked; the dialog appears only when it is no longer
        // auto-renewing.
        if (subs == null || subs.isEmpty() || subs.get(0).isAutoRenewing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(R.string.uia_pay_grace)
                .setPositiveButton(android.R.string.ok, (d, w) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions"))))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // ready is cleared even without a client, so purchases and rechecks stay off until init
        // connects again.
        ready = false;
    }

    public void resetPayItems() {
        payItems.clear();
        selectedItem = null;
    }

    public ArrayList<PayItemInfo> getPayItems() {
        return payItems;
    }

    /** Keeps the same list object, which the screens' adapters show. */
    public void setPayItems(List<PayItemInfo> items) {
        // Skips the copy when given this same list, since clearing it first would empty the
        // source.
        if (items != payItems) {
            payItems.clear();
            payItems.addAll(items);
        }
    }

    public PayItemInfo getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(PayItemInfo item) {
        selectedItem = item;
    }

    public void setSelectedPosition(int position) {
        // A position outside the list clears the selection; for example, -1 or payItems.size()
        // gives null.
        selectedItem = position >= 0 && position < payItems.size() ? payItems.get(position) : null;
    }

    public void setDataListener(PayCallback listener) {
        dataListener = listener;
    }

    public PayCallback getDataListener() {
        return dataListener;
    }

    public int getPaySource() {
        return paySource;
    }

    public List<Integer> getPaySources() {
        return paySources;
    }

    public int getRestoreMode() {
        return restoreMode;
    }

    public void setRestoreMode(int restoreMode) {
        this.restoreMode = restoreMode;
    }

    public void setPayResultSource(int source) {
        payResultSource = source;
    }

    public String[] getInappSkus() {
        return inappSkus;
    }

    public void setInappSkus(String[] skus) {
        inappSkus = skus;
    }

    public String[] getSubSkus() {
        return subSkus;
    }

    public void setSubSkus(String[] skus) {
        subSkus = skus;
    }
}
