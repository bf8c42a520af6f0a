/*
 * Challenge-mode scoring on top of the base score counter: it counts correct answers and correct
 * puzzle taps, keeps one snapshot of time and lives left for each photo, and turns these into a
 * result with percentage and bonuses. The owning player calls addBonusEntity per photo, calls
 * challengeFailed when a limit runs out, and calls calculateChallengeResults at the end. Which
 * bonus formula applies depends on the global and per-activity modes the player reports as active.
 * mGamePlayer is set only by the player-taking constructor, and both addBonusEntity and
 * calculateChallengeResults read player state through it.
 */
package com.alvovan.lib.player.challenge;

import android.content.Context;

import com.alvovan.lib.player.ScoreCounter;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.ShapeState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChallengeScoreCounter extends ScoreCounter {


    /**
     * Snapshots per photo, created on the first addBonusEntity call; holds at most one entry per
     * photo index because BonusEntity equality compares only the index.
     */
    private List<BonusEntity> mBonusEntities;
    /**
     * Added to mCorrectPuzzleAnswersCounter to form the raw user score in
     * calculateChallengeResults.
     */
    private int mCorrectAnswersCounter;
    /**
     * Incremented only by puzzleReleased when a shape was tapped.
     */
    private int mCorrectPuzzleAnswersCounter;
    private GamePlayerForChallengeMode mGamePlayer;
    /**
     * Once set, calculateChallengeResults leaves both bonuses at zero.
     */
    private boolean mIsChallengeFailed;

    public void incrementAnswersCounter(){
        mCorrectAnswersCounter++;
    }

    public void challengeFailed(){
        mIsChallengeFailed = true;
    }


    public ChallengeScoreCounter(Game game, Context context) {
        super(game, context);
    }

    public ChallengeScoreCounter(GamePlayerForChallengeMode player, Context context) {
        super(player.getGame(), context);
        mGamePlayer = player;
    }


    //stores the current photo's time and lives left, used for bonus calculation
    public void addBonusEntity() {

        // Zero defaults mean a mode that is off adds nothing to the activity sums later.
        long activityTimeLeft = 0;
        float activityTimeLimit = 0.0F;
        int activityLivesLeft = 0;
        int activityLivesLimit = 0;

        if (mGamePlayer.isLivesActivityChallengeModeActivated()) {
            activityLivesLeft = mGamePlayer.getLivesLeft();
            activityLivesLimit = mGamePlayer.getGame().getAlbum().getActivityLivesLimit();
        }

        if (mGamePlayer.isTimeActivityChallengeModeActivated()) {
            activityTimeLimit = mGamePlayer.getActivityTimeLimit();
            activityTimeLeft = mGamePlayer.getTimeLeft();
        }

        if (mBonusEntities == null) {
            mBonusEntities = new ArrayList<>();
        }

        BonusEntity bonusEntity = new BonusEntity(mGamePlayer.getCurrentPhotoIndex(),
                activityTimeLeft,
                activityTimeLimit,
                activityLivesLeft,
                activityLivesLimit
        );

        // contains and remove match on photo index alone, so a repeat call for the same photo
        // drops the old snapshot and the new one is appended at the end.
        if (mBonusEntities.contains(bonusEntity)) {
            mBonusEntities.remove(bonusEntity);
        }

        mBonusEntities.add(bonusEntity);

    }

    int getMaximumTotalScoreForChallengeGame() {
        return game.getMaximumTotalScoreForChallengeGame();
    }


    /**
     * @return A result entity with full result formula. Bonuses, score etc.
     */
    public ResultEntity calculateChallengeResults() {

        // Bonus ratios run from 0 to 1 and are scaled to points on the same 0–100 scale as the
        // percentage.
        final int timeBonusMulitplier = 100;
        final int livesBonusMulitplier = 100;

        double timeBonus = 0.0;
        double livesBonus = 0.0;

        long totalUserTime = 0;
        float totalMaxTime = 0.0F;

        int totalUserLives = 0;
        int totalMaxLives = 0;



        //no bonuses if life or time were exhausted
        if (!mIsChallengeFailed){

            //global Time
            if (mGamePlayer.isTimeGlobalChallengeModeActivated()) {
                // Global time bonus is time left over the album's global limit, e.g. 30 left of
                // 120 gives 0.25, later 25 points.
                totalUserTime = mGamePlayer.getTimeLeft();
                totalMaxTime = mGamePlayer.getGame().getAlbum().getGlobalTimeLimit();
                timeBonus = (double) totalUserTime / totalMaxTime;
            }

            //global Lives
            if (mGamePlayer.isLivesGlobalChallengeModeActivated()) {
                totalUserLives = mGamePlayer.getLivesLeft();
                totalMaxLives = mGamePlayer.getGame().getAlbum().getGlobalLivesLimit();
                // The float cast avoids integer division, e.g. 2 of 3 lives gives 0.666…, later 66
                // points.
                livesBonus = (float) totalUserLives / totalMaxLives;
            }

            //activity Time
            if (mGamePlayer.isTimeActivityChallengeModeActivated() && mBonusEntities != null) {
                // Sums add onto the totals, which already hold the global values if global time is
                // also active; timeBonus is then replaced by the activity ratio. Example:
                // snapshots 10/20 and 5/20 give 15/40 = 0.375, later 37 points.
                for (BonusEntity bonusEntity : mBonusEntities) {
                    totalUserTime += bonusEntity.mTimeLeft;
                    totalMaxTime += bonusEntity.mMaxTime;
                }
                // long divided by float is done in float, so the ratio is not truncated.
                timeBonus = totalUserTime / totalMaxTime;
            }

            //activity Lives
            if (mGamePlayer.isLivesActivityChallengeModeActivated() && mBonusEntities != null) {
                for (BonusEntity bonusEntity : mBonusEntities) {
                    totalUserLives += bonusEntity.mLivesLeft;
                    totalMaxLives += bonusEntity.mMaxLives;
                }
                livesBonus = (float) totalUserLives / totalMaxLives;
            }

            // Scaling sits inside the failure check, so a failed challenge keeps both bonuses at
            // exactly zero.
            timeBonus *= timeBonusMulitplier;
            livesBonus *= livesBonusMulitplier;

        }

        int totalUserScore = mCorrectPuzzleAnswersCounter + mCorrectAnswersCounter;

        // Truncated toward zero, e.g. 7 correct of 9 gives 77.7… and so 77.
        int percentage = (int)(((float)totalUserScore / getMaximumTotalScoreForChallengeGame()) * 100.0F);

        // Bonuses are added before truncation, while the result stores them truncated separately:
        // 77 + 37.5 + 66.6 gives 181, whereas 77 + 37 + 66 is 180.
        int totalScore = (int) (percentage + timeBonus + livesBonus);

        // Argument order puts the percentage into mUserScore and the raw correct count into
        // mTotalUserScore.
        return new ResultEntity((int) timeBonus,
                (int) livesBonus,
                percentage,
                totalScore,
                totalUserScore,
                totalUserTime,
                totalMaxTime,
                totalUserLives,
                totalMaxLives);

    }


    @Override
    public boolean puzzleReleased(boolean shapeTapped) {
        // Only a tapped release counts as a correct puzzle answer; the base class still handles
        // its own scoring afterwards.
        if (shapeTapped) {
            mCorrectPuzzleAnswersCounter++;
        }
        return super.puzzleReleased(shapeTapped);
    }


    /**
     * Immutable result of calculateChallengeResults, read field by field by ChallengeUtils.
     */
    public static class ResultEntity {

        public final long mTimeBonus;
        public final int mLivesBonus;

        //totalScore = score + timeBonus + livesBonus
        public final int mTotalScore;

        /**
         * Holds the percentage of the maximum score, as passed by calculateChallengeResults.
         */
        public final int mUserScore;
        public final int mTotalUserScore;

        public final int mTotalUserLives;
        public final int mTotalMaxLives;

        public final long mTotalUserTime;
        public final float mTotalMaxTime;

        public ResultEntity(long timeBonus, int livesBonus, int userScore, int totalScore, int userTotalScore, long totalUserTime, float totalMaxTime, int totalUserLives, int totalMaxLives) {
            this.mTimeBonus = timeBonus;
            this.mLivesBonus = livesBonus;
            this.mTotalScore = totalScore;
            this.mUserScore = userScore;
            this.mTotalUserScore = userTotalScore;
            this.mTotalUserLives = totalUserLives;
            this.mTotalMaxLives = totalMaxLives;
            this.mTotalUserTime = totalUserTime;
            this.mTotalMaxTime = totalMaxTime;
        }

        @Override
        public String toString() {
            return "mTimeBonus: " + mTimeBonus + "\n" +
                    "mLivesBonus: " + mLivesBonus + "\n" +
                    "mTotalScore: " + mTotalScore + "\n" +
                    "mTotalUserScore: " + mTotalUserScore + "\n" +
                    "mUserScore: " + mUserScore + "\n" +
                    "mTotalUserLives: " + mTotalUserLives + "\n" +
                    "mTotalMaxLives: " + mTotalMaxLives + "\n" +
                    "mTotalUserTime: " + mTotalUserTime + "\n" +
                    "mTotalMaxTime: " + mTotalMaxTime + "\n";
        }
    }

    /**
     * Time and lives left for one photo, keyed by photo index.
     */
    private static class BonusEntity {

        private final float mMaxTime;
        private final int mMaxLives;
        private final long mTimeLeft;
        private final int mLivesLeft;
        private final int mId;

        @Override
        public String toString() {
            return "mId: " + mId + "\n" +
                    "mTimeLeft: " + mTimeLeft + "\n" +
                    "mMaxTime: " + mMaxTime + "\n" +
                    "mLivesLeft: " + mLivesLeft + "\n" +
                    "mTotalUserScore: " + mMaxLives + "\n" +
                    "mMaxLives: ------------------------------------------------";
        }

        private BonusEntity(int id, long timeLeft, float maxTime, int livesLeft, int maxLives) {
            this.mId = id;
            this.mLivesLeft = livesLeft;
            this.mTimeLeft = timeLeft;
            this.mMaxTime = maxTime;
            this.mMaxLives = maxLives;
        }


        /**
         * Compares only mId, which is what lets addBonusEntity replace a photo's earlier snapshot.
         */
        @Override
        public boolean equals(Object object) {
            boolean isEqual = false;
            if (object != null && object instanceof BonusEntity) {
                isEqual = this.mId == ((BonusEntity) object).mId;
            }
            return isEqual;
        }

        public int hashCode(Object object){
            return (int)(mId + mLivesLeft + mTimeLeft + mMaxTime + mMaxLives);
        }
    }

    /**
     * Raw store id text; ChallengeUtils.getAlbumId parses it as a number.
     */
    public String getAlbumStoreId(){
        return game.metaInfo.storePk;
    }

    Game getGame(){
        return game;
    }

    /**
     * Returns the base class's set itself, which ChallengeUtils searches to find each shape's
     * state.
     */
    HashSet<ShapeState> getShapeStates(){
        return shapesSet;
    }

}
