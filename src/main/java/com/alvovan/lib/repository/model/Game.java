package com.alvovan.lib.repository.model;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A game: a folder holding its game.plist and the files it names. Its own size (width x height)
 * is the coordinate space of its photos and shapes.
 */
public class Game {

    public GameMetaInfo metaInfo;

    private final String mPath;
    private final Map<String, Object> mPlist;
    private final String mName;
    private final String mVersion;
    private final int mCoverType;
    private final int mWidth;
    private final int mHeight;
    private final String mMusicPath;
    private final String mFinishSoundPath;
    private final Album mAlbum;
    /**
     * The actions of the ready photos, in play order; an action's index is its place here.
     */
    private final List<Action> mActions = new ArrayList<>();

    public Game(String path, Map<String, Object> plist) {
        mPath = path;
        mPlist = plist;
        mName = PlistValues.string(plist, "name");
        mVersion = PlistValues.string(plist, "version");
        mCoverType = PlistValues.integer(plist, "coverType", 0);
        mWidth = PlistValues.integer(plist, "width", 1024);
        mHeight = PlistValues.integer(plist, "height", 768);
        mMusicPath = PlistValues.path(path, plist, "music");
        mFinishSoundPath = PlistValues.path(path, plist, "finishSound");
        mAlbum = new Album(plist, path);
        metaInfo = new GameMetaInfo(plist);
        for (Photo photo : mAlbum.getReadyPhotos()) {
            mActions.addAll(photo.getActions());
        }
    }

    protected Game(Game game) {
        mPath = game.mPath;
        mPlist = game.mPlist;
        mName = game.mName;
        mVersion = game.mVersion;
        mCoverType = game.mCoverType;
        mWidth = game.mWidth;
        mHeight = game.mHeight;
        mMusicPath = game.mMusicPath;
        mFinishSoundPath = game.mFinishSoundPath;
        mAlbum = game.mAlbum;
        metaInfo = new GameMetaInfo(game.metaInfo);
        mActions.addAll(game.mActions);
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public String getVersionString() {
        return mVersion;
    }

    public int getCoverType() {
        return mCoverType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The game's background music, or null.
     */
    public String getMusicPath() {
        return mMusicPath;
    }

    /**
     * The sound played when the game ends, or null.
     */
    public String getFinishSoundPath() {
        return mFinishSoundPath;
    }

    /**
     * The largest rect of the game's aspect that fits inside the window, centred in it.
     */
    public Rect gameAspectFit(Rect window) {
        float scale = Math.min((float) window.width() / mWidth, (float) window.height() / mHeight);
        int width = Math.round(mWidth * scale);
        int height = Math.round(mHeight * scale);
        int left = window.left + (window.width() - width) / 2;
        int top = window.top + (window.height() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Each ready photo's engine marker and its number of actions, joined by "." (e.g. "Q2.P1.S1").
     */
    public String getContentString() {
        StringBuilder content = new StringBuilder();
        for (Photo photo : mAlbum.getReadyPhotos()) {
            if (content.length() > 0) {
                content.append('.');
            }
            content.append(photo.getEngineType().getEngineTypeMarker()).append(photo.getActions().size());
        }
        return content.toString();
    }

    public int getQuestionsCount() {
        return mActions.size();
    }

    public int getIndexOfAction(Action action) {
        return mActions.indexOf(action);
    }

    public int getScoredQuestionsCount() {
        int count = 0;
        for (Action action : mActions) {
            if (action.shouldCountScore()) {
                count++;
            }
        }
        return count;
    }

    public int getScoreQuestionsCount() {
        return getScoredQuestionsCount();
    }

    /**
     * One point a question and one a puzzle piece, as ChallengeScoreCounter counts right answers.
     */
    public int getMaximumTotalScoreForChallengeGame() {
        int score = 0;
        for (Photo photo : mAlbum.getReadyPhotos()) {
            for (Action action : photo.getActions()) {
                if (photo.getEngineType() == Photo.EngineType.QUESTION_ENGINE) {
                    score++;
                } else if (photo.getEngineType() == Photo.EngineType.PUZZLE_ENGINE) {
                    score += action.getReadyShapes().size();
                }
            }
        }
        return score;
    }

    /**
     * The game.plist contents with the current meta info written back, for saving.
     */
    public Map<String, Object> toPlist() {
        metaInfo.writeTo(mPlist);
        return mPlist;
    }
}
