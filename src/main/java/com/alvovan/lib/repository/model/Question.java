/*
 * An Action that also holds the shape that answers it, the paths of its right-answer and
 * wrong-answer sounds, and counters of taps, answers and mistakes. The counters only grow through
 * their increment methods and go back to zero in resetProgress, together with the Action's own
 * progress.
 */
package com.alvovan.lib.repository.model;

import java.util.Map;

/**
 * A question: its intro asks for one shape of the photo; a tap inside that shape answers it.
 */
public class Question extends Action {

    private final Shape mShape;
    private final String mAudioRightAnswerPath;
    private final String mAudioWrongAnswerPath;
    private int mTapsCounter;
    private int mAnswersCounter;
    private int mMistakesCounter;

    @SuppressWarnings("unchecked")
    public Question(Map<String, Object> dict, String gamePath) {
        super(dict, gamePath);
        // The "shape" entry must be present: with a null map, Shape's constructor throws
        // NullPointerException on its first dict.get.
        mShape = new Shape((Map<String, Object>) dict.get("shape"), gamePath);
        mAudioRightAnswerPath = PlistValues.path(gamePath, dict, "rightAnswer");
        mAudioWrongAnswerPath = PlistValues.path(gamePath, dict, "wrongAnswer");
    }

    /**
     * The right answer's area.
     */
    public Shape getShape() {
        return mShape;
    }

    public String getShapeImagePath() {
        // Null when the shape has no "image" key.
        return mShape.getFilePathThumb();
    }

    public String getAudioRightAnswerPath() {
        return mAudioRightAnswerPath;
    }

    public String getAudioWrongAnswerPath() {
        return mAudioWrongAnswerPath;
    }

    public int getTapsCounter() {
        return mTapsCounter;
    }

    public void incrementTapsCounter() {
        mTapsCounter++;
    }

    public int getAnswersCounter() {
        return mAnswersCounter;
    }

    public void incrementAnswersCounter() {
        mAnswersCounter++;
    }

    public int getMistakesCounter() {
        return mMistakesCounter;
    }

    public void incrementMistakesCounter() {
        mMistakesCounter++;
    }

    @Override
    public void resetProgress() {
        // Called first so the Action's own progress is cleared along with these counters.
        super.resetProgress();
        mTapsCounter = 0;
        mAnswersCounter = 0;
        mMistakesCounter = 0;
    }

    public boolean isCompleted() {
        return isActionCompleted();
    }
}
