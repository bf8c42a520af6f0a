package com.alvovan.lib.repository.model;

import java.util.List;
import java.util.Map;

/**
 * An area of a photo: its outline in the photo's coordinates, its cut-out image and its two
 * recordings. The first recording's path is the shape's identity key (ScoreCounter.keyForShape).
 */
public class Shape {

    private final float[] mPoints;
    private final String mFilePathThumb;
    private final String mFilePathFirstRecording;
    private final String mFilePathSecondRecording;

    public Shape(Map<String, Object> dict, String gamePath) {
        List<?> points = (List<?>) dict.get("points");
        mPoints = new float[points == null ? 0 : points.size()];
        for (int i = 0; i < mPoints.length; i++) {
            mPoints[i] = ((Number) points.get(i)).floatValue();
        }
        mFilePathThumb = PlistValues.path(gamePath, dict, "image");
        mFilePathFirstRecording = PlistValues.path(gamePath, dict, "recording1");
        mFilePathSecondRecording = PlistValues.path(gamePath, dict, "recording2");
    }

    /**
     * The outline as x,y pairs.
     */
    public float[] getPoints() {
        return mPoints;
    }

    public String getFilePathThumb() {
        return mFilePathThumb;
    }

    public String getFilePathFirstRecording() {
        return mFilePathFirstRecording;
    }

    public String getFilePathSecondRecording() {
        return mFilePathSecondRecording;
    }
}
