// Stand-in for Play's billing library, which only talks to the Play Store's billing service.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
