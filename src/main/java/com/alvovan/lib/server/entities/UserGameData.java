package com.alvovan.lib.server.entities;

/**
 * What the server knows of the signed-in user and one game.
 */
public class UserGameData {

    private boolean authorFollowed;

    public boolean isAuthorFollowed() {
        return authorFollowed;
    }
}
