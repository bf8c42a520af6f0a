/*
 * Holds the server's reply to a share-description request: the game's author, its share text and
 * its link. ShareUtils joins description and link into the text it shares. GameMetaInfo builds an
 * Author from game.plist, and its writeTo turns that Author back into a dictionary.
 */
package com.alvovan.lib.server;

/**
 * The server's description of a game, with its author.
 */
public class DescriptionResponse {

    public Data data;

    public static class Data {

        public Author author;
        /**
         * The text and the address that share the game.
         */
        public String description;
        /**
         * ShareUtils appends this after description with one space between. A null field appears
         * there as the text "null".
         */
        public String link;

        public static class Author {

            /**
             * A Long, so it can be null. GameMetaInfo.writeTo then leaves "userPk" out of the
             * author dictionary.
             */
            private Long userPk;
            private String firstName;
            private String lastName;
            private String picture;
            /**
             * A primitive, so an Author built with no value here reads as not followed.
             */
            private boolean isFollowed;

            public Author() {
            }

            public Long getUserPk() {
                return userPk;
            }

            public void setUserPk(Long userPk) {
                this.userPk = userPk;
            }

            public String getFirstName() {
                return firstName;
            }

            public void setFirstName(String firstName) {
                this.firstName = firstName;
            }

            public String getLastName() {
                return lastName;
            }

            public void setLastName(String lastName) {
                this.lastName = lastName;
            }

            public String getPicture() {
                return picture;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public boolean isFollowed() {
                return isFollowed;
            }

            public void setIsFollowed(boolean isFollowed) {
                this.isFollowed = isFollowed;
            }
        }
    }
}
