package com.alvovan.lib.server.listeners;

/**
 * Told only when a request succeeds.
 */
public interface ResultListener {

    void onSuccessResult();
}
