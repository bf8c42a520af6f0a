/*
 * Runs one game from the repository full-screen. onCreate reads the game path from the intent and
 * builds a GamePlayer for that game. It then wires up the play view, the page drawer, the sliding
 * navigation scroll view, the end-of-game popup and the like, follow, share and edit buttons. A
 * game with no ready photos closes at once. The player reports progress through GameEventsListener
 * callbacks, which toggle the next-slide button, place the banner ad, attach or remove a video
 * fragment and finally show the finished popup. Play pauses on onPause, on a screen-off broadcast
 * and when the drawer opens. It resumes on any onResume after the first, from the pause dialog, or
 * when the drawer closes, which may jump to a chosen page.
 */
package com.alvovan.lib.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.alvovan.lib.R;
import com.alvovan.lib.activities.gamecreator.GameCreatorActivity;
import com.alvovan.lib.adapters.PagesAdapter;
import com.alvovan.lib.dialogs.SaveGameDialog;
import com.alvovan.lib.dialogs.WebViewDialog;
import com.alvovan.lib.fragments.VideoFragment;
import com.alvovan.lib.listeners.InAppPurchaseListener;
import com.alvovan.lib.listeners.LoginStatusListener;
import com.alvovan.lib.listeners.ShareListener;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.managers.InAppPurchaseManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.UiManager;
import com.alvovan.lib.modes.challenge.views.ChallengeInfoView;
import com.alvovan.lib.newdrawing.player.PlayGameView;
import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.player.GamePlayerFactory;
import com.alvovan.lib.player.challenge.ChallengeScoreCounter;
import com.alvovan.lib.player.challenge.GamePlayerForChallengeMode;
import com.alvovan.lib.repository.Repository;
import com.alvovan.lib.repository.model.BookCoverType;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.mutable.MutableGame;
import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.server.DescriptionResponse;
import com.alvovan.lib.server.entities.Profile;
import com.alvovan.lib.server.entities.User;
import com.alvovan.lib.server.entities.UserGameData;
import com.alvovan.lib.server.listeners.RequestListener;
import com.alvovan.lib.utils.ShareUtils;
import com.alvovan.lib.utils.UiUtils;
import com.alvovan.lib.utils.Utils;
import com.alvovan.lib.utils.youtube.YoutubeUtils;
import com.alvovan.lib.views.HorizontalScrollView;
import com.alvovan.lib.views.PlayHorizontalScrollView;
import com.alvovan.lib.views.popups.ChallengeGameFinishedPopup;
import com.alvovan.lib.views.popups.GameFinishedPopup;
import com.alvovan.lib.views.roundcornersimageview.RoundedImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * Abstract only because a subclass must name the editor screen through getGameCreatorActivity; ad
 * display is off unless a subclass overrides the should-show methods.
 */
public abstract class PlayGameActivity extends NewsActivity implements GameFinishedPopup.GameFinishedPopupListener,
		LoginStatusListener, View.OnClickListener, InAppPurchaseListener {
	/**
	 * Records why the login dialog was opened, so onLogin can replay the like or share that needed
	 * a signed-in user.
	 */
	private enum LoginFlowType {
		LOGIN_FOR_LIKE, LOGIN_FOR_SHARE
	}

	/**
	 * Intent extra holding the repository path of the game to play; onGameNext also returns the
	 * next game's path under this key.
	 */
	public static final String GAME_PATH = "GAME_PATH";
	/**
	 * When true, closeActivity neither finishes early nor reports the play, and the popup is told
	 * it is in preview mode.
	 */
	public static final String PREVIEW_MODE = "PREVIEW_MODE";
	/**
	 * Bundle key under which the resolved video URI string is handed to VideoFragment.
	 */
	public static final String VIDEO_ID_PARAMETER_KEY = "video_id";
	private static final String LOG_TAG = PlayGameActivity.class.getSimpleName();

	/**
	 * Prefix for every Flurry event name logged here, giving names such as Player_ButtonHome.
	 */
	protected static final String ANALYTICS_CATEGORY = "Player_";
	private static final String ANALYTICS_BUTTON_SELECTED_PAGE = "ButtonSelectedPage";
	private static final String ANALYTICS_BUTTON_HELP = "ButtonHelp";
	private static final String ANALYTICS_BUTTON_HOME = "ButtonHome";
	private static final String ANALYTICS_BUTTON_MUTE = "ButtonMute";
	private static final String ANALYTICS_END_SCREEN_BUTTON_HOME = "EndScreen_ButtonHome";
	protected static final String ANALYTICS_END_SCREEN_BUTTON_SHARE = "EndScreen_ButtonShare";
	private static final String ANALYTICS_END_SCREEN_BUTTON_LIKE = "EndScreen_ButtonLike";
	private static final String ANALYTICS_PLAY_STARTED = "PlayStarted";
	private static final String ANALYTICS_PLAY_STARTED_KEY_COMPLETED = "PlayCompleted";
	/**
	 * Fling limits used by ScrollGestureDetector, in pixels and pixels per second: horizontal
	 * travel must exceed 50, vertical drift must not exceed 250, and horizontal speed must exceed
	 * 300.
	 */
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;

	/**
	 * Repository key of the game being played; it is read again by setupPageButton,
	 * setDrawerIssues, shareGame and onGameNext.
	 */
	protected String mGamePath;
	private GamePlayer mGamePlayer;
	protected boolean previewMode = false;

	private LinearLayout mDrawerView;
	private DrawerLayout mDrawerLayout;
	private FragmentActivity mContext;
	private ListView mDrawerList;
	private PagesAdapter mPagesAdapter;
	private ViewGroup areaLinearLayout;
	/**
	 * Non-null only while the pause dialog is up; showPauseDialog checks it to avoid stacking
	 * dialogs, and resume dismisses and clears it.
	 */
	AlertDialog pauseDialog = null;
	private RoundedImageView mAuthorPhoto;
	private PlayGameView background;
	private GameFinishedPopup popup;
	private Animation fadein;
	private Animation fadeout;
	private FrameLayout mBannerAdContainer;
	private AdView mSmallAdView;
	protected Game mGame;
	protected Button mFollowBtn;
	protected ProgressBar mFollowBtnProgressBar;
	protected ImageButton mLikeImageBtn;
	protected ProgressBar mLikeBtnProgressBar;
	protected FrameLayout mLikeBtnContainer;
	protected LinearLayout mDrawerAuthorLayout;
	protected DescriptionResponse.Data.Author mAuthor;
	protected TextView mAuthorName;
	protected ImageButton mMusicBtn;
	protected ImageButton mShareBtn;
	protected ImageButton mEditBtn;
	private ProgressDialog mProgressDialog;
	/**
	 * Drawer row to select when the next animation finishes; animationFinished uses the value and
	 * then increments it, and a drawer pick sets it to the picked index minus one.
	 */
	private int mCurrentPagePositionMinusOne = 0;
	/**
	 * Page picked in the drawer, handed to the player when the drawer closes; -1 means no page was
	 * picked and is restored after each open and close.
	 */
	private int mMoveIndex = -1;
	/**
	 * While true, the next onResume skips resume(); it is set at creation and again before the
	 * like and share flows leave the screen.
	 */
	protected boolean firstTimeResume = true;
	private boolean isPaused = false;
	private ViewGroup mRootView;
	private LoginFlowType mLoginType;
	private View mSelectedView;
	private ChallengeInfoView mChallengeInfoView;

	private RelativeLayout playGameFrameLayout;
	private ImageView playGameImageView;
	private View playGameDimView;

	private View mNextSlideButton;
	/**
	 * Registered in onCreate before super.onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver mReceiver = new ScreenReceiver();
	/**
	 * Buttons that fade out and are hidden when the game ends; each setup method adds its own
	 * button.
	 */
	private final List<View> fadeOutOnFinish = new ArrayList<View>();
	private PlayHorizontalScrollView scrollView;
	private GestureDetector gestureDetector;
	/**
	 * Static, so the value is shared by every instance in the process and survives recreation of
	 * the activity.
	 */
	static Configuration oldConfig;

	/**
	 * Returns the layout inflated in onCreate; it is null until then.
	 */
	@Override
	public ViewGroup parentView() {
		return mRootView;
	}

	protected abstract Class<? extends GameCreatorActivity> getGameCreatorActivity();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.v("PlayGameActivity", "onCreate");

		// The screen on and off receiver is registered first, so a screen change during creation
		// still reaches pause or showPauseDialog.
		initializeReceiver();
		super.onCreate(savedInstanceState);

		this.mContext = this;
		mGamePath = getIntent().getStringExtra(PlayGameActivity.GAME_PATH);

		previewMode = getIntent().getBooleanExtra(PREVIEW_MODE, false);

		// Inflated by hand and kept in mRootView, so parentView and the like-after-login replay
		// can use the same root.
		this.mRootView = (ViewGroup) getLayoutInflater().inflate(R.layout.new_play_game_layout, null);

		setContentView(mRootView);

		// Views are looked up before the player is built, because the player's listener and the
		// later setup steps use background, scrollView and the popup.
		setupViews();
		setupGamePlayer();
		// setupGamePlayer leaves mGamePlayer null when the repository or path is missing. Only a
		// game with at least one ready photo goes on to full setup; any other case logs, toasts
		// and closes.
		if ((mGamePlayer != null) && (mGamePlayer.getGame().getAlbum().getReadyPhotos() != null)
				&& (!mGamePlayer.getGame().getAlbum().getReadyPhotos().isEmpty())) {
			background.preinit(mGamePlayer);
			setupExitButton();
			setupPageButton();
			setupSwitchMusicButton();
			setupPopover();

			// The first measure pass supplies the scroll view's real size, which setupWidth needs
			// to fit the game area. Later passes are ignored, so the layout is computed once.
			scrollView.setMeasureListener(new HorizontalScrollView.OnMeasureListener() {

				@Override
				public void measureInvoked(boolean first, int widthMeasureSpec, int heightMeasureSpec) {
					if (first) {
						setupWidth(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
					}
				}
			});

			this.firstTimeResume = true;
			initScrollButtons();

			setInterstitialAd();
			// Registration lets onRemoveAdPurchased hide the ads as soon as a purchase completes.
			InAppPurchaseManager.getInstance().registerInAppPurchaseListener(this);

			// The drawer is built before setViews, and both run only for a playable game, since
			// each reads mGame or the player's photos.
			setDrawerIssues();
			setViews();
		} else {
			Crashlytics.log("Trying to open broken game");
			Toast.makeText(this.mContext, "This game is broken", Toast.LENGTH_LONG).show();
			this.closeActivity();
			this.mGamePlayer = null;
		}
	}

	public ChallengeInfoView getChallengeInfoView() {
		return mChallengeInfoView;
	}

	/**
	 * setLikeBtn runs first because it looks up mLikeBtnContainer, which setAuthorView may show or
	 * hide. setFollowBtn runs before setAuthorView assigns mAuthor, so at creation its
	 * cached-status branch is skipped and the label comes from the server reply.
	 */
	private void setViews() {
		mShareBtn = (ImageButton) findViewById(R.id.shareBtn);
		mEditBtn = (ImageButton) findViewById(R.id.editBtn);
		mMusicBtn = (ImageButton) findViewById(R.id.switch_music_button);
		mDrawerAuthorLayout = (LinearLayout) findViewById(R.id.drawerAuthorLayout);

		findViewById(R.id.replayBtn).setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		setLikeBtn();
		setFollowBtn();
		setAuthorView();
	}

	/**
	 * Uses the author cached in the game's meta info when it has a user key. Otherwise, if the
	 * game has a store key, it fetches the author, fills the views and writes the author back into
	 * the repository; with no store key the like button is hidden. Request failures leave the
	 * author block hidden.
	 */
	private void setAuthorView() {
		mAuthorPhoto = (RoundedImageView) findViewById(R.id.authorPhoto);
		mAuthorName = (TextView) findViewById(R.id.authorName);
		mAuthorPhoto.setOnClickListener(this);

		// Gives the author block its screen-size visibility before the branch below decides
		// whether to hide it.
		setDrawerAuthorLayoutToVisible();

		mAuthor = mGame.metaInfo.getAuthor();
		if (mAuthor != null && mAuthor.getUserPk() != null) {
			mAuthorName.setText(mAuthor.getFirstName() + " " + mAuthor.getLastName());
			ImageManager.getInstance().loadImageWithMemoryCache(mAuthor.getPicture(), mAuthorPhoto);
			setDrawerAuthorLayoutToVisible();
			setAuthorPhotoTouchListener();
		} else {
			// Hidden until the server answer arrives, so no empty name or photo shows.
			mDrawerAuthorLayout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mGame.metaInfo.storePk)) {
				ContentManager.getInstance().getAuthorOfAGameFromServer(new RequestListener() {

					@Override
					public void onRequestSucceed(Object object) {
						User author = (User) object;
						mAuthor = new DescriptionResponse.Data.Author();
						mAuthor.setFirstName(author.getFirstName());
						mAuthor.setLastName(author.getLastName());
						mAuthor.setPicture(author.getPicture());
						mAuthor.setUserPk(author.getUserPk());
						mAuthorName.setText(mAuthor.getFirstName() + " " + mAuthor.getLastName());
						ImageManager.getInstance().loadImageWithMemoryCache(mAuthor.getPicture(), mAuthorPhoto);
						setDrawerAuthorLayoutToVisible();
						mLikeBtnContainer.setVisibility(View.VISIBLE);
						// Stores the fetched author in the game's meta info so the next launch
						// takes the cached branch above.
						updateSharedPrefWithAuthor(mAuthor);
						setAuthorPhotoTouchListener();
					}

					@Override
					public void onRequestFailed(String reason) {

					}

					@Override
					public void onRequestGetsVolleyError(VolleyError volleyError) {

					}
				}, mGame.metaInfo.storePk);
			} else {
				mLikeBtnContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pressing tints the photo gray and opens the author's profile page in a web view dialog,
	 * built from the author's user key and tokenized by ConnectionManager. Release or cancel
	 * removes the tint. Returning true keeps the UP and CANCEL events coming so the tint is always
	 * cleared.
	 */
	private void setAuthorPhotoTouchListener() {
		mAuthorPhoto.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						ImageView view = (ImageView) v;
						view.getDrawable().setColorFilter(getResources().getColor(R.color.transparentGray), PorterDuff.Mode.SRC_ATOP);
						view.invalidate();

						// open the author's profile page
						String url = ConnectionManager.tokenizeURL("https://www.games-host.example/games/profile/" + mAuthor.getUserPk());
						UiManager.getInstance().openWebviewDialog(mContext, url);
						break;
					}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						ImageView view = (ImageView) v;
						view.getDrawable().clearColorFilter();
						view.invalidate();
						break;
					}
					default:
						break;
				}
				return true;
			}
		});
	}

	/**
	 * The author block shows only on large and extra-large screens; on smaller screens it is
	 * always gone.
	 */
	private void setDrawerAuthorLayoutToVisible() {
		if (Utils.isLargeScreen(this) || Utils.isExtraLargeScreen(this)) {
			mDrawerAuthorLayout.setVisibility(View.VISIBLE);
		} else {
			mDrawerAuthorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * When the reply arrives and an author is known, sets the button label, the in-memory follow
	 * flag and the stored game's author. Failures and errors leave the label unchanged.
	 */
	private void getFollowDataFromServer() {
		ContentManager.getInstance().getUserGameDataFromServer(new RequestListener() {

			@Override
			public void onRequestSucceed(Object object) {
				UserGameData userGameData = (UserGameData) object;
				// The reply can arrive before the author fetch in setAuthorView completes; without
				// an author the reply is dropped.
				if (mAuthor != null) {
					if (userGameData.isAuthorFollowed()) {
						mFollowBtn.setText(R.string.unfollow);
					} else {
						mFollowBtn.setText(R.string.follow);
					}
					mAuthor.setIsFollowed(userGameData.isAuthorFollowed());
					updateSharedPrefWithFollowStatus(userGameData.isAuthorFollowed());
				}
			}

			@Override
			public void onRequestFailed(String reason) {

			}

			@Override
			public void onRequestGetsVolleyError(VolleyError volleyError) {

			}
		}, mGame.metaInfo.storePk);
	}

	/**
	 * Shows the cached follow state when an author is already known, then asks the server for the
	 * current state.
	 */
	private void setFollowBtn() {
		mFollowBtn = (Button) findViewById(R.id.followBtn);
		mFollowBtnProgressBar = (ProgressBar) findViewById(R.id.followBtnProgressBar);
		mFollowBtn.setOnClickListener(this);
		if (mAuthor != null) {
			if (mAuthor.isFollowed()) {
				mFollowBtn.setText(R.string.unfollow);
			} else {
				mFollowBtn.setText(R.string.follow);
			}
		}
		getFollowDataFromServer();
	}

	/**
	 * For a logged-in user with no network, the heart is marked from the cached profile. With a
	 * network the heart is swapped for a progress bar until a fresh profile arrives, and every
	 * outcome swaps them back. A logged-out user gets the default heart.
	 */
	private void setLikeBtn() {
		mLikeImageBtn = (ImageButton) findViewById(R.id.likeBtn);
		mLikeBtnProgressBar = (ProgressBar) findViewById(R.id.likeBtnProgressBar);
		mLikeBtnContainer = (FrameLayout) findViewById(R.id.likeBtnContainer);
		mLikeImageBtn.setOnClickListener(this);
		if (LoginManager.getInstance().isLoggedIn()) {
			if (!ConnectionManager.isConnectedToInternet(this)) {
				if (ContentManager.getInstance().getProfile() != null
						&& ContentManager.getInstance().getProfile().isAlbumLiked(mGame.metaInfo.storePk)) {
					mLikeImageBtn.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_heart_marked));
				}
			} else {
				mLikeImageBtn.setVisibility(View.INVISIBLE);
				mLikeBtnProgressBar.setVisibility(View.VISIBLE);
				ContentManager.getInstance().getProfileFromServer(new RequestListener() {
					@Override
					public void onRequestSucceed(Object object) {
						if (ContentManager.getInstance().getProfile().isAlbumLiked(mGame.metaInfo.storePk)) {
							mLikeImageBtn.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_heart_marked));
						}
						mLikeImageBtn.setVisibility(View.VISIBLE);
						mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onRequestFailed(String reason) {
						mLikeImageBtn.setVisibility(View.VISIBLE);
						mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onRequestGetsVolleyError(VolleyError volleyError) {
						mLikeImageBtn.setVisibility(View.VISIBLE);
						mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
					}
				});
			}
		}
	}

	/**
	 * Views get every event first; the gesture detector then sees the same event, and its result,
	 * not the views', is returned. Because onDown returns true, each DOWN reports as handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev);
	}

	/**
	 * Finds the main views, detaches the image and dim views from the frame layout while keeping
	 * references, and wires the dim view, the next-slide button and the fade animations.
	 */
	private void setupViews() {
		mChallengeInfoView = (ChallengeInfoView) findViewById(R.id.challenge_info_panel);

		scrollView = (PlayHorizontalScrollView) findViewById(R.id.swipeLeftScrollView);

		areaLinearLayout = (ViewGroup) findViewById(R.id.areaLinearLayout);

		background = (PlayGameView) findViewById(R.id.background_player_layout);

		playGameFrameLayout = (RelativeLayout) findViewById(R.id.play_frame_layout);
		playGameImageView = (ImageView) findViewById(R.id.play_game_image_view);
		playGameFrameLayout.removeView(playGameImageView);

		playGameDimView = findViewById(R.id.play_game_dim_view);
		playGameFrameLayout.removeView(playGameDimView);
		// A touch anywhere on the dim view closes the navigation panel and swallows the touch.
		playGameDimView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scrollView.closeNavigation();
				return true;
			}
		});
		
		mNextSlideButton = findViewById(R.id.next_slide_button);

		// The button advances on a tap and on a horizontal swipe of more than 30 px, for example
		// DOWN at x=100 and UP at x=60 gives 40. onTouch returns false, so a swipe ending on the
		// button also fires the click; goNext's enabled check makes the second call do nothing.
		mNextSlideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext();
			}
		});

		mNextSlideButton.setOnTouchListener(new View.OnTouchListener() {
			static final int MIN_DISTANCE = 30;
			private float x1, x2;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						x2 = event.getX();
						float deltaX = x1 - x2;
						if (Math.abs(deltaX) > MIN_DISTANCE) {
							goNext();
						}

						break;
				}

				return false;
			}
		});


		fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		// When the fade-out ends, the play view and then the next button are raised, so the button
		// stays above the play view.
		fadeout.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				background.bringToFront();
				bringNextButtonToFront();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Disables the button before advancing, so repeated taps trigger one advance;
	 * updateNextButtonVisibility enables it again when the next slide allows.
	 */
	private void goNext() {
		if (mNextSlideButton.isEnabled()) {
			mNextSlideButton.setEnabled(false);
			if (mGamePlayer != null) {
				mGamePlayer.nextSlideClickled();
			}
		}
	}

	/**
	 * Builds the detector that dispatchTouchEvent feeds with every touch.
	 */
	private void initScrollButtons() {
		// swipes open or close the navigation panel
		class ScrollGestureDetector extends GestureDetector.SimpleOnGestureListener {
			@Override
			@SuppressLint("NewApi")
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Guarded by API level because View.getX is used for the touch edge.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (!scrollView.isScrollable())
						return false;
					try {
						if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;
						Log.d("Left Swipe",
								String.format("value = %f", findViewById(R.id.additionalTouchDetectingView).getX()));
						// A leftward fling closes the panel. A rightward one opens it only if it
						// started left of the touch-detecting view; for example a start at x=40,
						// end at x=200, speed 800 and edge at 100 opens it. onFling returns false
						// either way, and any exception ends the check without action.
						if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
							Log.d("Left Swipe", "Left Swipe");
							scrollView.closeNavigation();
						} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
								&& e1.getX() < findViewById(R.id.additionalTouchDetectingView).getX()) {
							Log.d("Right Swipe", "Right Swipe");
							scrollView.openNavigation();

						} else
							Log.d("Not Swipe", " SWIPE_MIN_DISTANCE or SWIPE_THRESHOLD_VELOCITY");
					} catch (Exception e) {
						// nothing
					}
				}
				return false;
			}

			/**
			 * Returning true from onDown is what lets GestureDetector follow the gesture through
			 * to onFling.
			 */
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
		}

		gestureDetector = new GestureDetector(this, new ScrollGestureDetector());
	}

	private void initializeReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Worked example: at density 2 the 250 dp menu is 500 px; fitting the game into a 1280x720
	 * window with left inset 160 makes THRESHOLD 340. The area layout and the popup become 1620 px
	 * wide, so the menu can slide in beside the game. The popup is padded by 340, and the play and
	 * dim views take the fitted game size.
	 */
	private void setupWidth(final int width, final int height) {
		final int widthMenu = (int) Utils.convertDpToPixel(250, this);
		final Rect windowRect = new Rect(0, 0, width, height);
		Rect gameRect = mGamePlayer.getGame().gameAspectFit(windowRect);
		final int widthGameArea = gameRect.width();

		THRESHOLD = widthMenu - gameRect.left;

		final int widthFull = width + (int) THRESHOLD;

		popup.setPadding((int) THRESHOLD, 0, 0, 0);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthFull, RelativeLayout.LayoutParams.MATCH_PARENT);
		areaLinearLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
		backgroundParams.width = widthGameArea;
		backgroundParams.height = gameRect.height();
		background.setLayoutParams(backgroundParams);
		playGameDimView.setLayoutParams(backgroundParams);

		measureGameBackground();

		RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams(widthFull, RelativeLayout.LayoutParams.MATCH_PARENT);

		popup.setLayoutParams(popupParams);
		popup.prepare();
	}

	/**
	 * Gives the play view a first frame before play starts. With no ready photos it only logs. A
	 * puzzle first photo gets a white foreground and a loading indicator. Any other photo is
	 * decoded at the play view's laid-out size and drawn as the foreground.
	 */
	private void measureGameBackground() {
		if (mGamePlayer.getGame().getAlbum().getReadyPhotos().size() == 0) {
			Crashlytics.log("Game has no ready questions. Question List:" + mGamePlayer.getGame().getAlbum().getPhotos());
		} else {
			RelativeLayout.LayoutParams fgParams = (RelativeLayout.LayoutParams) background.getLayoutParams();
			Photo firstPhoto = mGamePlayer.getGame().getAlbum().getReadyPhotos().get(0);
			if (firstPhoto.getEngineType() == Photo.EngineType.PUZZLE_ENGINE) {
				background.setForeground(new ColorDrawable(Color.WHITE));
				background.showLoadingProgressDialog();
			} else {
				Bitmap photo0Bitmap = firstPhoto.getImage(fgParams.width, fgParams.height).first;
				background.setForeground(new BitmapDrawable(getResources(), photo0Bitmap));
			}
		}
	}

	/**
	 * Marks the screen paused and stops the player, the play view and any video.
	 */
	@Override
	protected void onPause() {
		Log.d("PlayGameActivity", "PlayGameActivity onPause");
		super.onPause();
		isPaused = true;
		pause();
	}

	/**
	 * Re-registers the login listener on each resume and closes the navigation panel. If the end
	 * popup is up, it is raised and the play view restarted. The player itself resumes only when
	 * firstTimeResume is false, so the first resume after creation leaves starting the game to
	 * onPostResume.
	 */
	@Override
	protected void onResume() {
		this.isPaused = false;
		Log.v("PlayGameActivity", "PlayGameActivity onResume");
		FlurryAgent.onEvent("PlayGameActivity shown");
		FlurryAgent.onPageView();
		super.onResume();
		LoginManager.getInstance().registerListener(this);
		if (this.scrollView != null) {
			this.scrollView.closeNavigation();
		}
		if (this.popupShown()) {
			Log.d("PlayGameActivity", "PlayGameActivity popupShown");
			this.popup.setVisibility(View.VISIBLE);
			this.popup.bringToFront();
			if (this.background != null) {
				this.background.resume();
			}
		}
		if (firstTimeResume) {
			this.firstTimeResume = false;
		} else {
			this.resume();
		}
	}


	/**
	 * Until the game has started, each call waits for one layout pass, scrolls the navigation
	 * fully to the right and starts the game 100 ms later. The listener removes itself after its
	 * first run, so each registration starts the game once.
	 */
	@Override
	protected void onPostResume() {
		Log.v("PlayGameActivity", "PlayGameActivity onPostResume");
		super.onPostResume();
		if ((mGamePlayer != null) && (!mGamePlayer.isGameStarted())) {
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					scrollView.fullScroll(View.FOCUS_RIGHT);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mGamePlayer != null) {
								mGamePlayer.startGame();
								FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_PLAY_STARTED);
							}
						}
					}, 100);

					scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("PlayGameActivity", "onStop");

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * finilize runs before super.onDestroy, and the receiver and login listener are released after
	 * it.
	 */
	@Override
	protected void onDestroy() {
		finilize();
		super.onDestroy();
		unregisterReceiver(mReceiver);
		LoginManager.getInstance().unRegisterListener(this);
	}

	/**
	 * Returns null from the base-class hook.
	 */
	@Override
	protected Class<? extends BaseMainActivity> getMainActivityClass() {
		return null;
	}

	/**
	 * Releases the scroll view, the play view and the player, then nulls background, mGamePlayer
	 * and popup. After it, the null checks in pause, resume, onGameEnds and the timed callbacks
	 * turn those into no-ops. System.gc is only a collection request.
	 */
	protected void finilize() {
		Log.v("PlayGameActivity", "PlayGameActivity finilize");
		if (this.scrollView != null)
			this.scrollView.finilize();
		if (this.background != null)
			this.background.finilize();

		this.background = null;

		if (this.mGamePlayer != null) {
			this.mGamePlayer.finalizePlayer();
		}

		this.mGamePlayer = null;
		this.popup = null;

		System.gc();
	}

	/**
	 * Nothing is saved, so a recreated activity rebuilds everything from the intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.wtf("PlayGameActivity", "PlayGameActivity onSaveInstanceState");
	}

	/**
	 * A missing repository or game path finishes the activity and returns with no player. A path
	 * that resolves to nothing throws IllegalArgumentException. Otherwise the factory builds a
	 * player for the game's mode, and the listener below maps its events to the UI.
	 */
	private void setupGamePlayer() {
		Repository repo = Repository.getInstance();
		if (repo == null) {
			Log.e("PlayGameActivity", "PlayGameActivity for some reason Repository is null");
			finish();
			return;
		}
		if (mGamePath == null) {
			Log.e("PlayGameActivity", "PlayGameActivity for some reason gamePath is null");
			finish();
			return;
		}
		mGame = repo.getItem(mGamePath);
		if ((mGame == null) || (!Game.class.isInstance(mGame))) {
			throw new IllegalArgumentException("You must provide valid game GAME_PATH to Intent: " + mGamePath);
		}
		
		mGamePlayer = GamePlayerFactory.buildGamePlayer(mGame, this);	
		
		mGamePlayer.setListener(new GamePlayer.GameEventsListener() {

			@Override
			public void gameStarted() {

			}

			@Override
			public void animationStarted() {
				Log.d("GameEventsListener", "GameEventsListener animationStarted");
				// While a slide animates, the next button is hidden and disabled.
				updateNextButtonVisibility(true);
			}

			@Override
			public void animationFinished() {
				Log.d("GameEventsListener", "GameEventsListener animationFinished");
				// After an animation, the banner is placed and the next button shown if the player
				// allows it. The drawer row advances, and the challenge panel is shown when not in
				// regular mode.
				showAd();
				updateNextButtonVisibility(false);
				mDrawerList.setSelection(mCurrentPagePositionMinusOne++);
				showChallengeInfoView(true);
			}

			// A transition removes any playing video, hides the next button and runs the
			// challenge-panel hide path.
			@Override
			public void transitionStarted() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				}
				hideVideo();
				updateNextButtonVisibility(true);
				showChallengeInfoView(false);
			}

			// Clears video and the next button, fills the popup with the scores and starts the end
			// sequence, which shows the popup after a delay.
			@Override
			public void gameFinshedWithResult(int bestResult, int pefectResult, Pair<Integer, Boolean> result) {
				hideVideo();
				updateNextButtonVisibility(true);
				popup.setup(bestResult, pefectResult, result);
				onGameEnds();
			}

			// Scales each entry of the transform by the play view's path scale; for example, scale
			// 1.5 turns 1,0,0,1,10,20 into 1.5,0,0,1.5,15,30. It expects at most six entries, and
			// with no transform all six stay null.
			@Override
			public void playVideo(String videoId, Pair<Float, Float> timeframe, Float[] affineTransform) {
				float scale = background.getPathScale();
				Float[] newTransform = new Float[6];

				if (affineTransform != null) {
					for (int i = 0; i < affineTransform.length; i++) {
						newTransform[i] = affineTransform[i] * scale;
					}
				}

				initializeVideo(videoId, timeframe, newTransform);
			}

			// The cast relies on setupPopover having picked the challenge popup for a
			// challenge-mode player.
			@Override
			public void challengeFinshedWithResult(ChallengeScoreCounter.ResultEntity result, String gameScoreString) {
				hideVideo();
				updateNextButtonVisibility(true);
				((ChallengeGameFinishedPopup) popup).showResult(result, gameScoreString);
				onGameEnds();
			}
		});
	}

	/**
	 * Acts only outside regular mode. Showing reveals the challenge panel. Hiding does not hide
	 * the panel; it destroys the timer unless the global timed challenge mode is active, and the
	 * cast assumes that player is a GamePlayerForChallengeMode.
	 */
	private void showChallengeInfoView(boolean show) {
		if (mGamePlayer != null && !mGamePlayer.isPlayerInRegularMode()) {
			if (show) {
				mChallengeInfoView.show();
			} else {
				if (!mGamePlayer.isTimeGlobalChallengeModeActivated()) {
					((GamePlayerForChallengeMode) mGamePlayer).destroyTimerAfterGlobalChallengeActivationStatusChecking();
				}
			}
		}
	}

	/**
	 * Pins the banner container to the bottom centre. It then reads the container's current
	 * bounds, before the new params take effect, and if the current question lies under those
	 * bounds, moves the banner to the top. Finally it loads or hides the banner.
	 */
	protected void showAd() {
		FrameLayout adViewParent = (FrameLayout) findViewById(R.id.admobSmallAdViewContainer);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		View adViewContainer = findViewById(R.id.admobSmallAdViewContainer);

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adViewParent.setLayoutParams(layoutParams);

		Rect adViewContainerRect = new Rect(adViewContainer.getLeft(), adViewContainer.getTop(), adViewContainer.getRight(),
				adViewContainer.getBottom());

		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		if (background != null && !background.getIsCurrentQuestionUnderBanner(adViewContainerRect)) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			// Passing 0 as the anchor removes the bottom rule, so the top rule can take effect.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		adViewParent.setLayoutParams(layoutParams);
		showInGameAd();
	}

	/**
	 * Shows the remove-ads button when the layout has one and routes its clicks to onClick.
	 */
	private void setRemoveAdsBtn() {
		ImageButton btn = (ImageButton) findViewById(R.id.removeAdsBtn);
		if (btn != null) {
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
		}
	}

	/**
	 * Sets the banner listener on each call, so a loaded ad reveals the remove-ads button 300 ms
	 * later. Whether an ad loads depends on shouldShowInGameAd, false here unless a subclass
	 * overrides it; otherwise the banner is hidden. Returns whether a load was requested.
	 */
	private boolean showInGameAd() {
		mBannerAdContainer = (FrameLayout) findViewById(R.id.admobSmallAdViewContainer);
		mSmallAdView = (AdView) findViewById(R.id.admobSmallAdView);
		mSmallAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						setRemoveAdsBtn();
					}
				}, 300);
			}
		});
		Log.d("", "showInGameAd" + mSmallAdView.getAdSize().toString());
		boolean adShown;
		if (shouldShowInGameAd()) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mSmallAdView.loadAd(adRequest);
			adShown = true;
		} else {
			mSmallAdView.setVisibility(View.GONE);
			adShown = false;
		}
		return adShown;
	}

	/**
	 * The help button joins the fade-out list and asks the player to show its help.
	 */
	private void setupHelpButton() {
		View button = findViewById(R.id.help_button);

		fadeOutOnFinish.add(button);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_BUTTON_HELP);
				mGamePlayer.showHelp();
			}
		});
	}

	/**
	 * The home button joins the fade-out list and leaves through closeActivity, as onBackPressed
	 * does.
	 */
	private void setupExitButton() {
		View button = findViewById(R.id.back_button);

		UiUtils.makeButtonSelectable(button);

		fadeOutOnFinish.add(button);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_BUTTON_HOME);
				closeActivity();
			}
		});
	}

	/**
	 * Registers a page-change listener that does nothing with the page numbers.
	 */
	private void setupPageButton() {
		if (mGamePlayer != null) {
			mGamePlayer.setPageChangedListener(new GamePlayer.OnPageChangedListener() {

				@Override
				public void pageChanged(int newPageNum, int maxPages) {

				}
			});

			Repository repo = Repository.getInstance();
			Game game = repo.getItem(mGamePath);

			game.getAlbum().getReadyPhotos();
		}
	}

	/**
	 * Picks the challenge or the regular popup view from the layout by player mode, then gives it
	 * preview mode, this activity as listener and the game.
	 */
	private void setupPopover() {
		if (mGamePlayer.isPlayerInChallengeMode()) {
			popup = (ChallengeGameFinishedPopup) findViewById(R.id.challenge_finished_popup);
		} else if (mGamePlayer.isPlayerInRegularMode()) {
			popup = (GameFinishedPopup) findViewById(R.id.popup);
		}
		popup.setPreviewMode(previewMode);
		popup.setListener(this);
		popup.setGame(mGamePlayer.getGame());
	}

	/**
	 * switchMusic returns true when music is now off, and the icon follows that state. The button
	 * is made selectable again after its image changes.
	 */
	private void setupSwitchMusicButton() {
		final ImageButton button = (ImageButton) findViewById(R.id.switch_music_button);

		UiUtils.makeButtonSelectable(button);

		fadeOutOnFinish.add(button);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_BUTTON_MUTE);
				boolean result = mGamePlayer.switchMusic();

				button.setImageResource(result ? R.drawable.bg_btn_music_off : R.drawable.bg_btn_music_on);
				UiUtils.makeButtonSelectable(button);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// oldConfig is static, so the first configuration seen in the process is kept. Super gets
		// each new configuration.
		if (oldConfig == null) {
			oldConfig = newConfig;
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each part is null-checked, so calls that arrive after finilize, such as a screen-off
	 * broadcast, do nothing.
	 */
	public void pause() {
		if (this.mGamePlayer != null) {
			this.mGamePlayer.pause();
		}

		if (this.background != null) {
			this.background.pause();

		}

		if (videoFragment != null) {
			videoFragment.pause();
		}
	}

	/**
	 * Besides the player, restarts the play view and any video, dismisses the pause dialog, closes
	 * the navigation panel and detaches the dim view.
	 */
	public void resume() {
		// Resumes the player when it is paused. -1 is the value the drawer passes
		// when no page was picked.
		if ((this.mGamePlayer != null) && (mGamePlayer.isGamePaused())) {
			this.mGamePlayer.resume(-1);
		}
		if (this.background != null) {
			this.background.resume();
		}

		if (pauseDialog != null) {
			pauseDialog.dismiss();
		}
		pauseDialog = null;
		if (scrollView != null) {
			scrollView.closeNavigation();
		}

		if (videoFragment != null) {
			videoFragment.play();
		}
		if (playGameDimView != null && playGameFrameLayout != null) {
			playGameFrameLayout.removeView(playGameDimView);
		}
	}

	/**
	 * Horizontal overhang in pixels of the menu beyond the game's left edge; 200 until setupWidth
	 * replaces it.
	 */
	float THRESHOLD = 200;

	/**
	 * Appears only while the end popup is hidden and no dialog is up. Both the Resume button and
	 * cancelling resume play.
	 */
	private void showPauseDialog() {
		if (!this.popupShown() && pauseDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("Game paused")
					.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resume();
						}

					}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							resume();
						}
					});
			pauseDialog = builder.show();
		}
	}

	/**
	 * Closes the navigation panel and sends the player to the given photo index.
	 */
	protected void goPage(int position) {
		FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_BUTTON_SELECTED_PAGE);
		scrollView.closeNavigation();
		mGamePlayer.goToPhoto(position);
	}

	/**
	 * Clicks on the drawer background are swallowed. The follow and like branches need a network
	 * and a signed-in user; otherwise they show a toast or the login dialog. Each hides its button
	 * behind a progress bar until the request answers.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_drawer) {
			return;
		}
		if (v.getId() == R.id.removeAdsBtn) {
			WebViewDialog webviewDialog = new WebViewDialog();
			Bundle args = new Bundle();
			args.putString("urlAddress", ConnectionManager.getInAppPurchaseURL());
			webviewDialog.setArguments(args);
			webviewDialog.show(getFragmentManager(), "webviewDialog");
		} else if (v.getId() == R.id.replayBtn) {
			mGamePlayer.replayQuestion();
		} else if (v.getId() == R.id.shareBtn) {
			if (ConnectionManager.isConnectedToInternet(this)) {
				shareGame(true);
			} else {
				Toast.makeText(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
			}

		} else if (v.getId() == R.id.editBtn) {
			// Editing is refused when the game is marked not editable or the platform is older
			// than Ice Cream Sandwich. Otherwise the game opens in the subclass's creator activity
			// and this screen finishes.
			String reason = null;
			if (!mGame.metaInfo.editable) {
				reason = getString(R.string.editingDisabled);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				reason = getString(R.string.editingNotAllowed);
			}
			if (reason != null) {
				Utils.showInfoAlert(reason, this);
			} else {
				getGameCreatorActivity();
				ContentManager.getInstance().editGame(this, getGameCreatorActivity(), mGame);
				this.finish();
			}
		} else if (v.getId() == R.id.followBtn) {
			if (ConnectionManager.isConnectedToInternet(this)) {
				if (LoginManager.getInstance().isLoggedIn()) {
					mFollowBtn.setVisibility(View.INVISIBLE);
					mFollowBtnProgressBar.setVisibility(View.VISIBLE);
					// Assumes mAuthor is set; the button toggles against the in-memory follow
					// flag.
					if (mAuthor.isFollowed()) {
						unfollowAuthor();
					} else {
						followAuthor();
					}
				} else {
					LoginManager.getInstance().showLoginDialog(this);
				}
			} else {
				Toast.makeText(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
			}
		} else if (v.getId() == R.id.likeBtn) {
			if (ConnectionManager.isConnectedToInternet(this)) {
				if (LoginManager.getInstance().isLoggedIn()) {
					mLikeImageBtn.setVisibility(View.INVISIBLE);
					mLikeBtnProgressBar.setVisibility(View.VISIBLE);
					// The heart toggles against the cached profile. With none, the heart shows unliked,
					// so it likes.
					if (ContentManager.getInstance().getProfile() != null) {
						if (ContentManager.getInstance().getProfile().isAlbumLiked(mGame.metaInfo.storePk)) {
							unlikeAlbum(mLikeImageBtn);
						} else {
							likeGame(mLikeImageBtn);
						}
					} else {
						likeGame(mLikeImageBtn);
					}
				} else {
					LoginManager.getInstance().showLoginDialog(this);
				}
			} else {
				Toast.makeText(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Success flips the label and the flag and stores the new status in the game; any failure only
	 * restores the button.
	 */
	private void followAuthor() {
		ContentManager.getInstance().followAuthor(new RequestListener() {

			@Override
			public void onRequestSucceed(Object object) {
				mFollowBtn.setText(getString(R.string.unfollow));
				mAuthor.setIsFollowed(true);
				updateSharedPrefWithFollowStatus(true);
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtnProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onRequestFailed(String reason) {
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtnProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError volleyError) {
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtnProgressBar.setVisibility(View.INVISIBLE);
			}
		}, String.valueOf(mAuthor.getUserPk()));
	}

	/**
	 * Mirror of followAuthor; success sets the label to follow and stores false.
	 */
	private void unfollowAuthor() {
		ContentManager.getInstance().unfollowAuthor(new RequestListener() {

			@Override
			public void onRequestSucceed(Object object) {
				mFollowBtn.setText(getString(R.string.follow));
				mAuthor.setIsFollowed(false);
				updateSharedPrefWithFollowStatus(false);
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtnProgressBar.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onRequestFailed(String reason) {
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtnProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError volleyError) {
				mFollowBtn.setVisibility(View.VISIBLE);
				mFollowBtnProgressBar.setVisibility(View.INVISIBLE);
			}
		}, String.valueOf(mAuthor.getUserPk()));
	}

	/**
	 * Writes the author into the game's meta info and saves the game through the repository.
	 */
	private void updateSharedPrefWithAuthor(DescriptionResponse.Data.Author author) {
		mGame.metaInfo.setAuthor(author);
		Repository.getInstance().updateGame(mGame);
	}

	/**
	 * Expects the game's meta info to already hold an author; only its follow flag changes before
	 * saving.
	 */
	private void updateSharedPrefWithFollowStatus(boolean status) {
			DescriptionResponse.Data.Author author = mGame.metaInfo.getAuthor();
			author.setIsFollowed(status);
			mGame.metaInfo.setAuthor(author);
			Repository.getInstance().updateGame(mGame);
	}


	@Override
	public void onGameExit() {
		FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_END_SCREEN_BUTTON_HOME);
		closeActivity();
	}

	/**
	 * Shows the interstitial when a subclass enables full-screen ads. Outside preview it finishes
	 * and reports the play first, because reportGamePlayed reads mGamePlayer and finilize nulls
	 * it. It then releases everything and finishes.
	 */
	protected void closeActivity() {
		if (shouldShowFullScreenAds()) {
			setInterstitialAd();
		}

		if (!previewMode) {
			this.finish();
			reportGamePlayed();
		}

		finilize();
		finish();
	}

	/**
	 * Time of the last back press in milliseconds; only written.
	 */
	long lastPressTime = 0;

	/**
	 * Any back press leaves the game.
	 */
	@Override
	public void onBackPressed() {
		this.lastPressTime = System.currentTimeMillis();
		closeActivity();
	}

	/**
	 * A signed-in user with a stored game gets a fresh profile before the like is toggled, so the
	 * toggle matches the server. A game with no store key gets the save popup instead. A
	 * signed-out user's view is remembered, and onLogin replays this after sign-in. Setting
	 * firstTimeResume skips resume() on the next onResume.
	 */
	@Override
	public void onGameLike(final View view, final ViewGroup parentView) {
		FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_END_SCREEN_BUTTON_LIKE);

		if (LoginManager.getInstance().isLoggedIn()) {
			if (mGamePlayer.getGame().metaInfo.storePk != null) {
				ContentManager.getInstance().getProfileFromServer(new RequestListener() {
					@Override
					public void onRequestSucceed(Object object) {
						if (ContentManager.getInstance().getProfile().isAlbumLiked(mGamePlayer.getGame().metaInfo.storePk)) {
							unlikeAlbum(view);
						} else {
							likeGame(view);
						}
					}

					@Override
					public void onRequestFailed(String reason) {
					}

					@Override
					public void onRequestGetsVolleyError(VolleyError volleyError) {
					}
				});
			} else {
				UiManager.getInstance().showSaveGamePopup(mContext, parentView, mGamePlayer.getGame());
			}
		} else {
			mLoginType = LoginFlowType.LOGIN_FOR_LIKE;
			mSelectedView = view;
			LoginManager.getInstance().showLoginDialog(this, false);
		}
		this.firstTimeResume = true;
	}

	/**
	 * view may be the popup's heart or the top-bar heart; its icon changes only on success. The
	 * profile is then refreshed so later isAlbumLiked checks see the change, and the top-bar heart
	 * is restored in every outcome.
	 */
	private void unlikeAlbum(final View view) {
		ContentManager.getInstance().unlikeAlbum(new RequestListener() {
			@Override
			public void onRequestSucceed(Object object) {
				((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_heart));
				updateProfileDataFromServer();
				mLikeImageBtn.setVisibility(View.VISIBLE);
				mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onRequestFailed(String reason) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.unlikeError), Toast.LENGTH_LONG).show();
				mLikeImageBtn.setVisibility(View.VISIBLE);
				mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.unlikeError), Toast.LENGTH_LONG).show();
				mLikeImageBtn.setVisibility(View.VISIBLE);
				mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
			}
		}, mGamePlayer.getGame().metaInfo.storePk);
	}

	/**
	 * Mirror of unlikeAlbum that marks the heart and shows the like error on failure.
	 */
	private void likeGame(final View view) {
		ContentManager.getInstance().likeAlbum(new RequestListener() {
			@Override
			public void onRequestSucceed(Object object) {
				((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_heart_marked));
				updateProfileDataFromServer();
				mLikeImageBtn.setVisibility(View.VISIBLE);
				mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onRequestFailed(String reason) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeError), Toast.LENGTH_LONG).show();
				mLikeImageBtn.setVisibility(View.VISIBLE);
				mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError volleyError) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeError), Toast.LENGTH_LONG).show();
				mLikeImageBtn.setVisibility(View.VISIBLE);
				mLikeBtnProgressBar.setVisibility(View.INVISIBLE);
			}
		}, mGamePlayer.getGame().metaInfo.storePk);
	}

	/**
	 * Replaces the cached profile on success; failures are only logged, leaving the old profile in
	 * place.
	 */
	private void updateProfileDataFromServer() {
		ContentManager.getInstance().getProfileFromServer(new RequestListener() {
			@Override
			public void onRequestSucceed(Object object) {
				ContentManager.getInstance().setProfile((Profile) object);
				Log.d(LOG_TAG, "Update profile data");
			}

			@Override
			public void onRequestFailed(String reason) {
				Log.e(LOG_TAG, "failed to update profile data");
			}

			@Override
			public void onRequestGetsVolleyError(VolleyError volleyError) {
				Log.e(LOG_TAG, "failed to update profile data");
			}
		});
	}

	/**
	 * Hands the next game's path back to the caller with RESULT_OK, then closes and releases the
	 * player.
	 */
	@Override
	public void onGameNext() {
		Intent resultIntent = new Intent();

		resultIntent.putExtra(
				GAME_PATH,
				Repository.getInstance().getNextItem(mGamePath).getPath());

		setResult(RESULT_OK, resultIntent);

		finish();
		finilize();
	}

	@Override
	protected boolean shouldShowNews() {
		return false;
	}

	/**
	 * Off by default; a subclass turns banner ads on by returning true.
	 */
	protected boolean shouldShowInGameAd() {
		return false;
	}

	@Override
	protected boolean shouldShowFullScreenAds() {
		return false;
	}

	/**
	 * Both branches log and share; only outside preview does the next onResume skip resume().
	 */
	@Override
	public void onGameShare(View view) {
		if (previewMode) {
			FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_END_SCREEN_BUTTON_SHARE);
			shareGame(true);
		} else {
			FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_END_SCREEN_BUTTON_SHARE);
			shareGame(true);
			this.firstTimeResume = true;
		}
	}

	/**
	 * ShareUtils drives the flow and calls back for login, for upload of an unsaved game through
	 * SaveGameDialog, and around the description fetch. The finished callback cancels the dialog
	 * created by the start callback, so it expects start to come first.
	 */
	protected void shareGame(boolean showInviteBySms) {
		ShareUtils.shareGame(this, Repository.getInstance().getItem(mGamePath), new ShareListener() {
			@Override
			public void onLoginNeeded() {
				mLoginType = LoginFlowType.LOGIN_FOR_SHARE;
				LoginManager.getInstance().showLoginDialog(mContext, false);
			}

			@Override
			public void onUploadToServerNeeded() {
				FragmentManager fm = getSupportFragmentManager();
				SaveGameDialog saveGameDialog = SaveGameDialog.newInstance(MutableGame.gameWithGame(mGamePlayer.getGame()));
				saveGameDialog.show(fm, "SaveGameDialog");
			}

			@Override
			public void onGetDescriptionStart() {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(getResources().getText(R.string.loading_label));
				mProgressDialog.show();
			}

			@Override
			public void onGetDescriptionFinished() {
				mProgressDialog.cancel();
			}
		}, showInviteBySms);
	}

	/**
	 * Balloons appear only outside challenge mode. The listed buttons fade and are hidden at once.
	 * The popup is shown after the fade duration plus 100 ms; for example, a 500 ms fade shows it
	 * at 600 ms. The popup check covers a finilize that ran in between.
	 */
	public void onGameEnds() {
		FlurryAgent.logEvent(ANALYTICS_CATEGORY + ANALYTICS_PLAY_STARTED_KEY_COMPLETED);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		if (!mGamePlayer.isPlayerInChallengeMode()) {
			background.startEmittingBaloons();
		}

		for (final View animatedView : fadeOutOnFinish) {
			animatedView.startAnimation(anim);
			animatedView.setVisibility(View.GONE);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popup != null) {
					UiUtils.setTypefaceToAllObject(popup, boldTypeface);

					popup.show();
					showAd();
				}
			}
		}, anim.getDuration() + 100);
	}

	/**
	 * False when the popup is gone after finilize or has not been shown.
	 */
	public boolean popupShown() {
		return ((popup != null) && (popup.isPopupShown()));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("onLowMemory", "onLowMemory");
	}

	/**
	 * Replays the action that needed a login. mLoginType is not cleared here, so each later login
	 * repeats the same flow.
	 */
	@Override
	public void onLogin() {
		if (mLoginType != null) {
			switch (mLoginType) {
				case LOGIN_FOR_LIKE:
					onGameLike(mSelectedView, mRootView);
					break;
				case LOGIN_FOR_SHARE:
					shareGame(true);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onLogout() {

	}

	/**
	 * Reports only for a game with a non-empty store key, sending its content string and the
	 * player's score string.
	 */
	protected void reportGamePlayed() {
		if ((mGamePlayer == null) || (mGamePlayer.getGame() == null)) {
			return;
		}

		Game game = mGamePlayer.getGame();
		String storePk = game.metaInfo.storePk;
		if ((storePk == null) || (storePk.length() == 0)) {
			return;
		}

		ConnectionManager.gamePlayedWithPK(storePk, game.getContentString(), mGamePlayer.getScoreString(), this);
	}

	/**
	 * Expects showInGameAd to have run, since that is where mBannerAdContainer is found; the
	 * interstitial is dropped as well.
	 */
	@Override
	public void onRemoveAdPurchased() {
		Log.d("InAppPurchaseManager", "Set ADs visibility to GONE!");
		this.mBannerAdContainer.setVisibility(View.GONE);
		this.mInterstitialAd = null;
	}

	/**
	 * Builds the page drawer. The page list is hidden when the player blocks it, and the open
	 * button is ignored during a transition. Rows come from the game's ready photos, with
	 * descriptions and the current index supplied by the player. The drawer color follows the
	 * cover type. Opening pauses play and closing resumes it.
	 */
	private void setDrawerIssues() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.drawerList);
		mDrawerView = (LinearLayout) findViewById(R.id.left_drawer);
		mDrawerView.setOnClickListener(this);
		View openDrawerButton = findViewById(R.id.openDrawerBtn);

		if (mGamePlayer.shouldBlockDrawer()) {
			mDrawerList.setVisibility(View.GONE);
		} else {
			mDrawerList.setVisibility(View.VISIBLE);
		}

		openDrawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!background.isTransitionInProgress()) {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});

		Repository repo = Repository.getInstance();
		Game game = repo.getItem(mGamePath);

		List<Photo> pagePhotos = (List<Photo>) game.getAlbum().getReadyPhotos();
		mPagesAdapter = new PagesAdapter(this, pagePhotos, new PagesAdapter.PagesAdapterListener() {
			@Override
			public void setPageSelectedIndex(int index) {
				// Picking index 3 sets mMoveIndex to 3 and the row counter to 2. The next
				// animationFinished selects row 2 and leaves the counter at 3.
				mMoveIndex = index;
				mCurrentPagePositionMinusOne = index - 1;
				mDrawerLayout.closeDrawer(mDrawerView);
			}

			@Override
			public int getSelectedPageIndex() {
				return mGamePlayer.getSelectedPhotoIndex();
			}

			@Override
			public String getPageDescription(int index) {
				return mGamePlayer.getPageActionDescription(index);
			}
		});
		mDrawerList.setAdapter(mPagesAdapter);
		// Divider height is in pixels.
		mDrawerList.setDividerHeight(40);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		BookCoverType.Type coverType = BookCoverType.typeWithInt(mGamePlayer.getGame().getCoverType());
		mDrawerView.setBackgroundColor(BookCoverType.colorForType(coverType));

		mRootView.setBackgroundColor(Color.BLACK);

		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_home_actionbar, /* nav drawer image to replace 'Up' caret */
				R.string.menu, /* "open drawer" description for accessibility */
				R.string.menu) { /* "close drawer" description for accessibility */
			// Resumes at the picked page, or with -1 when none was picked, then clears the pick.
			public void onDrawerClosed(View view) {
				if (mGamePlayer != null) {
					mGamePlayer.resume(mMoveIndex);
				}
				mMoveIndex = -1;
				supportInvalidateOptionsMenu();/* calls on PrepareOptionsMenu() */
			}

			// Pausing here stops play while the drawer covers the game, and any earlier pick is
			// cleared.
			public void onDrawerOpened(View view) {
				if (mGamePlayer != null) {
					mGamePlayer.pause();
				}
				mMoveIndex = -1;
				// Rows are bound again, so the current page is the one marked.
				mPagesAdapter.notifyDataSetChanged();
				supportInvalidateOptionsMenu();/* calls on PrepareOptionsMenu() */
			}
		};
		mDrawerLayout.setDrawerListener(drawerToggle);
	}

	/**
	 * A row click only checks the row and closes the drawer; the page jump comes from the
	 * adapter's setPageSelectedIndex and onDrawerClosed.
	 */
	private class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}

		/** Marks the clicked page as checked and closes the drawer */
		private void selectItem(int position) {
			mDrawerList.setItemChecked(position, true);
			mDrawerLayout.closeDrawer(mDrawerView);
		}
	}

	/**
	 * Screen off pauses play. Screen on shows the pause dialog rather than resuming, so play
	 * continues only when the user chooses.
	 */
	class ScreenReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.v("PlayGameActivity", "ACTION_SCREEN_OFF");
				pause();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.v("PlayGameActivity", "ACTION_SCREEN_ON");
				showPauseDialog();
			}
		}
	}


	/**
	 * Non-null while a video fragment is attached; initializeVideo will not start another until
	 * hideVideo clears it.
	 */
	private VideoFragment videoFragment;


	/**
	 * Resolves the video link on a background thread, then builds and attaches the fragment on the
	 * main thread. A null link, no container or a video already attached does nothing. A failed
	 * resolution still attaches a fragment, only without the URI argument. A closed navigation
	 * panel pauses the new video at once.
	 */
	@SuppressLint("NewApi")
	private void initializeVideo(String link, final Pair<Float, Float> timeframe, final Float[] affineTransform) {
		if (link == null) {
			return;
		}

		if (findViewById(R.id.fragment_container) != null && videoFragment == null) {
			AsyncTask<String, String, Uri> asyncTask = new AsyncTask<String, String, Uri>() {
				@Override
				protected Uri doInBackground(String... params) {
					Uri videoUrl = null;
					// Every resolution failure is printed and leaves the URI null.
					if (params.length >= 1 && params[0] instanceof String) {
						try {
							videoUrl = Uri.parse(YoutubeUtils.calculateYouTubeUrl(YoutubeUtils.getYoutubeQuality(PlayGameActivity.this),
									true, params[0]));
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					return videoUrl;
				}

				@Override
				protected void onPostExecute(Uri videoUri) {
					super.onPostExecute(videoUri);
					try {
						videoFragment = new VideoFragment();
						videoFragment.setVideoRange(timeframe);
						videoFragment.setAffineTransform(affineTransform);
						Bundle bundle = new Bundle();
						if (videoUri != null) {
							bundle.putString(VIDEO_ID_PARAMETER_KEY, videoUri.toString());
						}
						videoFragment.setArguments(bundle);
						videoFragment.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								hideVideo();

								if (mGamePlayer != null) {
									mGamePlayer.videoDidFinishPlaying();
								}
							}
						});

						// All is set, let's add our fragment to activity container.
						getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, videoFragment).commit();

						// The navigation slides aside when the video is attached.
						scrollView.animateToSide();
						if (scrollView.isClosed()) {
							videoFragment.pause();
						}
					} catch (Exception e) {
						Log.e(LOG_TAG, e.toString());
					}
				}
			};

			// From Honeycomb on, AsyncTask runs tasks one at a time by default; the thread pool
			// lets this one run beside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);
			} else {
				asyncTask.execute(link);
			}
		}
	}

	/**
	 * Removes the attached video, slides the navigation aside and clears the field so a new video
	 * can start; any exception is only logged.
	 */
	private void hideVideo() {
		try {
			if (videoFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(videoFragment).commit();
				scrollView.animateToSide();
				videoFragment = null;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
		}
	}


	/**
	 * The in-app billing helper gets the result first, and only results it does not handle go to
	 * super; any exception is logged and dropped.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		try {

			// Pass on the activity result to the helper for handling
			if (!InAppPurchaseManager.getInstance().getInAppBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
				Log.d("InAppPurchaseManager", "onActivityResult not handled by the Manager");
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
			}
		} catch (Exception ex) {
			Log.d(LOG_TAG, ex.toString());
		}
	}

	/**
	 * With disable true the button is always hidden; otherwise the player decides. Only a switch
	 * between visible and invisible acts, so a button that is gone stays gone. After fading in,
	 * the button is enabled 300 ms later, so a tap during the fade does nothing.
	 */
	private void updateNextButtonVisibility(boolean disable) {
		if (mNextSlideButton != null && mGamePlayer != null) {
			boolean show = false;
			if (!disable) {
				show = mGamePlayer.shouldShowNextSlideButton();
			}

			mNextSlideButton.clearAnimation();
			if (!show && mNextSlideButton.getVisibility() == View.VISIBLE) {
				mNextSlideButton.setVisibility(View.INVISIBLE);
				mNextSlideButton.setEnabled(false);
			} else if (show && mNextSlideButton.getVisibility() == View.INVISIBLE) {
				mNextSlideButton.setVisibility(View.VISIBLE);
				mNextSlideButton.startAnimation(fadein);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mNextSlideButton.setEnabled(true);
					}
				}, 300);
			}

			bringNextButtonToFront();
		}
	}

	/**
	 * Before KitKat, bringToFront only reorders the parent's children, and the parent must lay out
	 * again for the new order to show.
	 */
	private void bringNextButtonToFront() {
		if (mNextSlideButton != null) {
			// keep the button above sibling views that get reordered during play
			mNextSlideButton.bringToFront();
			((View) mNextSlideButton.getParent()).requestLayout();
		}
	}
}
