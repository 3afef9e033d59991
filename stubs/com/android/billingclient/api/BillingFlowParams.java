// Stand-in for Play's billing library, which only talks to the Play Store's billing service.
package com.android.billingclient.api;

public class BillingFlowParams
{
    private String obfuscatedAccountId;
    private SkuDetails skuDetails;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public String getObfuscatedAccountId()
    {
        return obfuscatedAccountId;
    }

    public SkuDetails getSkuDetails()
    {
        return skuDetails;
    }

    public static class Builder
    {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId)
        {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Nothing is checked here, so a null SkuDetails gets through, while the library's build()
         * throws when no SKU details are given.
         */
        public BillingFlowParams build()
        {
            return params;
        }
    }
}
