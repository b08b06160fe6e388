// Stand-in for the Play billing client's Purchase: the product a finished purchase is for.
package com.melberel.repost.util.iab;

public class Purchase {

    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
