// Stand-in for the Play billing client's Inventory: the purchases the account owns.
package com.melberel.repost.util.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public boolean hasPurchase(String sku) {
        // Nothing fills the map, so this is always false.
        return mPurchases.containsKey(sku);
    }
}
