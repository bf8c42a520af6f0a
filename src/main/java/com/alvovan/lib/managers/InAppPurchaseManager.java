package com.alvovan.lib.managers;

import com.alvovan.lib.listeners.InAppPurchaseListener;

import billing.IabHelper;

/**
 * The app's purchases, through the billing helper.
 */
public class InAppPurchaseManager {

    private static final String REMOVE_ADS_SKU = "remove_ads";

    private static InAppPurchaseManager msInstance;
    private final IabHelper mInAppBillingHelper = new IabHelper();

    public static InAppPurchaseManager getInstance() {
        if (msInstance == null) {
            msInstance = new InAppPurchaseManager();
        }
        return msInstance;
    }

    /**
     * Tells the listener at once when the user owns the remove-ads purchase.
     */
    public void registerInAppPurchaseListener(InAppPurchaseListener listener) {
        if (mInAppBillingHelper.isPurchased(REMOVE_ADS_SKU)) {
            listener.onRemoveAdPurchased();
        }
    }

    /**
     * The helper that activity results go to first.
     */
    public IabHelper getInAppBillingHelper() {
        return mInAppBillingHelper;
    }
}
