// Stand-in for Play's billing library, which only talks to the Play Store's billing service. It is a
// store held in this process that answers unpaid: only a test's own call (setNextFlowState) makes a
// flow go through. Listeners hear back on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient
{
    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType
    {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // The store: every purchase made in it (its history), those still owned, and the flows launched.
    private static final List<Purchase> made = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<BillingFlowParams> flows = new ArrayList<>();
    // 0: the next flow is cancelled; else the Purchase.PurchaseState of the purchase it makes.
    private static int nextFlowState = 0;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    /**
     * The context is ignored, and no connection to the Play Store is made.
     */
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    /** Test only: the next flow makes a purchase in this state instead of being cancelled. */
    public static void setNextFlowState(int purchaseState)
    {
        nextFlowState = purchaseState;
    }

    /** Test only: the store holds an acknowledged subscription of this SKU. */
    public static void addAcknowledgedSubscription(String sku)
    {
        Purchase purchase = newPurchase(SkuType.SUBS, sku, Purchase.PurchaseState.PURCHASED, true);
        made.add(purchase);
        owned.add(purchase);
    }

    /** Test only: the flows launched so far. */
    public static List<BillingFlowParams> launchedFlows()
    {
        return new ArrayList<>(flows);
    }

    /** Test only: empties the store. */
    public static void resetStore()
    {
        made.clear();
        owned.clear();
        flows.clear();
        nextFlowState = 0;
    }

    private static Purchase newPurchase(String type, String sku, int state, boolean acknowledged)
    {
        return new Purchase(type, sku, "GPA." + (1000 + made.size()), UUID.randomUUID().toString(), state, acknowledged);
    }

    /**
     * Always reports OK on the next main-loop turn and never calls onBillingServiceDisconnected,
     * unlike the library, which can report setup errors or a lost service.
     */
    public void startConnection(final BillingClientStateListener stateListener)
    {
        main.post(() ->
        {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Like the other queries, this answers OK without checking isReady, where the library reports
     * SERVICE_DISCONNECTED before setup has finished.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener)
    {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
        {
            details.add(new SkuDetails(sku, params.type));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * The activity is ignored and no purchase screen is shown; setNextFlowState alone sets the
     * outcome, and a PENDING purchase never enters the store.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        flows.add(params);
        if (nextFlowState == 0)
        {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        SkuDetails details = params.getSkuDetails();
        final Purchase purchase = newPurchase(details.type, details.getSku(), nextFlowState, false);
        if (nextFlowState == Purchase.PurchaseState.PURCHASED)
        {
            made.add(purchase);
            owned.add(purchase);
        }
        nextFlowState = 0;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener)
    {
        final String token = params.purchaseToken;
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned)
        {
            if (purchase.getPurchaseToken().equals(token))
            {
                owned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult consumed = new BillingResult(code);
        main.post(() -> responseListener.onConsumeResponse(consumed, token));
    }

    public void queryPurchasesAsync(String type, final PurchasesResponseListener responseListener)
    {
        final List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned)
        {
            if (purchase.type.equals(type))
            {
                list.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchaseHistoryAsync(String type, final PurchaseHistoryResponseListener responseListener)
    {
        final List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (Purchase purchase : made)
        {
            if (purchase.type.equals(type))
            {
                list.add(new PurchaseHistoryRecord(purchase));
            }
        }
        main.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public static class Builder
    {
        private PurchasesUpdatedListener listener;

        /**
         * This has no effect here, and build() also accepts a missing listener; the library's
         * build() throws when either step is skipped.
         */
        public Builder enablePendingPurchases()
        {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }
}
