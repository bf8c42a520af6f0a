/*
 * Builds the challenge end screen, showing the score, time-bonus and lives-bonus rows in a list
 * plus the total score and game name. When the game has an album id, it posts the score report on
 * a background thread and loads the returned HTML into a web view. The view flipper turns to its
 * next panel only once both a 10-second timer and the HTML load have finished, tracked by two
 * flags that are both set on the UI thread. getViewForPopup must run before showResult, because
 * the lazy init methods look up views in mContentView, and setGame must be called before
 * showResult too.
 */
package com.alvovan.lib.views.popups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alvovan.lib.R;
import com.alvovan.lib.enums.DeepLinkType;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.player.challenge.ChallengeScoreCounter;
import com.alvovan.lib.server.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChallengeGameFinishedPopup extends GameFinishedPopup
{

	/**
	 * Created on the first showResult call, not during inflation.
	 */
	private ListView mResultsListView;
	private WebView mHiResultsWebView;
	private List<ResultsEntity> mResultsEntities;
	/**
	 * The full inflated layout, kept because the list, web view and flipper live outside the
	 * returned popover subview.
	 */
	private View mContentView;
	private ViewFlipper mViewFlipper;
	/**
	 * Both flags start false and are never reset, so the flip happens only after each has been set
	 * once.
	 */
	private boolean timerDone = false;
	private boolean webViewDone = false;

	public ChallengeGameFinishedPopup(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected View getViewForPopup()
	{
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.challenge_game_finished_popup, null);
		mViewFlipper = (ViewFlipper) mContentView.findViewById(R.id.flipper);
		setupExitButton(mContentView);
		setupShareButton(mContentView);
		setupNextButton(mContentView);
		setupLikeButton(mContentView);
		setupReplayButton(mContentView);

		// Only the popover subview is handed to the base popup; mContentView still holds the whole
		// layout for later lookups.
		return mContentView.findViewById(R.id.game_finished_popover);
	}

	/**
	 * The adapter is bound to this same list instance, so showResult can clear and refill it and
	 * then call notifyDataSetChanged instead of building a new adapter.
	 */
	private void initResultsListIfNeeded()
	{
		if (null == mResultsListView) {
			if (null == mResultsEntities) {
				mResultsEntities = new ArrayList<ChallengeGameFinishedPopup.ResultsEntity>();
			}
			mResultsListView = (ListView) mContentView.findViewById(R.id.results_list);
			mResultsListView.setAdapter(new ResultsAdapter(getContext(), mResultsEntities));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
    private void initHiResultsListIfNeeded()
	{
		if (null == mHiResultsWebView) {
			mHiResultsWebView = (WebView) mContentView.findViewById(R.id.hi_score_results_list);
			mHiResultsWebView.setBackgroundColor(Color.TRANSPARENT);
			mHiResultsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mHiResultsWebView.getSettings().setJavaScriptEnabled(true);
			mHiResultsWebView.getSettings().setSupportZoom(false);

			mHiResultsWebView.setWebViewClient(new WebViewClient()
			{
				// Links are routed through the deep link handler
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url)
				{
					// Returning true stops the web view from loading the URL itself. The cast
					// requires the popup's context to be a FragmentActivity.
					return DeepLinksManager.getInstance().handleLink(((FragmentActivity) getContext()), url, DeepLinkType.INTERNAL);
				}
			});
		}
	}

	/**
	 * Each call replaces the three rows. For example, a user score of 120, a time bonus of 30 and
	 * a lives bonus of 2 produce the rows "120", "30" and "2".
	 */
	public void showResult(final ChallengeScoreCounter.ResultEntity result, String gameScore)
	{
		initResultsListIfNeeded();
		initHiResultsListIfNeeded();

		final Resources res = getResources();
		// Clearing instead of reassigning keeps the list that the adapter holds.
		mResultsEntities.clear();
		mResultsEntities.add(new ResultsEntity(R.drawable.end_screen_star, res.getString(R.string.label_title_score), Integer
				.toString(result.mUserScore)));
		mResultsEntities.add(new ResultsEntity(R.drawable.end_screen_clock, res.getString(R.string.label_title_time), Long
				.toString(result.mTimeBonus)));
		mResultsEntities.add(new ResultsEntity(R.drawable.end_screen_heart, res.getString(R.string.label_title_lives), Integer
				.toString(result.mLivesBonus)));
		((ResultsAdapter) mResultsListView.getAdapter()).notifyDataSetChanged();

		((TextView) findViewById(R.id.total_score_value)).setText(Integer.toString(result.mTotalScore));
		((TextView) findViewById(R.id.game_name)).setText(mGame.getName());
		// Without an album id nothing is posted and no timer starts, so the flipper stays on its
		// first panel.
		if(mGame.metaInfo.albumId != null) {
			postScoreResults(gameScore);
			// getHandler() returns null until the view is attached, so the popup must be attached
			// when this runs.
			getHandler().postDelayed(new Runnable(){

				@Override
				public void run()
				{
					timerDone  = true;
					flipScore();
				}
				
			}, 10000);
		}
	}

	/**
	 * The POST runs off the main thread, and its result is handed back through post() so the web
	 * view is touched only on the UI thread.
	 */
	private void postScoreResults(final String gameScoreString)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final String url = "https://www.app.example/reports/api/album/" + mGame.metaInfo.albumId + "/" + mGame.getVersionString()
						+ "/report/";
				final HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("report", gameScoreString);

				final String webPage = ConnectionManager.performPostTo(url, postParams);

				post(new Runnable()
				{
					@Override
					public void run()
					{
						addUrlAndResult(url, webPage);
					}
				});
			}
		}).start();

	}

	private void addUrlAndResult(final String url, final String data)
	{
		// Only a response containing "<html>" counts as loaded. Any other text leaves webViewDone
		// false, so the flip never happens.
		if (data.contains("<html>")) {
			webViewDone = true;
			// The report URL serves as the base URL, so relative links in the page resolve against
			// it.
			mHiResultsWebView.loadDataWithBaseURL(url, data, "", "", "");
			flipScore();
		}

	}
	
	/**
	 * Called from both the timer and the HTML load, so whichever finishes second flips the panel.
	 * Example: HTML arrives at 3 s and sets webViewDone, but the timer is still pending, so
	 * nothing happens. At 10 s timerDone is set and this call flips.
	 */
	public void flipScore()
	{
		if(webViewDone && timerDone){
			if (mViewFlipper!=null && mViewFlipper.getChildCount()!=0){
				AnimationFactory.flipTransition(mViewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
				}
			}
			
		}

	private static class ResultsAdapter extends ArrayAdapter<ResultsEntity>
	{
		private final Context context;
		private final List<ResultsEntity> items;

		private ResultsAdapter(final Context context, final List<ResultsEntity> values)
		{
			super(context, R.layout.results_list_item, values);
			this.context = context;
			items = values;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			// Rows are reused: a new row is inflated and tagged with a ViewHolder only when there
			// is no convertView. Reused rows read their holder back from the tag.
			View rowView = convertView;
			ViewHolder viewHolder;
			if (null == rowView) {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				rowView = inflater.inflate(R.layout.results_list_item, null, true);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
				viewHolder.label = (TextView) rowView.findViewById(R.id.label);
				viewHolder.value = (TextView) rowView.findViewById(R.id.value);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			viewHolder.icon.setImageResource(items.get(position).getIcon());
			viewHolder.label.setText(items.get(position).getLabel());
			viewHolder.value.setText(items.get(position).getValue());

			return rowView;
		}

		private static class ViewHolder
		{
			ImageView icon;
			TextView label;
			TextView value;
		}
	}

	/**
	 * Immutable data for one results row: an icon resource, a label and a preformatted value.
	 */
	private class ResultsEntity
	{
		private final int mIcon;
		private final String mLabel;
		private final String mValue;

		ResultsEntity(final int icon, final String label, final String value)
		{
			mIcon = icon;
			mLabel = label;
			mValue = value;
		}

		public int getIcon()
		{
			return mIcon;
		}

		public String getLabel()
		{
			return mLabel;
		}

		public String getValue()
		{
			return mValue;
		}
	}
}
