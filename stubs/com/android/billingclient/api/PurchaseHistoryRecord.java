// Stand-in for Play's billing library, which only talks to the Play Store's billing service.
package com.android.billingclient.api;

import java.util.ArrayList;

public class PurchaseHistoryRecord
{
    private final Purchase purchase;

    PurchaseHistoryRecord(Purchase purchase)
    {
        this.purchase = purchase;
    }

    public ArrayList<String> getSkus()
    {
        return purchase.getSkus();
    }

    public String getPurchaseToken()
    {
        return purchase.getPurchaseToken();
    }
}
