/*
 * Runs one play-through of a game's ready photos, timing its steps with a main-thread Handler and
 * moving on when sounds end. startGame resets every action's progress and shows page 0; each page
 * then waits TRANSITION_DURATION and ANIMATION_DURATION before its clip or first action starts,
 * and each action begins by playing its intro recording. The end of a right answer's recording
 * moves on to the next action, the next page or the end of the game, while the end of a question
 * or wrong-answer recording starts a timer that asks again. Timed steps pass through one pending
 * slot so that pause can hold them, and observers read the momentary state inside notifyState.
 */
package com.alvovan.lib.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.audio.AudioPlayer;
import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.player.challenge.ChallengeScoreCounter;
import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Question;
import com.alvovan.lib.repository.model.Shape;
import com.alvovan.lib.repository.model.ShapeState;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;

/**
 * Plays a game: its ready photos in order, each photo's actions one after another. A question is
 * asked by its intro recording and answered by a tap on its shape; a puzzle is solved by dropping
 * each piece on its place; a soundboard plays each tapped shape. Scores go through the ScoreCounter.
 *
 * The listener hears of each page's transition and animation; observers (the PlayGameView) are
 * notified synchronously and read getCurrentState() while they are.
 */
public class GamePlayer extends Observable implements AudioPlayer.AudioPlayerListener {

    /**
     * Callbacks to the screen for the game's start, each page's transition and entrance, clips and
     * the end results.
     */
    public interface GameEventsListener {
        void gameStarted();

        void animationStarted();

        void animationFinished();

        void transitionStarted();

        void gameFinshedWithResult(int bestResult, int pefectResult, Pair<Integer, Boolean> result);

        void playVideo(String videoId, Pair<Float, Float> timeframe, Float[] affineTransform);

        void challengeFinshedWithResult(ChallengeScoreCounter.ResultEntity result, String gameScoreString);
    }

    /**
     * Told the new page index and the page count on every page change.
     */
    public interface OnPageChangedListener {
        void pageChanged(int newPageNum, int maxPages);
    }

    public enum GameState {
        NOT_STARTED, PLAYING, FINISHED
    }

    public enum SoundStatus {
        NONE, QUESTION_PLAYING, RIGHT_ANSWER_PLAYING, WRONG_ANSWER_PLAYING, SHAPE_PLAYING, GAME_FINISHED_PLAYING
    }

    /**
     * Momentary state for observers; in this class it is set only inside notifyState and is IDLE
     * at all other times.
     */
    public enum State {
        IDLE, PAGE_TRANSITION, RIGHT_ANSWER, START_WRONG_ANSWER_ANIMATION, GAME_FINISHED
    }

    public enum GamePlayerMode {
        REGULAR, CHALLENGE
    }

    /**
     * A page change: the old page gives way to the new one, then the new page's entrance.
     */
    public static final long TRANSITION_DURATION = 500;
    /**
     * Length of a page's entrance after its transition, and also the pause before the next action
     * on the same page.
     */
    static final long ANIMATION_DURATION = 300;
    /**
     * In regular mode an unanswered question is asked again after this long.
     */
    static final long WAITING_DURATION = 10000;

    protected PlayGameActivity context;
    protected Game mGame;
    protected ScoreCounter scoreCounter;
    /**
     * NOT_STARTED until startGame, then PLAYING until the end result is reported, then FINISHED.
     */
    protected GameState gameState = GameState.NOT_STARTED;
    /**
     * Which recording mSoundPlayer is playing, NONE between sounds; it decides what
     * onMediaPlayerFinishPaying does next.
     */
    protected SoundStatus currentSoundStatus = SoundStatus.NONE;
    protected State currentState = State.IDLE;
    protected AudioPlayer backgroundMusicPlayer;
    protected boolean isBMPlaying;
    protected GameEventsListener listener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioPlayer mSoundPlayer;
    private final List<? extends Photo> mPhotos;
    /**
     * Per-shape progress for soundboards and puzzles, created on first use by stateOf.
     */
    private final HashMap<Shape, ShapeState> mShapeStates = new HashMap<>();
    private GamePlayerMode mMode = GamePlayerMode.REGULAR;
    private OnPageChangedListener mPageChangedListener;
    /**
     * mPhotoIndex and mActionIndex locate getCurrentAction, so every page needs at least one
     * action.
     */
    private int mPhotoIndex;
    private int mActionIndex;
    private boolean mPaused;
    /**
     * Whether a sound was playing when pause() ran, so resume can continue it.
     */
    private boolean mSoundPaused;
    private boolean mMusicOff;
    /**
     * True from showPhoto until the page's entrance ends; taps and the next-page button are
     * ignored meanwhile.
     */
    private boolean mTransitionInProgress;
    /**
     * True while a page's clip plays; its actions wait for videoDidFinishPlaying.
     */
    private boolean mVideoPlaying;

    /**
     * The next timed step of play; pause holds it and resume runs it.
     */
    private Runnable mPendingStep;
    private final Runnable mStepRunner = new Runnable() {
        @Override
        public void run() {
            // The slot is emptied before the step runs, so a step that schedules another (as a
            // page transition does) fills it again.
            Runnable step = mPendingStep;
            mPendingStep = null;
            if (step != null) {
                step.run();
            }
        }
    };

    private final Runnable mWaitingRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires WAITING_DURATION after a question or a wrong answer finishes playing.
            replayQuestion();
        }
    };

    /**
     * Play starts with startGame().
     */
    public GamePlayer(Game game, PlayGameActivity context) {
        this.mGame = game;
        this.context = context;
        this.scoreCounter = new ScoreCounter(game, context);
        mPhotos = game.getAlbum().getReadyPhotos();
        // This player is the sound player's listener, so sound ends drive play.
        mSoundPlayer = new AudioPlayer(context, this);
    }

    public Game getGame() {
        return mGame;
    }

    public void setListener(GameEventsListener listener) {
        this.listener = listener;
    }

    public void setPageChangedListener(OnPageChangedListener pageChangedListener) {
        mPageChangedListener = pageChangedListener;
    }

    protected void setGamePlayerMode(GamePlayerMode mode) {
        mMode = mode;
    }

    public boolean isPlayerInChallengeMode() {
        return mMode == GamePlayerMode.CHALLENGE;
    }

    public boolean isPlayerInRegularMode() {
        return mMode == GamePlayerMode.REGULAR;
    }

    public boolean isTimeGlobalChallengeModeActivated() {
        return isPlayerInChallengeMode() && mGame.getAlbum().getGlobalTimeLimit() > 0;
    }

    public boolean isLivesGlobalChallengeModeActivated() {
        return isPlayerInChallengeMode() && mGame.getAlbum().getGlobalLivesLimit() > 0;
    }

    public boolean isTimeActivityChallengeModeActivated() {
        return isPlayerInChallengeMode() && mGame.getAlbum().getActivityTimeLimit() > 0;
    }

    public boolean isLivesActivityChallengeModeActivated() {
        return isPlayerInChallengeMode() && mGame.getAlbum().getActivityLivesLimit() > 0;
    }

    public boolean isGameStarted() {
        return gameState != GameState.NOT_STARTED;
    }

    public State getCurrentState() {
        return currentState;
    }

    public boolean isTransitionInProgress() {
        return mTransitionInProgress;
    }

    public void startGame() {
        // The game's model is shared: a new play starts from scratch.
        for (Photo photo : mPhotos) {
            for (Action action : photo.getActions()) {
                action.resetProgress();
            }
        }
        // Set before the listener and showPhoto run, because the page start and sound ends both
        // check for PLAYING.
        gameState = GameState.PLAYING;
        scoreCounter.gameStarted();
        preSetupBackgroundMusic();
        if (listener != null) {
            listener.gameStarted();
        }
        showPhoto(0);
    }

    public Photo getCurrentPhoto() {
        return mPhotos.get(mPhotoIndex);
    }

    public Action getCurrentAction() {
        // List.get throws for a page without actions, so callers rely on the indices being valid.
        return getCurrentPhoto().getActions().get(mActionIndex);
    }

    public int getCurrentPhotoIndex() {
        return mPhotoIndex;
    }

    public int getSelectedPhotoIndex() {
        // Same value as getCurrentPhotoIndex.
        return mPhotoIndex;
    }

    /**
     * The drawer row's text: the page's description, else its first action's.
     */
    public String getPageActionDescription(int index) {
        Photo photo = mPhotos.get(index);
        String description = photo.getDescription();
        // Falls back to the first action, so the page needs at least one.
        return description != null ? description : photo.getActions().get(0).getDescription();
    }

    public String getScoreString() {
        return scoreCounter.getScoreString();
    }

    private void schedule(Runnable step, long delay) {
        // Only one timed step is pending at a time; a new one replaces whatever was scheduled.
        mHandler.removeCallbacks(mStepRunner);
        mPendingStep = step;
        // While paused the step is only stored, and resume posts it.
        if (!mPaused) {
            mHandler.postDelayed(mStepRunner, delay);
        }
    }

    private void notifyState(State state) {
        // Observers run synchronously inside notifyObservers and read this value, which goes back
        // to IDLE right after; setChanged is needed, or notifyObservers does nothing.
        currentState = state;
        setChanged();
        notifyObservers();
        currentState = State.IDLE;
    }

    private void showPhoto(int index) {
        cancelWaitingHandler();
        // Stopping the old sound and clearing its status also keeps a posted playSound fallback
        // from firing, since that fallback checks the status.
        mSoundPlayer.stop();
        currentSoundStatus = SoundStatus.NONE;
        mPhotoIndex = index;
        mActionIndex = 0;
        // Set before observers hear PAGE_TRANSITION, so touches during the fade are ignored.
        mTransitionInProgress = true;
        mVideoPlaying = false;
        if (listener != null) {
            listener.transitionStarted();
        }
        if (mPageChangedListener != null) {
            mPageChangedListener.pageChanged(index, mPhotos.size());
        }
        notifyState(State.PAGE_TRANSITION);
        // Two chained steps: after 500 ms the entrance animation starts, and after 300 ms more the
        // page starts, so a page begins 800 ms after showPhoto.
        schedule(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.animationStarted();
                }
                schedule(new Runnable() {
                    @Override
                    public void run() {
                        mTransitionInProgress = false;
                        if (listener != null) {
                            listener.animationFinished();
                        }
                        startPage();
                    }
                }, ANIMATION_DURATION);
            }
        }, TRANSITION_DURATION);
    }

    /**
     * A page with a clip plays it first; its actions start when the clip has finished.
     */
    private void startPage() {
        Photo photo = getCurrentPhoto();
        // A clip needs a listener to play it; without one the page starts its actions at once.
        if (photo.getYoutubeId() != null && listener != null) {
            // The score counter is pointed at the first action before the clip, so it is ready
            // when the question plays.
            scoreCounter.setCurrentAction(getCurrentAction());
            mVideoPlaying = true;
            listener.playVideo(photo.getYoutubeId(), photo.getVideoTimeframe(), photo.getVideoTransform());
        } else {
            startAction();
        }
    }

    private void startAction() {
        scoreCounter.setCurrentAction(getCurrentAction());
        playCurrentQuestion();
    }

    public void videoDidFinishPlaying() {
        mVideoPlaying = false;
        if (gameState == GameState.PLAYING) {
            // The score counter was already set in startPage, so only the question is played.
            playCurrentQuestion();
        }
    }

    /**
     * Plays the file with this status. When it can't be played, it is over at once: its end is
     * still reported, so play goes on.
     */
    private boolean playSound(String path, final SoundStatus status) {
        currentSoundStatus = status;
        // A null path or a file the player refuses falls through to the posted finish.
        if (path != null && mSoundPlayer.playSound(path)) {
            return true;
        }
        // The finish is posted rather than called, so it runs after the caller returns, and it is
        // skipped if another sound has set a new status in the meantime; a right answer with no
        // recording still reaches moveOn this way.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSoundStatus == status) {
                    onMediaPlayerFinishPaying(mSoundPlayer);
                }
            }
        });
        return false;
    }

    public boolean playCurrentQuestion() {
        cancelWaitingHandler();
        // Also cancels a pending reminder, since the question is being asked now.
        return playSound(getCurrentAction().getIntroRecordingPath(), SoundStatus.QUESTION_PLAYING);
    }

    protected boolean playCurrentRightAnswer() {
        Action action = getCurrentAction();
        return playSound(action instanceof Question ? ((Question) action).getAudioRightAnswerPath() : null,
                SoundStatus.RIGHT_ANSWER_PLAYING);
    }

    /**
     * Only questions have a wrong-answer recording.
     */
    protected boolean playCurrentWrongAnswer() {
        Action action = getCurrentAction();
        return action instanceof Question
                && playSound(((Question) action).getAudioWrongAnswerPath(), SoundStatus.WRONG_ANSWER_PLAYING);
    }

    @Override
    public void onMediaPlayerFinishPaying(AudioPlayer audioPlayer) {
        // Only ends from the sound player count; any other player is ignored.
        if (audioPlayer != mSoundPlayer) {
            return;
        }
        // The status is read and cleared first, so anything started from here sets a fresh one.
        SoundStatus finished = currentSoundStatus;
        currentSoundStatus = SoundStatus.NONE;
        if (gameState != GameState.PLAYING) {
            return;
        }
        if (finished == SoundStatus.QUESTION_PLAYING || finished == SoundStatus.WRONG_ANSWER_PLAYING) {
            // Questions and wrong answers leave play waiting, so the reminder starts; shape and
            // finish sounds end with nothing more.
            setupWaitingHandler();
        } else if (finished == SoundStatus.RIGHT_ANSWER_PLAYING) {
            // The end of the right answer's recording is what advances play.
            moveOn();
        }
    }

    /**
     * Whether a tap or a drop on the board counts now. A soundboard keeps playing its shapes once
     * each has played.
     */
    public boolean isWaitingForAnswer() {
        // Soundboards skip the completion check, so their shapes stay tappable after all have
        // played; answer sounds block input until they end.
        return gameState == GameState.PLAYING && !mPaused && !mTransitionInProgress && !mVideoPlaying
                && (getCurrentPhoto().getEngineType() == Photo.EngineType.SOUNDBOARD_ENGINE
                || !getCurrentAction().isActionCompleted())
                && currentSoundStatus != SoundStatus.RIGHT_ANSWER_PLAYING
                && currentSoundStatus != SoundStatus.WRONG_ANSWER_PLAYING;
    }

    /**
     * Does nothing here; the view calls it before each tap is judged.
     */
    public void playBoardTapped() {
    }

    public void currentQuestionAnswered() {
        cancelWaitingHandler();
        scoreCounter.answerCurrentQuestion();
        // Marked complete before observers are notified and before the right-answer sound, so
        // isWaitingForAnswer turns false straight away.
        getCurrentAction().setActionCompleted(true);
        notifyState(State.RIGHT_ANSWER);
        playCurrentRightAnswer();
    }

    /**
     * A puzzle's mistakes are counted as its pieces are released.
     */
    public void currentQuestionWrongAnswered(PlayGameView gameView) {
        if (gameState != GameState.PLAYING) {
            return;
        }
        cancelWaitingHandler();
        if (getCurrentPhoto().getEngineType() != Photo.EngineType.PUZZLE_ENGINE) {
            scoreCounter.decreaceResult();
        }
        // For an action that is not a Question nothing plays, so the reminder just cancelled is
        // not set again; for a question, the end of its recording restarts the reminder.
        playCurrentWrongAnswer();
    }

    private ShapeState stateOf(Shape shape) {
        // One ShapeState per shape, made on first use; this class never removes one.
        ShapeState state = mShapeStates.get(shape);
        if (state == null) {
            state = new ShapeState(shape);
            mShapeStates.put(shape, state);
        }
        return state;
    }

    /**
     * A soundboard shape was tapped: it plays; once each shape has played the action is complete.
     */
    public void shapeTapped(Shape shape) {
        ShapeState state = stateOf(shape);
        state.setAnswered(true);
        // Each tap is counted, repeats included, and the shape's recording plays even if it played
        // before.
        scoreCounter.shapeTapped(state);
        playSound(shape.getFilePathFirstRecording(), SoundStatus.SHAPE_PLAYING);
        for (Shape other : getCurrentAction().getReadyShapes()) {
            if (!stateOf(other).isAnswered()) {
                return;
            }
        }
        // Completion does not move on, because a shape sound's end is ignored; a soundboard page
        // is left through nextSlideClickled or goToPhoto.
        getCurrentAction().setActionCompleted(true);
    }

    /**
     * A puzzle piece was dropped, on its place or elsewhere (a mistake).
     */
    public void puzzlePieceDropped(PlayGameView gameView, Shape piece, boolean onItsPlace) {
        ShapeState state = stateOf(piece);
        // Every drop is passed to the counter, whether right or wrong.
        scoreCounter.shapeTapped(state);
        boolean last = false;
        if (onItsPlace) {
            state.setAnswered(true);
            last = true;
            for (Shape other : getCurrentAction().getReadyShapes()) {
                // last stays true only when every ready shape, this one included, has been
                // answered.
                last = last && stateOf(other).isAnswered();
            }
        } else {
            state.incrementMistakesCount();
        }
        // The release is scored first; on the last piece this completes the puzzle as a right
        // answer.
        puzzleReleased(onItsPlace, last);
        if (!onItsPlace) {
            // A wrong drop then goes down the wrong-answer path, which does not lower the score
            // again for puzzle pages.
            currentQuestionWrongAnswered(gameView);
        }
    }

    public boolean isShapePlaced(Shape shape) {
        ShapeState state = mShapeStates.get(shape);
        // A shape with no state yet counts as not placed.
        return state != null && state.isAnsweredRight();
    }

    public void puzzleReleased(boolean result, boolean last) {
        scoreCounter.puzzleReleased(result);
        if (last) {
            puzzleCompleted();
        }
    }

    public void puzzleCompleted() {
        // Finishing a puzzle counts as answering it.
        currentQuestionAnswered();
    }

    public boolean shouldShowNextSlideButton() {
        return gameState == GameState.PLAYING;
    }

    public boolean shouldBlockDrawer() {
        return false;
    }

    /**
     * The button is the next page: the rest of this page's actions are skipped.
     */
    public void nextSlideClickled() {
        if (gameState == GameState.PLAYING && !mTransitionInProgress) {
            // With 3 actions the index becomes 2, so moveOn finds no next action and goes to the
            // next page or ends the game.
            mActionIndex = getCurrentPhoto().getActions().size() - 1;
            goToNextSlide();
        }
    }

    protected void goToNextSlide() {
        moveOn();
    }

    protected boolean isNextQuestionAvailable() {
        // The same tests moveOn uses to pick its branch.
        return mActionIndex + 1 < getCurrentPhoto().getActions().size() || mPhotoIndex + 1 < mPhotos.size();
    }

    /**
     * The next action of this page, else the next page, else the end of the game.
     */
    private void moveOn() {
        if (mActionIndex + 1 < getCurrentPhoto().getActions().size()) {
            // The next action on the same page follows after ANIMATION_DURATION, through the
            // pausable slot.
            schedule(new Runnable() {
                @Override
                public void run() {
                    mActionIndex++;
                    startAction();
                }
            }, ANIMATION_DURATION);
        } else if (mPhotoIndex + 1 < mPhotos.size()) {
            // A new page starts right away with its own transition.
            showPhoto(mPhotoIndex + 1);
        } else {
            // The last action of the last page ends the game.
            notifyListenerWithGameEndResult();
            playGameFinishedSound();
        }
    }

    public void goToPhoto(int position) {
        if (gameState == GameState.PLAYING) {
            // position must be a valid page index; the jump is ignored unless the game is playing.
            showPhoto(position);
        }
    }

    /**
     * Only a question that still waits for its answer is asked again.
     */
    public void replayQuestion() {
        // Does nothing during transitions, clips, answer sounds or a pause, or once the action is
        // done.
        if (isWaitingForAnswer()) {
            playCurrentQuestion();
        }
    }

    public void showHelp() {
        replayQuestion();
    }

    protected void setupWaitingHandler() {
        cancelWaitingHandler();
        // A reminder is set only for an action not yet completed.
        if (!getCurrentAction().isActionCompleted()) {
            mHandler.postDelayed(mWaitingRunnable, WAITING_DURATION);
        }
    }

    private void cancelWaitingHandler() {
        mHandler.removeCallbacks(mWaitingRunnable);
    }

    protected void notifyListenerWithGameEndResult() {
        // FINISHED is set first, so later sound ends and resume calls do nothing; any pending step
        // or reminder is then dropped.
        gameState = GameState.FINISHED;
        mHandler.removeCallbacks(mStepRunner);
        mPendingStep = null;
        cancelWaitingHandler();
        // Observers clear their drags before the listener receives the results.
        notifyState(State.GAME_FINISHED);
        calculateResultsAndNotifyListener();
    }

    protected void calculateResultsAndNotifyListener() {
        if (listener != null) {
            listener.gameFinshedWithResult(scoreCounter.bestResult(), scoreCounter.perfectResult(),
                    scoreCounter.calculateResults());
        }
    }

    protected void playGameFinishedSound() {
        // Music is paused for the finishing sound, whose end changes nothing because the game is
        // already FINISHED.
        pauseMusic();
        playSound(mGame.getFinishSoundPath(), SoundStatus.GAME_FINISHED_PLAYING);
    }

    protected void preSetupBackgroundMusic() {
        if (mGame.getMusicPath() != null) {
            // The challenge player is the looping one.
            backgroundMusicPlayer = AudioPlayer.createChallengePlayer(context, null);
            // isBMPlaying records whether the file started.
            isBMPlaying = backgroundMusicPlayer.playSound(mGame.getMusicPath());
        }
    }

    public void resumeMusic() {
        // The user's music-off choice wins over resuming.
        if (backgroundMusicPlayer != null && !mMusicOff) {
            backgroundMusicPlayer.resume();
            isBMPlaying = true;
        }
    }

    public void pauseMusic() {
        if (backgroundMusicPlayer != null) {
            backgroundMusicPlayer.pause();
        }
        // Cleared even when there is no music player.
        isBMPlaying = false;
    }

    /**
     * @return true when the music is now off
     */
    public boolean switchMusic() {
        mMusicOff = !mMusicOff;
        if (mMusicOff) {
            pauseMusic();
        } else {
            resumeMusic();
        }
        return mMusicOff;
    }

    public void pause() {
        // Repeated calls are ignored, so the first call's record of the sound is kept.
        if (mPaused) {
            return;
        }
        mPaused = true;
        // The pending step stays in mPendingStep; only its timer is removed.
        mHandler.removeCallbacks(mStepRunner);
        cancelWaitingHandler();
        // Records whether a sound was playing, so resume can pick it back up.
        mSoundPaused = mSoundPlayer.isPlaying();
        mSoundPlayer.pause();
        pauseMusic();
    }

    public boolean isGamePaused() {
        return mPaused;
    }

    /**
     * Goes on where play was paused, or at the page given (-1 for none). A question that was
     * waiting for its answer is asked again.
     */
    public void resume(int pageIndex) {
        boolean wasPaused = mPaused;
        // Cleared even when the game isn't playing, so later scheduled steps are not held.
        mPaused = false;
        if (gameState != GameState.PLAYING) {
            return;
        }
        resumeMusic();
        // A given page wins over everything else and starts that page fresh.
        if (pageIndex >= 0) {
            showPhoto(pageIndex);
        } else if (!wasPaused) {
            // A resume without a prior pause changes nothing more.
            return;
        } else if (mPendingStep != null) {
            // A held step runs at once, not after the rest of its delay.
            mHandler.post(mStepRunner);
        } else if (mSoundPaused && currentSoundStatus != SoundStatus.QUESTION_PLAYING) {
            // An interrupted answer or shape sound continues where it stopped.
            mSoundPlayer.resume();
        } else {
            // An interrupted question, or no sound at all, means the question is asked again from
            // the start.
            playCurrentQuestion();
        }
    }

    public void finalizePlayer() {
        // Null removes every callback and message: the pending step, the reminder and posted sound
        // finishes.
        mHandler.removeCallbacksAndMessages(null);
        mSoundPlayer.stop();
        if (backgroundMusicPlayer != null) {
            backgroundMusicPlayer.stop();
        }
        // Observers are dropped so no view is notified once the player is finished.
        deleteObservers();
    }
}
