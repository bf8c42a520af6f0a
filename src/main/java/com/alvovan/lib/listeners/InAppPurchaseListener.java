package com.alvovan.lib.listeners;

/**
 * Told when the user owns the remove-ads purchase.
 */
public interface InAppPurchaseListener {

    void onRemoveAdPurchased();
}
