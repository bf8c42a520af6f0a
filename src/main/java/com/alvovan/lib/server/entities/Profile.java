package com.alvovan.lib.server.entities;

import java.util.List;

/**
 * The signed-in user's profile, as the server sends it.
 */
public class Profile {

    /**
     * The store ids of the games the user likes.
     */
    private List<String> likedAlbums;

    /**
     * Whether the user likes the game with this store id.
     */
    public boolean isAlbumLiked(String storePk) {
        return likedAlbums != null && likedAlbums.contains(storePk);
    }
}
