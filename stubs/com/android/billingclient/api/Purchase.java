// Stand-in for Play's billing library, which only talks to the Play Store's billing service.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase
{
    public @interface PurchaseState
    {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final String type;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * Built from plain fields here; the library's Purchase is parsed from the purchase JSON and
     * its signature.
     */
    Purchase(String type, String sku, String orderId, String purchaseToken, int purchaseState, boolean acknowledged)
    {
        this.type = type;
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }

    public ArrayList<String> getSkus()
    {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }
}
