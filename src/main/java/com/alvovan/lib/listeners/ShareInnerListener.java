package com.alvovan.lib.listeners;

/**
 * The choice made in ShareGameDialog.
 */
public interface ShareInnerListener {

    void onSystemShare();

    void onUpdate();

    void onInviteBySms();
}
