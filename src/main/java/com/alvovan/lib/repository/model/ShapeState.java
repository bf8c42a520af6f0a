/*
 * Holds one play's state for a Shape: whether it was answered, whether rightly, and a mistake
 * count. It also gives the playing time of the shape's two recordings, measured by Utils on each
 * call without caching.
 */
package com.alvovan.lib.repository.model;

import android.content.Context;

import com.alvovan.lib.utils.Utils;

/**
 * What the player did with one shape: whether it was answered, rightly, and the mistakes on it.
 */
public class ShapeState {

    private final Shape mShape;
    private boolean mAnswered;
    private boolean mAnsweredRight;
    private int mMistakesCount;

    public ShapeState(Shape shape) {
        mShape = shape;
    }

    public Shape getShape() {
        return mShape;
    }

    public int calculateSound1Duration(Context context) {
        return Utils.getSoundDuration(context, mShape.getFilePathFirstRecording());
    }

    public int calculateSound2Duration(Context context) {
        return Utils.getSoundDuration(context, mShape.getFilePathSecondRecording());
    }

    public boolean isAnswered() {
        return mAnswered;
    }

    public boolean isAnsweredRight() {
        return mAnsweredRight;
    }

    public int getMistakesCount() {
        return mMistakesCount;
    }

    /**
     * Always marks the shape answered. A later call only replaces the rightness; nothing marks it
     * unanswered again.
     */
    public void setAnswered(boolean right) {
        mAnswered = true;
        mAnsweredRight = right;
    }

    /**
     * Counts separately from the answered flags, so it can go on growing after setAnswered.
     */
    public void incrementMistakesCount() {
        mMistakesCount++;
    }
}
