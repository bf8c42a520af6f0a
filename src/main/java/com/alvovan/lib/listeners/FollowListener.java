package com.alvovan.lib.listeners;

/**
 * Told when the user follows or unfollows an author.
 */
public interface FollowListener {

    void onFollowStatusChanged();
}
