/*
 * Builds one page of a game from its plist dictionary: file names become paths under the game
 * folder, a one-letter marker picks the engine, and each action entry becomes a Question under the
 * question engine or a plain Action otherwise. Optional YouTube clip data (id, start and end,
 * transform) is read alongside. getImage decodes the image file again on each call and scales it
 * to fit the size asked for.
 */
package com.alvovan.lib.repository.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A page of the game: its image, the engine that plays it, its actions and, optionally, a YouTube
 * clip shown over it.
 */
public class Photo {

    public enum EngineType {
        QUESTION_ENGINE("Q"),
        PUZZLE_ENGINE("P"),
        SOUNDBOARD_ENGINE("S");

        private final String mMarker;

        EngineType(String marker) {
            mMarker = marker;
        }

        public String getEngineTypeMarker() {
            return mMarker;
        }

        /**
         * Matches the marker against each constant in declaration order. A null or unknown marker
         * gives QUESTION_ENGINE: "P" gives PUZZLE_ENGINE, "X" gives QUESTION_ENGINE. equals is
         * called on the constant's marker, so null does not throw.
         */
        static EngineType withMarker(String marker) {
            for (EngineType type : values()) {
                if (type.mMarker.equals(marker)) {
                    return type;
                }
            }
            return QUESTION_ENGINE;
        }
    }

    private final String mImagePath;
    private final String mThumbImagePath;
    private final String mDescription;
    private final EngineType mEngineType;
    /**
     * Filled only in the constructor, in the plist's order, and handed out as is by getActions.
     */
    private final List<Action> mActions = new ArrayList<>();
    private final String mYoutubeId;
    private final Pair<Float, Float> mVideoTimeframe;
    private final Float[] mVideoTransform;

    public Photo(Map<String, Object> dict, String gamePath) {
        mImagePath = PlistValues.path(gamePath, dict, "image");
        mThumbImagePath = PlistValues.path(gamePath, dict, "thumb");
        mDescription = PlistValues.string(dict, "description");
        mEngineType = EngineType.withMarker(PlistValues.string(dict, "engine"));
        for (Map<String, Object> action : PlistValues.dicts(dict, "actions")) {
            // The action type depends on mEngineType, so the engine has to be read before this
            // loop.
            mActions.add(mEngineType == EngineType.QUESTION_ENGINE ? new Question(action, gamePath) : new Action(action, gamePath));
        }
        mYoutubeId = PlistValues.string(dict, "youtubeId");
        // A missing or non-numeric start or end gives 0.
        mVideoTimeframe = new Pair<>(PlistValues.real(dict, "videoStart", 0), PlistValues.real(dict, "videoEnd", 0));
        List<?> transform = (List<?>) dict.get("videoTransform");
        // Null when the key is missing. Otherwise the array is as long as the list, and each entry
        // must be a Number or the cast below throws.
        mVideoTransform = transform == null ? null : new Float[transform.size()];
        for (int i = 0; mVideoTransform != null && i < mVideoTransform.length; i++) {
            mVideoTransform[i] = ((Number) transform.get(i)).floatValue();
        }
    }

    public EngineType getEngineType() {
        return mEngineType;
    }

    /**
     * The photo's bitmap scaled to fit width x height, and the scale it was drawn at. A size of 0
     * keeps the bitmap as it is.
     */
    public Pair<Bitmap, Float> getImage(int width, int height) {
        // decodeFile gives null when the file cannot be decoded. That null is returned with scale
        // 1, as is an unscaled bitmap when either size is 0 or less.
        Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
        if (bitmap == null || width <= 0 || height <= 0) {
            return new Pair<>(bitmap, 1f);
        }
        // The smaller ratio keeps the aspect ratio and fits both sides. A 1000x500 image into
        // 400x400 gives min(0.4, 0.8) = 0.4, so 400x200.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is kept at least 1, since createScaledBitmap rejects 0. A 3000x2 image into
        // 300x300 gives scale 0.1, and its height rounds 0.2 to 0 and is raised to 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        return new Pair<>(scaled, scale);
    }

    /**
     * Returns the internal list. The wildcard type keeps callers from adding actions to it.
     */
    public List<? extends Action> getActions() {
        return mActions;
    }

    public String getThumbImagePath() {
        return mThumbImagePath;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The YouTube clip of this page, or null.
     */
    public String getYoutubeId() {
        return mYoutubeId;
    }

    /**
     * The clip's start and end, in seconds.
     */
    public Pair<Float, Float> getVideoTimeframe() {
        return mVideoTimeframe;
    }

    /**
     * The clip's affine transform (6 entries), or null.
     */
    public Float[] getVideoTransform() {
        return mVideoTransform;
    }
}
