/*
 * Runs a game in challenge mode on top of GamePlayer, adding a countdown timer, a lives count,
 * clock sounds and challenge scoring shown through ChallengeInfoView. configureChallengeInfoPanel
 * picks lives and time from the album's global or per-activity limits and builds a timer with
 * setupTimer. runTimer starts that timer only for puzzle or question slides once question audio
 * has finished. Wrong answers cost lives, and at zero lives, or when a global timer expires, the
 * challenge fails and results go to the listener. In global time mode the conditional destroy and
 * stop helpers leave the timer alone, so one timer spans all slides.
 */
package com.alvovan.lib.player.challenge;

import android.media.MediaPlayer;
import android.util.Log;

import com.alvovan.lib.R;
import com.alvovan.lib.activities.PlayGameActivity;
import com.alvovan.lib.audio.AudioPlayer;
import com.alvovan.lib.modes.challenge.views.ChallengeInfoView;
import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Question;
import com.alvovan.lib.utils.CountDownTimer;

public class GamePlayerForChallengeMode extends GamePlayer {
	/**
	 * Whole seconds remaining, written on every tick and read through getTimeLeft.
	 */
	private volatile long mTimeLeftValue;
	private final int mGlobalTimeLimit;
	private int mGlobalLivesLimit;
	private MediaPlayer mPlayer;
	/**
	 * Seconds of the current timer, used as the divisor in the critical-period percentage.
	 */
	private volatile long mTimerLimit;
	/**
	 * Remaining milliseconds from the last tick. Zero means no timer is in progress (new or
	 * destroyed), which playCurrentQuestion uses to choose between building a timer and restarting
	 * the existing one.
	 */
	private long mMillisUntilFinished;
	/**
	 * Stops startTimer from starting the timer or its start sound twice.
	 */
	private boolean mIsTimerStarted;
	private final ChallengeInfoView mChallengeInfoView;
	private CountDownTimer mTimer;
	/**
	 * Recorded in playCurrentQuestion; runTimer only starts the timer when this is a puzzle or
	 * question engine.
	 */
	private Photo.EngineType mCurrentEngineType;
	
	

	public GamePlayerForChallengeMode(Game game, PlayGameActivity context) {
		super(game, context);
		Log.d("TinuTapResult","GamePlayerForChallengeMode");
		mGlobalLivesLimit = game.getAlbum().getGlobalLivesLimit();
		// The album's global time limit is cast to whole seconds.
		mGlobalTimeLimit = (int) game.getAlbum().getGlobalTimeLimit();
		setGamePlayerMode(GamePlayerMode.CHALLENGE);
		
		mChallengeInfoView = context.getChallengeInfoView();
		// Replaces the base counter; the later casts to ChallengeScoreCounter depend on this
		// assignment.
		scoreCounter = new ChallengeScoreCounter(this, context);
		
	}

	public void resumeMusic() {
		if (gameState != GameState.FINISHED) {
			super.resumeMusic();
		}
	}

	public void finalizePlayer() {
		
		destroyTimer();
		
		releasePlayer();
		super.finalizePlayer();
	}

	public void puzzleCompleted() {
		handleRightAnswer();
		super.puzzleCompleted();
	}


	public void replayQuestion() {

		// Replays only while a timer exists with time left; otherwise even the base replay is
		// skipped.
		if (mTimer != null && mMillisUntilFinished != 0) {
			// Outside global time mode this cancels the timer, so configureChallengeInfoPanel
			// rebuilds it with the full limit. In global mode both calls do nothing, and the
			// running global timer continues.
			stopTimerIfCan();
			configureChallengeInfoPanel();
			super.replayQuestion();
		}
	}

	

	@Override
	public void pause() {
		super.pause();
		// Pauses only a running timer and silences any clock sound.
		if (mTimer != null && !mTimer.isPaused()) {
			mTimer.pause();
			stopSound();
		}
	}

	public void decrementLivesLimit() {
		// Lives stop at zero and never go negative.
		if (mGlobalLivesLimit > 0) {
			mGlobalLivesLimit--;
		}
	}

	
	
	public int getLivesLeft() {
		
		return mGlobalLivesLimit;
	}

	
	public float getActivityTimeLimit() {
		float limit = mGame.getAlbum().getActivityTimeLimit();
		// Puzzles get the per-activity time once per ready shape, e.g. a 10 s limit with 4 shapes
		// gives 40 s.
		if (getCurrentPhoto().getEngineType() == Photo.EngineType.PUZZLE_ENGINE) {
			limit = limit * getCurrentAction().getReadyShapes().size();
		}
		return limit;
	}
	
	@Override
	protected void preSetupBackgroundMusic() {
		backgroundMusicPlayer = AudioPlayer.createChallengePlayer(context, null);
		isBMPlaying = backgroundMusicPlayer.playSoundResourse(R.raw.challenge_mode_active_music);
	}


	private void playSound(int resId) {
		// A new sound starts only when none is playing, so repeated critical-clock requests on 30
		// ms ticks are dropped while the previous clip still plays.
		if (context != null && (mPlayer == null || !mPlayer.isPlaying())) {
			releasePlayer();
			mPlayer = MediaPlayer.create(context, resId);
			mPlayer.start();
		}
	}

	/**
	 * Free the mPlayer related resources
	 */
	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void stopSound() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}
	
	private void handleFinishTimerEvent() {
		destroyTimer();
		// Expiry of the global timer ends the whole challenge; a per-activity expiry only shows
		// the wrong-answer animation.
		if (isTimeGlobalChallengeModeActivated()) {
			handleChallengeFailedEvent();
		} else {
			playWrongAnswerAnimation();
		}
		mChallengeInfoView.setTimerText(Integer.toString(0));
	}

	
	
	private void checkIfTimerInCriticalPeriod() {
		// (ms / 10) / seconds gives the percentage left, e.g. 4000 ms of a 20 s limit gives 400 /
		// 20 = 20, which counts as critical. A result that rounds to 0 plays nothing.
		int timeLeftPercentage = Math.round((mMillisUntilFinished / 10f) / mTimerLimit);
		if (timeLeftPercentage != 0 && timeLeftPercentage <= 25) {
			playSound(R.raw.clock_critical);
		}
	}

	private void setupTimer(final int timeLimit) {
		// Builds the timer but does not start it; startTimer does that later. Ticks come every 30
		// ms.
		destroyTimerAfterGlobalChallengeActivationStatusChecking();
		mTimerLimit = timeLimit;
		mChallengeInfoView.setTimerProgress(0, timeLimit * 1000);
		mTimer = new CountDownTimer(timeLimit * 1000, 30) {

			public void onTick(long millisUntilFinished) {
				mMillisUntilFinished = millisUntilFinished;
				mTimeLeftValue = millisUntilFinished / 1000;

				checkIfTimerInCriticalPeriod();

				// Progress is elapsed milliseconds out of the total, e.g. 7500 ms left of 10 s
				// reports 2500 of 10000.
				mChallengeInfoView.setTimerProgress((timeLimit * 1000 - millisUntilFinished),
						timeLimit * 1000);
			}

			public void onFinish() {
				handleFinishTimerEvent();

			}
		};

	}

	public long getTimeLeft() {
		return mTimeLeftValue;
	}

	private void startTimer() {

		if (mTimer != null && !mIsTimerStarted) {
			mTimer.start();
			playSound(R.raw.clock_start);
			mChallengeInfoView.playStartTimerAnimation();
			mIsTimerStarted = true;
		}
	}

	private void stopTimerIfCan() {
		// In global time mode stop requests are ignored, so only destroyTimer can end that timer.
		if (mTimer != null && !isTimeGlobalChallengeModeActivated()) {
			stopSound();
			mTimer.cancel();
			mIsTimerStarted = false;
		}
	}

	public void destroyTimerAfterGlobalChallengeActivationStatusChecking() {
		if (!isTimeGlobalChallengeModeActivated()) {
			destroyTimer();
		}
	}

	private void destroyTimer() {

		if (mTimer != null) {
			stopSound();
			mTimer.cancel();
			mTimer = null;
			releasePlayer();
			mIsTimerStarted = false;
			// Resetting to zero makes the next playCurrentQuestion configure a new timer.
			mMillisUntilFinished = 0;
		}
	}

	public boolean isLivesAvailable() {

		return getLivesLeft() > 0;
	}

	/**
	 * Unlike handleWrongAnswer, this also ends a per-activity timer. currentQuestionWrongAnswered
	 * uses it for non-puzzle slides.
	 */
	public void handleWrongAnswerAndStopTimer() {
		decrementLivesLimit();
		mChallengeInfoView.handleHeartBreak(getLivesLeft());
		addBonusEntity();
		if (!isTimeGlobalChallengeModeActivated()) {
			destroyTimer();
		}
		// Losing the last life ends the challenge in any time mode.
		if (!isLivesAvailable()) {
			destroyTimer();
			handleChallengeFailedEvent();
		}

	}
	
	public void handleWrongAnswer() {
		decrementLivesLimit();
		mChallengeInfoView.handleHeartBreak(getLivesLeft());
		addBonusEntity();
		
		if (!isLivesAvailable()) {
			destroyTimer();
			handleChallengeFailedEvent();
		}
		
	}

	public void handleRightAnswer() {

		// Correct answers are counted on the question itself, in addition to the score counter.
		if (getCurrentAction() instanceof Question) {
			Question question = (Question) getCurrentAction();
			question.incrementAnswersCounter();
		}
		addBonusEntity();
		destroyTimerAfterGlobalChallengeActivationStatusChecking();
	}

	private void addBonusEntity() {

		// Bonus entities are added only in per-activity lives or time modes.
		if (isLivesActivityChallengeModeActivated() || isTimeActivityChallengeModeActivated()) {
			((ChallengeScoreCounter) scoreCounter).addBonusEntity();
		}
	}

	@Override
	public void puzzleReleased(boolean result, boolean last) {
		
		// Only the final puzzle piece ends the per-activity timer.
		if (last) {
			destroyTimerAfterGlobalChallengeActivationStatusChecking();
		}

		super.puzzleReleased(result, last);

	}

	@Override
	protected boolean playCurrentRightAnswer() {
		handleRightAnswer();
		return super.playCurrentRightAnswer();
	}
	
	public void destroyTimerIfCan() {
		destroyTimerAfterGlobalChallengeActivationStatusChecking();
	}



	public boolean isTimerRunning() {
		return mIsTimerStarted;
	}
	
	protected boolean isWrongAnswerCounterCanBeIncremented() {
		return true;
	}
	
	protected boolean playCurrentWrongAnswer() {
		if (getCurrentAction() instanceof Question) {
			Question question = (Question) getCurrentAction();
			question.incrementMistakesCounter();
		}
		
		return super.playCurrentWrongAnswer();
	}
	
	/**
	 * Help does nothing in challenge mode.
	 */
	@Override
	public void showHelp() {
		
	}
	
	@Override
	public boolean shouldShowNextSlideButton() {
		final Photo.EngineType currentEngineType = getCurrentPhoto().getEngineType();
		// Puzzle and question slides never show a next-slide button here.
		return super.shouldShowNextSlideButton() 
				&& currentEngineType != Photo.EngineType.PUZZLE_ENGINE 
				&& currentEngineType != Photo.EngineType.QUESTION_ENGINE;
	}


	@Override
	public boolean shouldBlockDrawer() {
		return true;
	}

	@Override
	public boolean playCurrentQuestion() {

		boolean playCurrentQuestion = super.playCurrentQuestion();

		mCurrentEngineType = getCurrentPhoto().getEngineType();

		
		// With no timer in progress, the panel and timer are set up fresh and may start. Otherwise
		// the existing timer is started again.
		if (mMillisUntilFinished == 0) {
			configureChallengeInfoPanel();

			runTimer();
		} else if (mTimer != null) {
			mTimer.start();
		}

		
		return playCurrentQuestion;
	}

	@Override
	public void onMediaPlayerFinishPaying(AudioPlayer audioPlayer) {
		// The wrong-answer sound finishing moves on to the next slide. The status is saved before
		// the super call so the check for finished question audio still sees it.
		if (currentSoundStatus == SoundStatus.WRONG_ANSWER_PLAYING &&
				gameState != GameState.FINISHED) {
			goToNextSlide();
		}
		SoundStatus previousSoundStatus = currentSoundStatus;
		super.onMediaPlayerFinishPaying(audioPlayer);
		if (gameState != GameState.FINISHED && previousSoundStatus == SoundStatus.QUESTION_PLAYING) {
			runTimer();
		}
	}
	
	private boolean isChallengeShouldBeEnabled() {
		return mCurrentEngineType == Photo.EngineType.PUZZLE_ENGINE || mCurrentEngineType == Photo.EngineType.QUESTION_ENGINE;
	}

	public void configureChallengeInfoPanel() {
		if (mChallengeInfoView != null
				&& (!isTimerRunning() || !isTimeGlobalChallengeModeActivated())) {
			
			int preconfiguredLives = 0;
			int preconfiguredTime = 0;
			
			if (isLivesGlobalChallengeModeActivated()) {
				preconfiguredLives = mGlobalLivesLimit;
			} else if (isLivesActivityChallengeModeActivated()) {
				preconfiguredLives = mGame.getAlbum().getActivityLivesLimit();
			}
			if (isTimeGlobalChallengeModeActivated()) {
				preconfiguredTime = mGlobalTimeLimit;
			} else if (isTimeActivityChallengeModeActivated()) {
				
				preconfiguredTime = (int) getActivityTimeLimit();
			}
			setupTimer(preconfiguredTime);

			mChallengeInfoView.setupView(preconfiguredTime, preconfiguredLives);
			
			
		} 
	}

	private void runTimer() {
		// Question audio keeps the timer waiting, since the audio-finished callback calls runTimer
		// again. On other engines a started timer is stopped.
		if (isChallengeShouldBeEnabled() && currentSoundStatus != SoundStatus.QUESTION_PLAYING) {
			startTimer();
		} else if (mIsTimerStarted) {
			stopTimerIfCan();
		}
	}
	
	private void handleChallengeFailedEvent() {
		((ChallengeScoreCounter)scoreCounter).challengeFailed();
		notifyListenerWithGameEndResult();
		playGameFinishedSound();
	}

	

	private void playWrongAnswerAnimation() {

		// The state is raised only for the notification and then reset to IDLE, so observers see
		// it once.
		currentState = State.START_WRONG_ANSWER_ANIMATION;
		setChanged();
		notifyObservers();
		currentState = State.IDLE;
		
	}

	@Override
	protected void setupWaitingHandler() {
		// no waiting handler in challenge mode
	}
	
	@Override
	public void currentQuestionAnswered() {
		// Once lives are gone, answers are no longer counted.
		if (isLivesAvailable()) { // only while lives are left
			super.currentQuestionAnswered();
			if (getCurrentPhoto().getEngineType() == Photo.EngineType.QUESTION_ENGINE) {
				((ChallengeScoreCounter)scoreCounter).incrementAnswersCounter();
			}
		}
	}
	
	public void currentQuestionWrongAnswered(PlayGameView gameView) {
		// A wrong puzzle move keeps the timer running; other slides stop it.
		if (getCurrentPhoto().getEngineType() == Photo.EngineType.PUZZLE_ENGINE) {
			handleWrongAnswer();
		} else {
			handleWrongAnswerAndStopTimer();
		}
		// The shake plays only if play continues after this answer.
		if (gameView != null && isNextQuestionAvailable() && isLivesAvailable()) {
			gameView.runShakeAnimation();
		}
		super.currentQuestionWrongAnswered(gameView);
		
	}
	
	@Override
	protected void goToNextSlide() {
		// A puzzle with lives left and a running timer does not advance; the player stays until
		// solving it, running out of time or losing the last life.
		if (!(getCurrentPhoto().getEngineType() == Photo.EngineType.PUZZLE_ENGINE
				&& isLivesAvailable() 
				&& isTimerRunning())) {			
			destroyTimerIfCan();
			super.goToNextSlide();		
			
		} 
	}
	
	@Override
	protected void calculateResultsAndNotifyListener() {
		// Results are computed on the calling thread, and only the listener callback is posted to
		// the UI thread. Music and timer are stopped afterwards.
		final ChallengeScoreCounter.ResultEntity result = ((ChallengeScoreCounter)scoreCounter).calculateChallengeResults();
		final String gameResultString = ChallengeUtils.createScoreResultsString((ChallengeScoreCounter)scoreCounter, context);
		
		if (listener != null) {
			context.runOnUiThread(new Runnable() {
				public void run() {
					listener.challengeFinshedWithResult(result,
							gameResultString);
				}
			});
		}
		pauseMusic();
		destroyTimer();

	}
	
	
	@Override
	public void playBoardTapped() {
		// Only taps on Question actions are counted, and the base method is not called.
		if (getCurrentAction() instanceof Question) {
			Question question = (Question) getCurrentAction();
			question.incrementTapsCounter();
		}
	}

	

}
