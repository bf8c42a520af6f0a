package com.alvovan.lib.listeners;

/**
 * Told by ShareUtils.shareGame what sharing a game needs. Every onGetDescriptionStart is followed
 * by onGetDescriptionFinished.
 */
public interface ShareListener {

    void onLoginNeeded();

    void onUploadToServerNeeded();

    void onGetDescriptionStart();

    void onGetDescriptionFinished();
}
