package com.alvovan.lib.listeners;

/**
 * Told by LoginManager when the user logs in or out.
 */
public interface LoginStatusListener {

    void onLogin();

    void onLogout();
}
