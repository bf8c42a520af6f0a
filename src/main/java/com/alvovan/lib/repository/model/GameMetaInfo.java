/*
 * Reads a game's server-side meta info (store id, album id, editable flag and author) from a
 * game.plist dictionary, copies it from another instance, and writes it back with writeTo. Reading
 * goes through PlistValues, so a missing or mistyped key gives null or false instead of throwing.
 * Writing removes the key of each null value, so a cleared store id or author leaves no old entry
 * in the dictionary. A copy shares its Author object with the instance it came from.
 */
package com.alvovan.lib.repository.model;

import com.alvovan.lib.server.DescriptionResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * What the server knows of a game: its store id (null or empty until it is uploaded), its album
 * id, whether it may be edited, and its author.
 */
public class GameMetaInfo {

    public String storePk;
    public String albumId;
    public boolean editable;
    private DescriptionResponse.Data.Author mAuthor;

    @SuppressWarnings("unchecked")
    GameMetaInfo(Map<String, Object> dict) {
        storePk = PlistValues.string(dict, "storePk");
        albumId = PlistValues.string(dict, "albumId");
        editable = PlistValues.bool(dict, "editable", false);
        // A value under "author" that is not a Map makes this cast throw ClassCastException. A
        // missing key leaves mAuthor null.
        Map<String, Object> author = (Map<String, Object>) dict.get("author");
        if (author != null) {
            mAuthor = new DescriptionResponse.Data.Author();
            Object userPk = author.get("userPk");
            // Only a Number is kept, widened to Long (42 gives 42L). Any other type, such as the
            // string "42", leaves userPk null.
            mAuthor.setUserPk(userPk instanceof Number ? ((Number) userPk).longValue() : null);
            mAuthor.setFirstName(PlistValues.string(author, "firstName"));
            mAuthor.setLastName(PlistValues.string(author, "lastName"));
            mAuthor.setPicture(PlistValues.string(author, "picture"));
            mAuthor.setIsFollowed(PlistValues.bool(author, "isFollowed", false));
        }
    }

    /**
     * Copies the Author reference, not the Author, so its setters change both instances. setAuthor
     * on one replaces only that one's.
     */
    GameMetaInfo(GameMetaInfo metaInfo) {
        storePk = metaInfo.storePk;
        albumId = metaInfo.albumId;
        editable = metaInfo.editable;
        mAuthor = metaInfo.mAuthor;
    }

    public DescriptionResponse.Data.Author getAuthor() {
        return mAuthor;
    }

    public void setAuthor(DescriptionResponse.Data.Author author) {
        mAuthor = author;
    }

    /**
     * Writes these values back into a game.plist dictionary; a missing value removes its key.
     */
    void writeTo(Map<String, Object> dict) {
        put(dict, "storePk", storePk);
        put(dict, "albumId", albumId);
        // editable is a primitive with no missing state, so it is always written as a Boolean.
        dict.put("editable", editable);
        Map<String, Object> author = null;
        if (mAuthor != null) {
            author = new HashMap<>();
            put(author, "userPk", mAuthor.getUserPk());
            put(author, "firstName", mAuthor.getFirstName());
            put(author, "lastName", mAuthor.getLastName());
            put(author, "picture", mAuthor.getPicture());
            author.put("isFollowed", mAuthor.isFollowed());
        }
        // With no author, the null value makes put remove any "author" key already in dict.
        put(dict, "author", author);
    }

    private static void put(Map<String, Object> dict, String key, Object value) {
        if (value == null) {
            dict.remove(key);
        } else {
            dict.put(key, value);
        }
    }
}
