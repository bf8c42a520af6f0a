package com.alvovan.lib.server.entities;

/**
 * A user as the server sends it, e.g. the author of a game.
 */
public class User {

    private Long userPk;
    private String firstName;
    private String lastName;
    private String picture;

    public Long getUserPk() {
        return userPk;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }
}
