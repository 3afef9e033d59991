// Stand-in for Play's billing library, which only talks to the Play Store's billing service.
package com.android.billingclient.api;

public class SkuDetails
{
    private final String sku;
    final String type;

    SkuDetails(String sku, String type)
    {
        this.sku = sku;
        this.type = type;
    }

    public String getSku()
    {
        return sku;
    }
}
