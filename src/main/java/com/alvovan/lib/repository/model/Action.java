package com.alvovan.lib.repository.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One activity of a photo. A puzzle piece set or a soundboard keeps its shapes here; a question
 * (see Question) has none.
 */
public class Action {

    private final String mFolderPath;
    private final String mIntroRecordingPath;
    private final String mDescription;
    private final boolean mCountScore;
    private final List<Shape> mShapes = new ArrayList<>();
    private boolean mActionCompleted;

    public Action(Map<String, Object> dict, String gamePath) {
        mFolderPath = PlistValues.path(gamePath, dict, "folder");
        mIntroRecordingPath = PlistValues.path(gamePath, dict, "intro");
        mDescription = PlistValues.string(dict, "description");
        mCountScore = PlistValues.bool(dict, "countScore", true);
        for (Map<String, Object> shape : PlistValues.dicts(dict, "shapes")) {
            mShapes.add(new Shape(shape, gamePath));
        }
    }

    public boolean shouldCountScore() {
        return mCountScore;
    }

    public List<? extends Shape> getReadyShapes() {
        return mShapes;
    }

    public String getFolderPath() {
        return mFolderPath;
    }

    public String getIntroRecordingPath() {
        return mIntroRecordingPath;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isActionCompleted() {
        return mActionCompleted;
    }

    public void setActionCompleted(boolean completed) {
        mActionCompleted = completed;
    }

    /**
     * Forgets what an earlier play did with this action.
     */
    public void resetProgress() {
        mActionCompleted = false;
    }

    /**
     * Puzzles and soundboards are played through their shapes.
     */
    public boolean isPuzzleMode() {
        return !mShapes.isEmpty();
    }
}
