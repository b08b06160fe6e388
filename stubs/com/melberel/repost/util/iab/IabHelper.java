// Stand-in for the Play in-app billing client: no store here, so it answers unpaid.
package com.melberel.repost.util.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Setup succeeds, the inventory holds no purchase and a purchase flow ends as if the user closed
 * the store without buying.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private int mRequestCode = -1;
    private String mPurchaseSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The key would check the store's signatures; the stand-in has no store to check.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    /**
     * Nothing runs in the background here, so there is no operation to end.
     */
    public void flagEndAsync() {
    }

    /**
     * No store screen exists to start, so its answer comes back at once through
     * handleActivityResult: cancelled.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchaseSku = sku;
        mPurchaseListener = listener;
        handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    }

    /**
     * Returns true for the request code of this helper's purchase flow, false for any other.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) return false;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener != null) {
            // RESULT_OK counts as bought without reading the data, unlike the sample IabHelper,
            // which verifies the signed purchase data.
            if (resultCode == Activity.RESULT_OK) {
                listener.onIabPurchaseFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(mPurchaseSku));
            } else {
                listener.onIabPurchaseFinished(
                        new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            }
        }
        return true;
    }

    public void dispose() {
        mPurchaseListener = null;
    }
}
