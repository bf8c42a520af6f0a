/*
 * Builds a game's photos from the plist's photos array, keeps a second list of just the photos
 * that have actions, and reads quiz mode and four challenge limits, each off when its key is
 * absent.
 */
package com.alvovan.lib.repository.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The photos of a game and its challenge settings. Limits are in seconds and lives; 0 turns that
 * limit off.
 */
public class Album {

    private final List<Photo> mPhotos = new ArrayList<>();
    /**
     * Same order as mPhotos; Game builds its action play order from this list, so a photo without
     * actions is never played.
     */
    private final List<Photo> mReadyPhotos = new ArrayList<>();
    private final boolean mQuizModeEnabled;
    private final float mGlobalTimeLimit;
    private final int mGlobalLivesLimit;
    private final float mActivityTimeLimit;
    private final int mActivityLivesLimit;

    public Album(Map<String, Object> dict, String gamePath) {
        // The photos must be built first, because the ready filter below reads their actions.
        for (Map<String, Object> photo : PlistValues.dicts(dict, "photos")) {
            mPhotos.add(new Photo(photo, gamePath));
        }
        // A photo can be played once it has at least one action.
        for (Photo photo : mPhotos) {
            if (!photo.getActions().isEmpty()) {
                mReadyPhotos.add(photo);
            }
        }
        mQuizModeEnabled = PlistValues.bool(dict, "quizMode", false);
        // Time limits are reals, so 90.5 seconds is kept; lives limits are integers.
        mGlobalTimeLimit = PlistValues.real(dict, "globalTimeLimit", 0);
        mGlobalLivesLimit = PlistValues.integer(dict, "globalLivesLimit", 0);
        mActivityTimeLimit = PlistValues.real(dict, "activityTimeLimit", 0);
        mActivityLivesLimit = PlistValues.integer(dict, "activityLivesLimit", 0);
    }

    /**
     * The wildcard type stops callers adding photos, but the list returned is this album's own,
     * not a copy.
     */
    public List<? extends Photo> getReadyPhotos() {
        return mReadyPhotos;
    }

    public List<? extends Photo> getPhotos() {
        return mPhotos;
    }

    public boolean isQuizModeEnabled() {
        return mQuizModeEnabled;
    }

    public float getGlobalTimeLimit() {
        return mGlobalTimeLimit;
    }

    public int getGlobalLivesLimit() {
        return mGlobalLivesLimit;
    }

    public float getActivityTimeLimit() {
        return mActivityTimeLimit;
    }

    public int getActivityLivesLimit() {
        return mActivityLivesLimit;
    }
}
